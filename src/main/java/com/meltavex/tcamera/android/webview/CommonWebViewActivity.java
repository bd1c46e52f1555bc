/*
 * Shows a web page in a WebView. The page comes from the title and URL passed in the intent
 * extras. The URL is decoded only when the need_decode extra is true, and the bundled network
 * error page is loaded instead when no network is active. onCreate reads the extras, builds the
 * title bar and WebView, starts the load, creates the timeout runnable and registers three
 * broadcast receivers: one refreshes the page, one shows or hides an upload dialog through the
 * handler, and one clears cache and cookies. onDestroy tears the WebView down and unregisters
 * those receivers. The nested chrome client writes load progress and page titles back into this
 * activity's fields. Its file chooser result returns through onActivityResult under request code
 * 1.
 */
package com.meltavex.tcamera.android.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.LoadingDialog;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.title.TitleBarCallback;
import com.meltavex.tcamera.android.utils.title.TitleBarUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 通用webview
 */
public class CommonWebViewActivity extends BaseStatusBarActivity implements
        TitleBarCallback {

    /**
     * Same object as this; assigned first in onCreate because initStatusBar, the back handlers and
     * checkNetworkAndLoad call system services through it.
     */
    protected Activity activity;
    protected ImageView backButton;
    protected View backBarView;
    protected WebView webView;
    protected ProgressBar progressBar;
    protected TextView titleText;
    /**
     * Second choice, after cacheUrl, as the base URL for refresh and appendParam.
     */
    protected String initUrl;
    protected String url;
    protected String errorUrl;
    /**
     * Highest-priority base URL for refresh and appendParam, except when it equals the bundled
     * network error page, which is skipped.
     */
    protected String cacheUrl;
    protected String title = "";
    protected BroadcastReceiver refreshReceiver;
    /**
     * Static, so every instance passes the same sizes to WebSettings in initWebSettings.
     */
    private static int minFontSize = 8, minLogicalFontSize = 8,
            defaultFontSize = 16, defaultFixedFontSize = 13;

    /**
     * Created in initViews and recreated lazily by the handler if it is null when the dialog must
     * show.
     */
    LoadingDialog loadingDialog;
    /**
     * Set by each openFileChooser overload and reset to null once onActivityResult delivers a
     * value, so each chooser gets one answer and later results are ignored.
     */
    ValueCallback uploadCallback = null;

    protected BroadcastReceiver uploadDialogReceiver;


    /**
     * Last progress reported by onProgressChanged (0 to 100); refresh treats 0 or 100 as "no load
     * running".
     */
    int loadProgress;
    /**
     * Removed from the handler once progress reaches 80; it is created in onCreate after the first
     * load is queued.
     */
    protected HideProgressRunnable timeoutRunnable;
    
    protected int loadTimeout = 30;
    /**
     * Overwritten in initStatusBar by getBoolean("need_decode"), which yields false when the extra
     * is absent, so the initial true holds only when there are no extras.
     */
    protected boolean needDecode = true;

    protected Bundle intentExtras;
    
    /**
     * When true, onDestroy starts the home page after tearing down the WebView.
     */
    private boolean backToHome = false;

    /**
     * Raw list of URL strings with no duplicates; the title bar back button reads and pops entries
     * from its end.
     */
    ArrayList historyUrls = new ArrayList();

    public static void start(Context context, String title, String url) {

        // Equivalent to the four-argument form with the return-to-home flag off.
        start(context, title, url, false);
    }

    public static void start(Context context, String title, String url, boolean isBackToHome) {
        // Puts title, url and is_back_to_home into the extras; need_decode is not set, so
        // initStatusBar reads false and uses the URL exactly as passed.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("is_back_to_home", isBackToHome);
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtras(bundle);
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).startActivity(intent);
        } else {
            context.startActivity(intent);
        }

    }

    /**
     * 试图加载过的url addHistoryUrl加的方式是从url中截取"last_page="后的部分。
     */
    synchronized void addHistoryUrl(String httpUrl) {
        if (httpUrl.contains("last_page=")) {
            String[] strings = httpUrl.split("last_page=");
            if (strings != null && strings.length > 1) {
                String url = strings[1];
                for (int i = 0; i < historyUrls.size(); i++) {
                    String s = (String) historyUrls.get(i);
                    if (!TextUtils.isEmpty(s) && s.equals(url)) {
                        return;
                    }
                }
                historyUrls.add(url);
                Log.i("jqn", "addHistoryUrl  loadHistoryUrls.size =  "
                        + historyUrls.size() + "  url = " + httpUrl);
            }

        }
    }

    /*
    * 为刷新操作添加参数
    */
    final String appendParam(String str) {
        String U = "";
        if (cacheUrl != null && !cacheUrl.equals("file:///android_asset/web/network.html")) {
            U = cacheUrl;
        } else if (initUrl != null) {
            U = initUrl;
        } else U = url;
        if (U.contains("?")) {
            str = "&" + str;
        } else {
            str = "?" + str;
        }
        return str;
    };


    /**
     * 刷新操作
     */
    public void refresh(String newInitUrl) {

        // Refresh is skipped entirely until initViews or recreateWebView has set a WebView.
        if (webView == null){
            return;
        }

        // A value of 0 or 100 means no load is running, so the view is rebuilt and reloaded. A
        // partial load is only stopped, and progress is reset to 0 so that the next refresh call
        // reloads.
        if (loadProgress > 99 || loadProgress == 0) {



            // recreate webview
            recreateWebView();
            if (cacheUrl != null && !cacheUrl.equals("file:///android_asset/web/network.html")) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.loadUrl(cacheUrl + newInitUrl);
                Log.i("BaseWebViewFragment", "refresh ::   load cacheUrl --- " + cacheUrl);
            } else if (initUrl != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.loadUrl(initUrl + newInitUrl);
                Log.i("BaseWebViewFragment", "refresh ::   load initUrl --- " + initUrl);
            } else {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.loadUrl(url + newInitUrl);
                Log.i("BaseWebViewFragment", "refresh ::   load url --- " + url);
            }
        } else {
            webView.stopLoading();
            loadProgress = 0;
        }

        // updateNavigation is empty in this class, so this call only matters where it is
        // overridden.
        updateNavigation();

    }

    // 销毁当前的WebView，然后创建新的WebView放回原位置
    private void recreateWebView() {
        // The parent and layout params are captured before the old view is destroyed so the new
        // view can take the same slot; the cast expects the WebView to sit in a RelativeLayout.
        ViewGroup parent = (ViewGroup) webView.getParent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView
                .getLayoutParams();
        try {
            // Teardown order: stop and blank the page, detach both clients so no callbacks reach
            // the activity, detach from the parent, then destroy. Exceptions are only printed so a
            // new view is still built.
            webView.stopLoading();
            webView.loadData("", "text/html", "utf-8");
            webView.reload();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.freeMemory();
            webView.clearHistory();
            webView.destroy();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new view is appended to the end of the old parent's children only when rootView is
        // non-null. initWebSettings then reattaches both clients.
        webView = new WebView(this);
        webView.setLayoutParams(lp);
        if (rootView != null) {
            parent.addView(webView);
        }
        initWebSettings();
    }

    // 处理上传对话框的显示与隐藏消息
    protected Handler handler = new Handler() {
        // arg1 1 shows the uploading dialog, creating it if needed; 2 cancels and dismisses it;
        // any other value, including the receiver's default 0, does nothing. The Handler is
        // created during field initialisation, so it uses the looper of the thread constructing
        // the activity.
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                switch (msg.arg1) {
                    case 1: // 显示
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(CommonWebViewActivity.this);
                        }
                        loadingDialog.setLoadingText("上传中...");
                        loadingDialog.show();
                        break;
                    case 2: // 隐藏
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                            loadingDialog.dismiss();
                        }
                        break;
                    default:

                }
            }
        }


    };



    /**
     * Registers three dynamic receivers; each is paired with an unregisterReceiver call in
     * unregisterReceivers, which onDestroy runs.
     */
    private void registerReceivers() {
        // 刷新页面事件
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An absent or empty img_large extra leaves tempStr empty, so refresh appends only
                // "?" or "&" to the base URL.
                String imgLargeUrl = "";
                if (intent != null) {
                    imgLargeUrl = intent.getStringExtra("img_large");
                }
                String tempStr = "";
                if (!TextUtils.isEmpty(imgLargeUrl)) {
                    tempStr = "photoUrl=" + imgLargeUrl;

                }
                refresh(appendParam(tempStr));
            }

        };
        registerReceiver(refreshReceiver, new IntentFilter("action.refresh.H5"));
        uploadDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // The upload_dialog_state value is forwarded unchanged as arg1, so the
                    // handler's 1 and 2 cases define what broadcasters must send.
                    int cmd = intent.getIntExtra("upload_dialog_state", 0);
                    Message msg = new Message();
                    msg.arg1 = cmd;
                    handler.sendMessage(msg);
                }

            }
        };
        registerReceiver(uploadDialogReceiver, new IntentFilter("action.set.upload.dialog"));

        // Clears the web cache and cookies whenever the "action.clear.cache" broadcast arrives.
        clearCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.log("mClearCacheReceiver  onReceive");
                clearWebCache();
            }
        };
        registerReceiver(clearCacheReceiver, new IntentFilter(
                "action.clear.cache"));
    }

    /**
     * Expects all three receivers to have been registered, which onCreate does before onDestroy
     * can run.
     */
    private void unregisterReceivers() {
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(uploadDialogReceiver);
        unregisterReceiver(clearCacheReceiver);

    }


    protected BroadcastReceiver clearCacheReceiver;

    final void clearWebCache() {

        // Clears the WebView's memory and disk cache and its drawing cache, then removes all
        // cookies. CookieSyncManager.createInstance must run before getInstance, and sync writes
        // the cookie removal out.
        webView.clearCache(true);
        webView.clearCache(true);
        webView.destroyDrawingCache();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public View createLeftView(Context context, ViewGroup parent) {
        // The back bar is inflated once and reused on later calls. Its button steps back in
        // WebView history, or hides the keyboard and finishes when no history remains.
        if (backBarView == null) {
            final LayoutInflater layoutInflator = (LayoutInflater) TCameraApplication
                    .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            backBarView = layoutInflator.inflate(R.layout.webview_back_layout,
                    null);
            backButton = (ImageView) backBarView.findViewById(R.id.back);

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            updateNavigation();
                        } else {
                            InputMethodManager imm = (InputMethodManager) activity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(webView.getWindowToken(),
                                    0);
                            finish();
                        }
                    }

                }
            });

        }
        return backBarView;
    }

    @Override
    public View createMiddleView(Context context, ViewGroup parent) {
        // Replaces titleText, so setTitleText afterwards targets this view.
        titleText = TitleBarUtils.createTitleView(activity);
        return titleText;
    }

    /**
     * Does nothing until a title view exists, which is why initTitleBar applies the title again.
     */
    public void setTitleText(String title) {
        if (titleText != null)
            titleText.setText(title);
    }

    @Override
    public View createRightView(Context context, ViewGroup parent) {
        // No right-hand title bar view.
        return null;
    }

    @Override
    protected View createCustomView() {
        // Inflates the page layout that holds the webview and loading_progress_bar views found in
        // initViews.
        customView = View.inflate(this, R.layout.common_webview_layout, null);
        return customView;
    }

    protected void initStatusBar() {
        // Reads the launch extras. With no url, a toast is shown but the activity finishes only
        // when it is a TerminalActivity; otherwise url stays null and checkNetworkAndLoad loads
        // nothing.
        intentExtras = this.getIntent().getExtras();
        if (intentExtras != null) {
            needDecode = intentExtras.getBoolean("need_decode");
            if (!TextUtils.isEmpty(intentExtras.getString("url"))) {
                if (needDecode) {
                    // The single-argument decode uses the platform default charset; for example
                    // "a%3Fb+c" becomes "a?b c".
                    url = URLDecoder.decode(intentExtras.getString("url"));
                } else {
                    url = intentExtras.getString("url");
                }
            } else {
                AppUtils.showToast(TCameraApplication.getContext().getResources()
                        .getString(R.string.BaseWebViewFragment_java_1), true);
                if (activity instanceof TerminalActivity) {
                    activity.finish();
                }
            }
            // At this point in onCreate the title view may not exist yet, so this call can be a
            // no-op; initTitleBar applies the stored title afterwards.
            title = intentExtras.getString("title");
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }

            // A missing flag reads as false.
            backToHome = intentExtras.getBoolean("is_back_to_home", false);
        }
    }


    private void initViews() {
        // The title bar is built before the WebView is looked up.
        initTitleBar();
        // init layout
        webView = (WebView) rootView.findViewById(R.id.webview);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        initWebSettings();
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // Created here so the handler usually only shows or hides an existing dialog.
        loadingDialog = new LoadingDialog(this);

    }

    private void initTitleBar(){
        // Uses the layout's fixed title bar views and applies the title read in initStatusBar.
        titleText = (TextView) findViewById(R.id.graduate_title_middle_text);
        setTitleText(title);
        backButton = (ImageView) findViewById(R.id.graduate_title_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the WebView can go back, the last history entry is compared with initUrl.
                // If they differ, the view is blanked, its history cleared, and that entry is
                // loaded and popped. Example: list [A, B] with initUrl X loads B and leaves [A].
                // If the last entry equals initUrl, it is popped, and any remaining last entry
                // that differs is loaded and popped. With an empty list, control reaches
                // finishActivity.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        if (historyUrls.size() > 0) {
                            String historyUrl = (String) historyUrls.get(historyUrls.size() - 1);
                            if(!initUrl.equals(historyUrl)) {
                                AppUtils.log("keyCode == KeyEvent.KEYCODE_BACK" + " " + " loadHistoryUrls.size = " + historyUrls.size() + ", historyUrl =  " + historyUrl);
                                webView.stopLoading();
                                webView.loadData("", "text/html", "utf-8");
                                webView.reload();
                                webView.removeAllViews();
                                webView.freeMemory();
                                webView.clearHistory();
                                webView.loadUrl((String) historyUrls.get(historyUrls.size() - 1));
                                historyUrls.remove(historyUrls.get(historyUrls.size() - 1));
                                return;
                            }

                            historyUrls.remove(historyUrls.get(historyUrls.size() - 1));

                            if (historyUrls.size() > 0) {
                                historyUrl = (String) historyUrls.get(historyUrls.size() - 1);
                                if (!initUrl.equals(historyUrl)) {
                                    webView.stopLoading();
                                    webView.loadUrl((String) historyUrls.get(historyUrls.size() - 1));
                                    historyUrls.remove(historyUrls.get(historyUrls.size() - 1));
                                }
                                return;
                            }


                        }
                    } else {
                        // With no WebView history, the keyboard is hidden before finishing.
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(webView.getWindowToken(),0);
                    }

                    finishActivity(true, false);

                }
            }
        });

    }

    protected void checkNetworkAndLoad() {
        // A null active network, or one reported unavailable, shows the bundled error page;
        // otherwise the url is loaded only when it is non-empty.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            Log.v("Mira WebView", "the network is not available");

            loadErrorPage();
        } else {

            // load url
            if (!TextUtils.isEmpty(url)) {
                Log.v("Mira WebView", "setView the url is:" + url);
                webView.loadUrl(url);
            }
        }
    }

    protected void loadErrorPage() {
        // Records the error page in errorUrl. When a back entry exists, it steps back first and
        // keeps history; otherwise history is cleared after the error page load is queued.
        errorUrl = "file:///android_asset/web/network.html";
        boolean clearHistory = true;
        if (webView.canGoBack()) {
            clearHistory = false;
            webView.goBack();
        }

        webView.loadUrl("file:///android_asset/web/network.html");
        if (clearHistory) {
            webView.clearHistory();
        }
    }


    /**
     * Empty hook run after refresh, after a back step in the left bar and on every progress
     * change.
     */
    public void updateNavigation() {

    }

    public void initWebSettings() {

        // Runs for the initial WebView and for each one rebuilt by recreateWebView. It enables
        // JavaScript, file access, DOM storage and geolocation, and blocks network images.
        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setMinimumFontSize(minFontSize);
        webSettings.setMinimumLogicalFontSize(minLogicalFontSize);
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The user agent is read from this view's own settings, so " TCamera" is appended once per
        // WebView.
        String uaString = webSettings.getUserAgentString();
        AppUtils.log("webView userAgent = " + uaString);
        webSettings.setUserAgentString(uaString + " TCamera");

        if (AppUtils.isSdkAtLeast(7)) {
            webSettings.setAppCacheEnabled(true);
        }
        if (AppUtils.isSdkAtLeast(8)) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(true);

        // Both clients keep a reference to this activity and write its fields directly.
        webView.setWebViewClient(new CommonWebViewClient(this));
        webView.setWebChromeClient(new RenRenWebChromeClient(this));
    }

    /**
     * CommonWebViewActivity WebChromeClient
     */
    public static class RenRenWebChromeClient extends WebChromeClient {

        /**
         * Static nested client that reaches the activity only through this reference.
         */
        final CommonWebViewActivity activity;

        public RenRenWebChromeClient(CommonWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Geolocation is refused with allow=false and retain=false, so each request is denied
            // and nothing is remembered.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            callback.invoke(origin, false, false);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (progress >= 80) {
                activity.handler.removeCallbacks(activity.timeoutRunnable);
                if (activity.progressBar != null && progress >= 100) {
                    activity.progressBar.setVisibility(View.GONE);
                }
            } else {
                if (activity.progressBar != null) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                }
            }
            activity.loadProgress = progress;
            activity.updateNavigation();
            if (activity.progressBar != null) {
                activity.progressBar.setProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored so the title from the extras stays visible.
            if (!TextUtils.isEmpty(title)) {
                activity.title = title;
                activity.setTitleText(activity.title);
            }
        }

        // 打开系统文件选择器，结果在onActivityResult中返回
        public void openFileChooser(ValueCallback uploadCallback) {

            // These overloads carry no @Override; each stores the callback and opens a system
            // chooser for any content type under request code 1. acceptType and capture are
            // ignored in the other two overloads.
            activity.uploadCallback = uploadCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(i, "选择操作"),
                    1);

        }

        /**
         * Same behaviour as the one-argument form; acceptType is not used.
         */
        public void openFileChooser(ValueCallback uploadCallback,
                                    String acceptType) {
            activity.uploadCallback = uploadCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(i, "选择操作"),
                    1);

        }

        /**
         * Same behaviour as the one-argument form; acceptType and capture are not used.
         */
        public void openFileChooser(ValueCallback uploadCallback,
                                    String acceptType, String capture) {
            activity.uploadCallback = uploadCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(i, "选择操作"),
                    1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 answers the file chooser; every other code goes to the Weibo SSO handler
        // and then to the superclass.
        AppUtils.log("result = " + requestCode);

        if (requestCode == 1) {
            // A result with no pending callback is ignored.
            if (uploadCallback != null) {
                Uri result;
                Log.d("Mira", "android.os.Build.MODEL = " + Build.MODEL);
                // 这些机型上把选中的内容Uri转换为文件Uri
                if (Build.MODEL.equals("MI 4LTE") || Build.MODEL.equals("MI 3W")) {

                    // For two device models, the content Uri is resolved through the MediaStore
                    // DATA column to a file path and delivered as a file Uri. A cancelled pick or
                    // a missing path delivers null.
                    if (data != null && resultCode == RESULT_OK) {
                        Uri selectImage = data.getData();
                        Log.d("Mira", "selectImage = " + selectImage);

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        String picturePath = null;
                        // query can return null; a returned cursor is closed in finally, even when
                        // reading throws.
                        Cursor cursor = getContentResolver().query(selectImage, filePathColumn, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    picturePath = cursor.getString(columnIndex); //获取照片路径
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                        }
                        Log.d("Mira", "picturePath = " + picturePath);

                        if (picturePath != null) {
                            Log.d("Mira", "Uri.fromFile(new File(picturePath)) = " + Uri.fromFile(new File(picturePath)));
                            uploadCallback.onReceiveValue(Uri.fromFile(new File(picturePath)));
                        } else {
                            uploadCallback.onReceiveValue(null);
                        }
                    } else {
                        uploadCallback.onReceiveValue(null);
                    }
                    uploadCallback = null;


                } else {
                    // A cancelled pick or missing data gives null, which tells the WebView no file
                    // was chosen; otherwise the picked content Uri is passed on unchanged.
                    result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    Log.d("Mira", "result = " + result);
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
            }
        } else {
            try {
                WeiboManager.getInstance(this).getSsoHandler(this)
                        .authorizeCallBack(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: activity is assigned before the methods that use it, and the views exist
        // before the first load. Progress is reset after loading is queued, since progress
        // callbacks arrive later on the main thread. Receivers are registered last.
        super.onCreate(savedInstanceState);

        activity = this;
        initStatusBar();
        initViews();
        checkNetworkAndLoad();
        loadProgress = 0;
        timeoutRunnable = new HideProgressRunnable(this);
        AppUtils.initActivity(activity);
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // Uses the same teardown as recreateWebView but builds no replacement, then starts the
        // home page if requested and unregisters the receivers before calling super.
        Log.v("webTest", "onDestroy(), url:" + url);

        if (webView != null) {
            try {
                webView.stopLoading();
                webView.loadData("", "text/html", "utf-8");
                webView.reload();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.freeMemory();
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(backToHome) {
            HomepageActivity.start(activity);
        }

        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Clears both memory and disk cache of the current WebView.
        webView.clearCache(true);
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        // Calls WebView.onPause through reflection; every lookup or invocation failure is silently
        // ignored.
        super.onPause();
        if (webView != null) {
            try {

                Method method = Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null);
                method.invoke(webView, (Object[]) null);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                Method method = Class.forName("android.webkit.WebView")
                        .getMethod("onResume", (Class[]) null);
                method.invoke(webView, (Object[]) null);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }

    }
}
