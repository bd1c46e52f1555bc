/*
 * Shows a web page in a full-screen WebView whose address, title, decoding flag and back-to-home
 * flag come from the launching intent. onCreate reads the intent, builds the title bar and
 * WebView, then loads the URL if a network is active, or shows a bundled error page if not. While
 * the activity lives, three broadcast receivers are registered: one reloads the current page with
 * an optional photoUrl query, one shows or hides an upload dialog through uiHandler, and one calls
 * the clear-cache hook. refresh and appendQuery pick the page to use in the same order: cacheUrl,
 * then initUrl, then url. File-chooser results with request code 1 go to filePathCallback, and all
 * other results go to the Weibo SSO handler.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.LoadingDialog;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;

public class WebViewActivity extends BaseFragmentActivity {

    /*webview的最小可读字体*/
    private static int minimumFontSize = 8;

    /*设置WebView的最小逻辑字体大小*/
    private static int minimumLogicalFontSize = 8;

    /*webview默认可读字体*/
    private static int defaultFontSize = 16;

    /*设置WebView的默认固定字体大小*/
    private static int defaultFixedFontSize = 13;

    /**
     * Inflated layout that holds the WebView and the progress bar; it is set as the content view
     * in onCreate.
     */
    private View rootView;

     protected WebView webView;

    protected ProgressBar progressBar;

    protected TextView titleView;

    protected HideLoadingTask pageHelper;

    protected Activity activity;

    protected ImageView backButton;

    /**
     * refresh treats a value from 1 to 99 as a load in progress, and 0 or anything above 99 as
     * idle.
     */
    int loadProgress;

    /**
     * Address from the intent's "url" extra, URL-decoded when needDecode is set.
     */
    protected String url;

    protected String networkErrorUrl;

    protected Bundle extras;

    /**
     * First choice for refresh and appendQuery, unless it is null or the bundled network error
     * page.
     */
    protected String cacheUrl;

    protected String initUrl;

    /* 超时带转 */
    protected  int timeoutSeconds = 30;

    /**
     * Starts true, but initFromIntent replaces it with the "need_decode" extra, which reads false
     * when absent, so decoding only stays on when no extras exist.
     */
    protected boolean needDecode = true;

    protected String title = "";

    /**
     * Taken from "is_back_to_home"; when true, onDestroy opens the homepage.
     */
    private boolean backToHome = false;

    /**
     * Holds the text that recordLastPage cuts after "last_page=" in each URL it is given.
     */
    private ArrayList pageHistory = new ArrayList();

    protected BroadcastReceiver refreshReceiver;  //刷新H5增加的广播接收类

    protected BroadcastReceiver uploadDialogReceiver; //上传对话框状态

    protected BroadcastReceiver clearCacheReceiver; //清除缓存

    /**
     * Created in initWebView and shown or dismissed by uiHandler.
     */
    LoadingDialog progressDialog;

    final void recordLastPage(String url) {
        // The url must not be null. For "h?a=1&last_page=home&b=2", split gives ["h?a=1&",
        // "home&b=2"], so "home&b=2" is stored, including the rest of the query.
        if (url.contains("last_page=")) {
            String[] cutHead = url.split("last_page=");
            // A URL ending in "last_page=" splits into one element, because trailing empty strings
            // are dropped, so nothing is stored.
            if (cutHead != null && cutHead.length > 1) {
                String lastPage = cutHead[1];
                pageHistory.add(lastPage);
            }
        }
    }

    /**
     * Returns only the separator plus the query, not a full URL. Callers append it to whichever
     * page refresh will load.
     */
    final String appendQuery(String query) {
        String url = cacheUrl;
        // The network error page is skipped as a base, matching refresh, so the separator is
        // chosen from the page that will actually be reloaded.
        if (cacheUrl == null || cacheUrl.equals("file:///android_asset/web/network.html")) {
            if (initUrl != null) {
                url = initUrl;
            } else {
                url = this.url;
            }
        }
        return url.contains("?") ? "&" + query : "?" + query;
    }

    private void initWebView() {
        // Runs before the WebView lookup so the title already read from the intent is applied once
        // titleView exists.
        initTitleBar();
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        // Needs webView assigned above; it also installs the WebView and Chrome clients.
        configureWebSettings();
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress_bar);
        // The bar starts visible and stays so until something else hides it.
        progressBar.setVisibility(View.VISIBLE);
        progressDialog = new LoadingDialog(this);
    }

    private void initTitleBar() {
        // Looked up in the activity's content view, which onCreate sets before calling
        // initWebView.
        titleView = (TextView) findViewById(R.id.graduate_title_middle_text);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        backButton = (ImageView) findViewById(R.id.graduate_title_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Back steps through web history first; the activity only closes once there is
                    // no earlier page.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // activity is set in onCreate before this listener can be clicked. The
                        // keyboard is hidden before the screen finishes.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                        finishActivity(true, false);
                    }
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the activity.
     * msg.arg1 carries the upload_dialog_state value from uploadDialogReceiver.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg != null){
                switch (msg.arg1) {
                    // State 1 shows the loading dialog with an "uploading" message, creating the
                    // dialog again if it is missing.
                    case 1:
                        if (progressDialog == null){
                            progressDialog = new LoadingDialog(WebViewActivity.this);
                        }
                        progressDialog.setMessage("上传中...");
                        progressDialog.show();

                        break;
                    // State 2 cancels and dismisses the dialog. Any other value, including the 0
                    // used when the extra is absent, does nothing.
                    case 2:
                        if (progressDialog != null){
                            progressDialog.cancel();
                            progressDialog.dismiss();
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void registerReceivers() {
        // Reloads the current page. An "img_large" extra of "u" becomes "photoUrl=u", and
        // appendQuery adds "?" or "&" in front, so refresh receives e.g. "?photoUrl=u". The value
        // is appended as given, without encoding.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = "";
                if(intent != null){
                    extra = intent.getStringExtra("img_large");
                }
                if(!TextUtils.isEmpty(extra)){
                    extra = "photoUrl="+extra;
                }
                refresh(appendQuery(extra));

            }
        };
        registerReceiver(refreshReceiver, new IntentFilter("action.refresh.H5"));
        // Passes the integer state to uiHandler instead of touching the dialog here, so the dialog
        // is always driven from the handler's thread.
        uploadDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null){
                    int extra = intent.getIntExtra(
                            "upload_dialog_state",
                            0);
                    Message message = new Message();
                    message.arg1 = extra;
                    uiHandler.sendMessage(message);
                }
            }
        };
        registerReceiver(uploadDialogReceiver, new IntentFilter("action.set.upload.dialog"));

        clearCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.logDebug("mClearCacheReceiver  onReceive");
                onClearCache();
            }
        };
        registerReceiver(clearCacheReceiver, new IntentFilter("action.clear.cache"));
    }

    /**
     * Must be paired with registerReceivers; each receiver is unregistered exactly once, from
     * onDestroy.
     */
    private void unregisterReceivers(){
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(uploadDialogReceiver);
        unregisterReceiver(clearCacheReceiver);
    }

    /**
     * called when the clear cache broadcast arrives; nothing to clear here
     */
     final void onClearCache() {

    }

    /**
     * Overloads Activity.setTitle with a String parameter and only updates titleView. Calls made
     * before initTitleBar, such as the one in initFromIntent, do nothing, which is why
     * initTitleBar applies title again.
     */
    public void setTitle(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /*
     * 从intent中获得数据
     */
    protected void initFromIntent() {
        // With no extras at all, url stays null and needDecode keeps its default.
        extras = getIntent().getExtras();
        if (extras != null) {
            needDecode = extras.getBoolean("need_decode");
            if (!TextUtils.isEmpty(extras.getString("url"))) {
                if (needDecode) {
                    // Uses the single-argument URLDecoder.decode with the platform default
                    // charset: "%3F" becomes "?" and "+" becomes a space.
                    url = URLDecoder.decode(extras.getString("url"));
                } else {
                    url = extras.getString("url");
                }
            } else {
                // A missing url shows a toast, and the activity finishes only when it is a
                // TerminalActivity. Otherwise it goes on with url null, and checkNetworkAndLoad
                // then loads nothing.
                AppUtils.showToast(TCameraApplication.getInstance().getResources().getString(R.string.BaseWebViewFragment_java_1), true);
                if (activity instanceof TerminalActivity) {
                    activity.finish();
                }
            }

            title = extras.getString("title");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            backToHome = extras.getBoolean("is_back_to_home", false);

        }
    }

    /**
     * webview reload
     */
    public void refresh(String params) {
        if (webView == null) {
            return;
        }
        // While a load is under way, a refresh only stops it and resets the progress. For example,
        // at 50 the page is stopped and not reloaded, and a second refresh then reloads it.
        if (loadProgress <= 99 && loadProgress != 0) {
            webView.stopLoading();
            loadProgress = 0;
        } else {
            if (cacheUrl != null && !cacheUrl.equals("file:///android_asset/web/network.html")) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.loadUrl(cacheUrl + params);
                Log.i("BaseWebViewFragment", "refresh ::   load cacheUrl --- " + cacheUrl);
            } else if (initUrl != null) {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.loadUrl(initUrl + params);
                Log.i("BaseWebViewFragment", "refresh ::   load initUrl --- " + initUrl);
            } else {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.loadUrl(url + params);
                Log.i("BaseWebViewFragment", "refresh ::   load url --- " +  url);
            }
        }
    }

    protected void checkNetworkAndLoad() {
        ConnectivityManager connManag = (ConnectivityManager)
                (activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // getActiveNetworkInfo returns null when there is no active network, which falls through
        // to the error page.
        NetworkInfo network = connManag.getActiveNetworkInfo();
        if ((network != null && network.isAvailable())) {
            if (!TextUtils.isEmpty(url)) {
                Log.v("Vincent WebView", "setView the url is:" + url);
                webView.loadUrl(url);
            }
        } else {
            Log.v("Vincent WebView", "the network is not available");
            showNetworkError();
        }
    }

     protected void showNetworkError() {
        // refresh and appendQuery skip this path as a base, so a refresh from the error page
        // reloads initUrl or url instead.
        networkErrorUrl = "file:///android_asset/web/network.html";
        boolean needClearHistory = true;
        // When history exists it goes back one step first. When there is none, history is cleared
        // after the error page load is requested.
        if (webView.canGoBack()) {
            webView.goBack();
            needClearHistory = false;
        } else {
            needClearHistory = true;
        }
        webView.loadUrl("file:///android_asset/web/network.html");
        if (needClearHistory) {
            webView.clearHistory();
        }

    }

    /**
     * 配置WebView的设置
     */
    public void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on while file-system access from pages and file URLs is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Enable Geolocation
        webSettings.setGeolocationEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

        webSettings.setMinimumLogicalFontSize(minimumLogicalFontSize);
        webSettings.setDefaultFontSize(defaultFontSize);
        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Appends " TCamera" to the stock user agent, so pages can tell they are running inside
        // this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " TCamera");



        // 加入对于页面缩放的控制
        webSettings.setBuiltInZoomControls(true);

        // 加入对图片加载的控制
        webSettings.setBlockNetworkImage(false);

        webSettings.supportMultipleWindows();


        webSettings.setAllowFileAccess(false);

        // Clients are attached last, after all settings are in place.
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logDebug("result = " + requestCode);

        // Request code 1 carries a file-chooser result for filePathCallback; every other code is
        // treated as a Weibo SSO result.
        if (1 == requestCode) {
            if (filePathCallback != null) {
                Log.d("Vincent", "android.os.Build.MODEL = " + android.os.Build.MODEL);
                //这两种机型：从媒体库查询图片的真实路径后再回传
                if (android.os.Build.MODEL.equals("MI 4LTE") || android.os.Build.MODEL.equals("MI 3W")) {
                    if (data != null) {
                        Uri selectImage = data.getData();
                        Log.d("Vincent", "selectImage = " + selectImage);
                        //获取图片的路径：
                        String[] proj = {MediaStore.Images.Media.DATA};
                        //好像是android多媒体数据库的封装接口，具体的看Android文档
                        Cursor cursor = getContentResolver().query(selectImage, proj, null, null, null);
                        //获得图片路径所在列的索引
                        int column_index = 0;
                        // The cursor must sit on its first row before getString, or the read falls
                        // outside the result set.
                        column_index = cursor.getColumnIndex(proj[0]);
                        //将光标移至开头 ，这个很重要，不小心很容易引起越界
                        cursor.moveToFirst();
                        //最后根据索引值获取图片路径
                        String picturePath = cursor.getString(column_index);
                        Log.d("Vincent", "picturePath = " + picturePath);
                        cursor.close();
                        Log.d("Vincent", "Uri.fromFile(new File(picturePath)) = " + Uri.fromFile(new File(picturePath)));
                        filePathCallback.onReceiveValue( Uri.fromFile(new File(picturePath)));
                    }
                } else {
                    // A cancelled pick or missing data is passed back as null, and the callback is
                    // then cleared so it is used only once.
                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    Log.d("Vincent", "result = " + result);
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            }
        } else {
            try {
                // Errors from the Weibo handler are printed and ignored, so super.onActivityResult
                // still runs.
                WeiboManager manager = WeiboManager.getInstance(this);
                manager.getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* 上传文件回调监听 */
    private ValueCallback filePathCallback = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = View.inflate(this, R.layout.common_webview_layout, null);

        setContentView(rootView);

        // Must be set before initFromIntent and checkNetworkAndLoad, which both use activity.
        activity = this;

        /* 处理intent */
        initFromIntent();
        /*初始化tilebar和webview基本配置*/
        initWebView();
        /*检查网络并load*/
        checkNetworkAndLoad();

        // Resets the progress after the first load request, so refresh treats the page as idle
        // until progress is reported.
        loadProgress = 0;

        pageHelper = new HideLoadingTask(this);

        registerReceivers();

    }


    @Override
    public void onDestroy() {
        Log.v("webTest", "onDestroy(), url:" + url);
        if (webView != null) {
            try {
                // Stops and blanks the page and detaches both clients before destroy, so no
                // further callbacks reach this finishing activity.
                webView.stopLoading();
                webView.loadData("", "text/html", "utf-8");
                webView.reload();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                ViewParent parent = webView.getParent();
                // The WebView is taken out of its parent view before destroy is called.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.removeAllViews();
                webView.freeMemory();
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //返回首页
        if(backToHome){
            // Runs after the WebView is torn down, whether or not that teardown threw, since
            // exceptions are caught above.
            HomepageActivity.start4(activity);
        }
        // Pairs with registerReceivers in onCreate.
        unregisterReceivers();

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Passing true also removes the cached disk files, not just the in-memory cache.
        webView.clearCache(true);
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            try {
                // WebView.onPause is found and called by reflection; if lookup or invocation
                // fails, the exception is swallowed and the pause is skipped.
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("onPause", new Class[]{});
                method.invoke(webView, (Object[])null);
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
                // Mirror of onPause: WebView.onResume is called by reflection, and failures are
                // silently ignored.
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("onResume", new Class[]{});
                method.invoke(webView, (Object[])null);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

}
