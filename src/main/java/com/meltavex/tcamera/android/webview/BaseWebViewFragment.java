/*
 * Hosts a configurable WebView screen. onCreateView reads the URL and title from the activity's
 * intent extras, or fetches the URL from the server, then builds the views and WebView settings,
 * loads the first page and registers three broadcast receivers that onDestroy unregisters. The
 * load progress that WebChromeClientImpl reports is kept in progress, and reload uses it to choose
 * between cancelling a load and rebuilding the WebView. Back navigation uses historyUrls, a stack
 * of last_page= targets that addHistoryUrl fills and that onBackPressed and BackClickListener
 * consume. File picks return through onActivityResult with request code 1; other codes go to the
 * Weibo sign-in handler.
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.LoadingDialog;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.title.TitleBar;
import com.meltavex.tcamera.android.utils.title.TitleBarCallback;
import com.meltavex.tcamera.android.utils.title.TitleBarUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class BaseWebViewFragment extends BaseFragment implements TitleBarCallback {
	protected Activity activity;
	protected Bundle arguments;
	protected BroadcastReceiver refreshReceiver;

	protected String cacheUrl;

	protected BroadcastReceiver clearCacheReceiver;
	protected ProgressBar progressBar;
	/**
	 * Receives the chosen file Uri when onActivityResult sees request code 1.
	 */
	private ValueCallback fileUploadCallback = null;
	protected String initUrl;
	protected String errorUrl;
	protected String url;
	protected int loadTimeout = 30;
	/**
	 * When extras exist, readArguments overwrites this from the need_decode extra, which reads as
	 * false if absent.
	 */
	protected boolean needDecode = true;
	protected RelativeLayout titleBarLayout;
	protected TitleBar titleBar;

	protected TextView titleText;

	protected View backView;
	protected ImageView backButton;
	protected BroadcastReceiver uploadDialogReceiver;
	protected String title = "";
	/**
	 * Set from the is_back_to_home extra; when true, onDestroy starts HomepageActivity.
	 */
	private boolean backToHome = false;
	LoadingDialog loadingDialog;
	/**
	 * Stack of pages to return to; the newest entry is the last element.
	 */
	ArrayList<String> historyUrls = new ArrayList<String>();
	protected WebView webView;
	/**
	 * Bound to the looper of the thread that constructs the fragment. It shows or hides the upload
	 * dialog, and WebChromeClientImpl removes timeoutRunnable from it.
	 */
	protected Handler handler = new UploadHandler(this);

	public BaseWebViewFragment() {
	}

	public BaseWebViewFragment(String url) {
		this.url = url;
	}

	/**
	 * Last value from onProgressChanged, 0 to 100. reload also resets it to 0 after stopping a
	 * load.
	 */
	int progress;

	protected FragmentHideProgressRunnable timeoutRunnable;

	final synchronized void addHistoryUrl(String url) {
		if (url.contains("last_page=")) {
			String[] str = url.split("last_page=");
			if (str != null && str.length > 1) {
				String lastPage = str[1];
				for (int i = 0; i < historyUrls.size(); i++) {
					String s = historyUrls.get(i);
					if (!TextUtils.isEmpty(s) && s.equals(lastPage)) {
						return;
					}
				}
				historyUrls.add(lastPage);
				Log.i("wlf", "addHistoryUrl  loadHistoryUrls.size =  "
						+ historyUrls.size() + "  url = " + url);
			}
		}
	}


	/**
	 * @param url
	 * @return query 拼在后面
	 */
	final String buildQuery(String url) {
		String query = "";
		if (cacheUrl != null
				&& !cacheUrl
						.equals("file:///android_asset/web/network.html")) {
			query = cacheUrl;
		} else if (initUrl != null) {
			query = initUrl;
		} else {
			query = this.url;
		}
		if (query.contains("?")) {
			query = "&" + url;
		} else {
			query = "?" + url;
		}
		return query;
	}

	private void initViews() {
		initTitleBar();
		initBackTitle();

		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocusFromTouch();
		configWebSettings();

		progressBar = (ProgressBar) rootView
				.findViewById(R.id.loading_progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		// Created up front; UploadHandler builds a new dialog only if this field is null.
		loadingDialog = new LoadingDialog(activity);
	}

	/**
	 * Font sizes that configWebSettings applies to each WebView this class creates.
	 */
	private static int minFontSize = 8;
	private static int minLogicalFontSize = 8;
	private static int defaultFontSize = 16;
	private static int defaultFixedFontSize = 13;

	private void initBackTitle() {
		titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.graduate_title);
		titleBarLayout.setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.graduate_title_middle_text);
		backButton = (ImageView) rootView.findViewById(R.id.graduate_title_left_back);
		// This in-page back arrow navigates through historyUrls rather than plain WebView history.
		backButton.setOnClickListener(new BackClickListener(this));
	}

	protected void initTitleBar() {
		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		if (titleBar != null) {
			titleBar.setVisibility(View.GONE);
			titleBar.setBackgroundResource(R.color.stamp_yellow_bg);
			titleBar.setCallback(this, true);
		}
	}

	/**
	 * Replaces the WebView with a new instance in the same parent and layout slot, dropping its
	 * history and clients. The parent and layout params are read first because removing the old
	 * view detaches it.
	 */
	private void recreateWebView() {
		ViewGroup parent = (ViewGroup) webView.getParent();
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) webView
				.getLayoutParams();
		try {
			webView.stopLoading();
			webView.loadData("", "text/html", "utf-8");
			webView.reload();
			// Clients are detached before destroy so the old view's callbacks no longer reach this
			// fragment.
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
		// Listeners read fragment.webView on each call, so from here on they act on the new
		// instance.
		webView = new WebView(activity);
		webView.setLayoutParams(layoutParams);
		if (rootView != null) {
			parent.addView(webView);
		}

		configWebSettings();

		// The new view gets WebViewBackKeyListener, which behaves like the WebViewKeyListener set
		// in onCreateView.
		webView.setOnKeyListener(new WebViewBackKeyListener(this));
	}

	/**
	 * Paired with unregisterReceivers in onDestroy. action.refresh.H5 reloads the page,
	 * action.set.upload.dialog toggles the upload dialog, and action.clear.cache wipes the cache
	 * and cookies.
	 */
	private void registerReceivers() {
		refreshReceiver = new RefreshReceiver(this);
		activity.registerReceiver(refreshReceiver, new IntentFilter(
				"action.refresh.H5"));

		uploadDialogReceiver = new UploadDialogReceiver(this);
		activity.registerReceiver(uploadDialogReceiver, new IntentFilter(
				"action.set.upload.dialog"));

		clearCacheReceiver = new ClearCacheReceiver(this);
		activity.registerReceiver(clearCacheReceiver, new IntentFilter(
				"action.clear.cache"));
	}

	private void unregisterReceivers() {
		activity.unregisterReceiver(refreshReceiver);
		activity.unregisterReceiver(uploadDialogReceiver);
		activity.unregisterReceiver(clearCacheReceiver);
	}

	/**
	 * Clears the WebView cache, including disk files, and removes all cookies.
	 */
	final void clearWebCache() {
		webView.clearCache(true);
		webView.clearCache(true);
		webView.destroyDrawingCache();
		// CookieSyncManager.createInstance must run before getInstance, which otherwise throws;
		// sync then writes the cookie removal to storage.
		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public View createLeftView(Context context, ViewGroup parent) {
		// The left view is inflated once and reused. Its back arrow uses TitleBackClickListener,
		// which follows WebView history.
		if (backView == null) {
			LayoutInflater inflater = (LayoutInflater) TCameraApplication
					.getInstance().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			backView = inflater.inflate(R.layout.webview_back_layout,
					(ViewGroup) null);
			backButton = (ImageView) backView.findViewById(R.id.back);
			backButton.setOnClickListener(new TitleBackClickListener(this));
		}
		return backView;
	}

	@Override
	public View createMiddleView(Context context,
			ViewGroup parent) {
		// Each call builds a new title view and makes it the target of setTitle.
		titleText = TitleBarUtils.createTitleView(activity);
		return titleText;
	}

	public void onLoadChanged() {}
	
	/**
	 * @param query 还需要拼在后面一些query
	 */
	public void reload(String query) {
		if (webView != null) {
			// A refresh during a load (progress 1 to 99) only stops that load and resets progress.
			// Otherwise the WebView is rebuilt and the base URL is reloaded with query appended.
			// Example: progress 45 stops; progress 0 or 100 reloads.
			if (progress <= 99 && progress != 0) {
				webView.stopLoading();
				progress = 0;
			} else {
				recreateWebView();
				// The base is chosen in buildQuery's order, so the separator that buildQuery
				// prefixed fits this URL.
				if (cacheUrl != null
						&& !cacheUrl
								.equals("file:///android_asset/web/network.html")) {
					webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
							null);
					webView.loadUrl(cacheUrl + query);
					Log.i("BaseWebViewFragment",
							"refresh ::   load cacheUrl --- " + cacheUrl);
				} else {
					if (initUrl != null) {
						webView.loadDataWithBaseURL(null, "", "text/html",
								"utf-8", null);
						webView.loadUrl(initUrl + query);
						Log.i("BaseWebViewFragment",
								"refresh ::   load initUrl --- " + initUrl);
					} else {
						webView.loadDataWithBaseURL(null, "", "text/html",
								"utf-8", null);
						webView.loadUrl(url + query);
						Log.i("BaseWebViewFragment",
								"refresh ::   load url --- " + url);
					}
				}
			}
			// Subclass hook, also called on each progress change and after TitleBackClickListener
			// goes back.
			onLoadChanged();
		}
	}

	@Override
	public View createRightView(Context context,
			ViewGroup parent) {
		return null;
	}

	@Override
	public void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when it loads an entry from historyUrls; every other path returns
		// super.onBackPressed(). When the WebView has no history, the keyboard is hidden and the
		// activity finished before that fallthrough.
		if (webView != null) {
			if (webView.canGoBack()) {
				if (historyUrls.size() > 0) {
					String historyUrl = historyUrls.get(historyUrls.size() - 1);
					// Example: [A, B] with B not initUrl loads B, leaves [A] and returns true.
					if (!initUrl.equals(historyUrl)) {
						AppUtils.logDebug("keyCode == KeyEvent.KEYCODE_BACK  loadHistoryUrls.size = "
								+ historyUrls.size()
								+ ", historyUrl =  "
								+ historyUrl);
						webView.stopLoading();
						webView.loadData("", "text/html", "utf-8");
						webView.reload();
						webView.removeAllViews();
						webView.freeMemory();
						webView.clearHistory();
						webView.loadUrl(historyUrls
								.get(historyUrls.size() - 1));
						historyUrls
								.remove(historyUrls.get(historyUrls.size() - 1));
						return true;
					} else {
						// An initUrl entry is dropped and the one below it is tried. Example: [A,
						// initUrl] loads A and leaves an empty list.
						historyUrls
								.remove(historyUrls.get(historyUrls.size() - 1));
						if (historyUrls.size() > 0) {
							historyUrl = historyUrls.get(historyUrls.size() - 1);
							if (!initUrl.equals(historyUrl)) {
								webView.stopLoading();
								webView.loadUrl(historyUrls.get(historyUrls
										.size() - 1));
								historyUrls.remove(historyUrls
										.get(historyUrls.size() - 1));
								return true;
							}
						}
					}
				}
			} else {
				InputMethodManager imem = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imem.hideSoftInputFromWindow(webView.getWindowToken(), 0);
				activity.finish();
			}
		}
		return super.onBackPressed();
	}
	
	

	/**
	 * 读入arguments里的参数
	 * 
	 */
	protected void readArguments() {
		// Reads extras from the host activity's intent, so activity must be set first. A missing
		// or empty url extra starts an asynchronous server lookup whose LoadUrlCallback fills url
		// later.
		arguments = activity.getIntent().getExtras();
		if (arguments != null) {
			needDecode = arguments.getBoolean("need_decode");
			if (!TextUtils.isEmpty(arguments.getString("url"))) {
				if (needDecode) {
					// The one-argument URLDecoder.decode uses the platform default charset.
					url = URLDecoder.decode(arguments.getString("url"));
				} else {
					url = arguments.getString("url");
				}
			} else {
				loadUrlFromServer();
			}
			title = arguments.getString("title");
			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
			}
			backToHome = arguments.getBoolean("is_back_to_home", false);
		}
	}

	/**
	 * 从服务端获取url
	 */
	public void loadUrlFromServer() {
		// Runs a single url-list request. LoadUrlCallback takes the first entry's action as url
		// and loads it on the UI thread.
		ApiClient.batchRun(new RequestContext[] { ApiClient.createUrlListRequest(true, 0,
				new LoadUrlCallback(this)) });
	}

	protected void loadInitialUrl() {
		// Shows the offline page when there is no active, available network; otherwise loads url
		// if it is already known. An empty url is left to the server lookup that readArguments
		// started.
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			Log.v("Vincent WebView", "the network is not available");
			showNetworkError();
		} else {
			if (!TextUtils.isEmpty(url)) {
				Log.v("Vincent WebView", "setView the url is:" + url);
				webView.loadUrl(url);
			}
		}
	}

	protected void showNetworkError() {
		// Loads the bundled offline page. buildQuery and reload treat this same address in
		// cacheUrl as if cacheUrl were unset.
		errorUrl = "file:///android_asset/web/network.html";
		boolean isHistoryEmpty = false;
		// With history, the WebView steps back first; without history, the history is cleared
		// after the offline page is requested.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			isHistoryEmpty = true;
		}
		webView.loadUrl("file:///android_asset/web/network.html");
		if (isHistoryEmpty) {
			webView.clearHistory();
		}
	}

	public void configWebSettings() {
		// Called for the first WebView in initViews and for each replacement in recreateWebView,
		// so every instance gets the same settings and both clients.
		WebSettings settings = webView.getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setSaveFormData(false);
		settings.setLightTouchEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setGeolocationEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NORMAL);
		settings.setMinimumFontSize(minFontSize);
		settings.setMinimumLogicalFontSize(minLogicalFontSize);
		settings.setDefaultFontSize(defaultFontSize);
		settings.setDefaultFixedFontSize(defaultFixedFontSize);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		String userAgent = settings.getUserAgentString();
		AppUtils.logDebug("webView userAgent = " + userAgent);
		// The suffix is appended to the new view's own default string, so it appears once per
		// WebView even when this method runs again.
		settings.setUserAgentString(userAgent + " TCamera");

		// Guarded by API level because these settings are missing from older platforms.
		if (AppUtils.isApiLevelAtLeast(7)) {
			settings.setAppCacheEnabled(true);
		}
		if (AppUtils.isApiLevelAtLeast(8)) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(true);

		// Page events go to PageWebViewClient; progress, titles and geolocation go to
		// WebChromeClientImpl.
		webView.setWebViewClient(new PageWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClientImpl(this));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.logDebug("result = " + requestCode);
		// Request code 1 is the file chooser result for fileUploadCallback. Any other code is
		// first offered to the Weibo SSO handler, whose errors are only logged.
		if (requestCode != 1) {
			try {
				WeiboManager.getInstance(activity).getSsoHandler(activity).authorizeCallBack(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (fileUploadCallback != null) {
			Log.d("Vincent", "android.os.Build.MODEL = " + Build.MODEL);
			// On these two models, the picked content Uri is resolved to a file path through
			// MediaStore's DATA column and passed on as a file Uri.
			if (Build.MODEL.equals("MI 4LTE") || Build.MODEL.equals("MI 3W")) {
				if (data != null) {
					Uri selectImage = data.getData();
					Log.d("Vincent", "selectImage = " + selectImage);
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							selectImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					Log.d("Vincent", "picturePath = " + picturePath);
					cursor.close();
					Log.d("Vincent",
							"Uri.fromFile(new File(picturePath)) = "
									+ Uri.fromFile(new File(picturePath)));
					fileUploadCallback.onReceiveValue(Uri.fromFile(new File(
							picturePath)));
				}
			} else {
				Uri result = null;
				// Any result other than RESULT_OK with data delivers null. The callback is then
				// cleared, so one result ends the request.
				if (data != null && resultCode == Activity.RESULT_OK)
					result = data.getData();

				Log.d("Vincent", "result = " + result);
				fileUploadCallback.onReceiveValue(result);
				fileUploadCallback = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: readArguments needs activity, initViews needs rootView, and
		// loadInitialUrl needs webView.
		rootView = inflater.inflate(R.layout.common_webview_layout, null);
		activity = getActivity();
		readArguments();
		initViews();
		loadInitialUrl();
		progress = 0;
		timeoutRunnable = new FragmentHideProgressRunnable(this);
		AppUtils.setupActivity(activity);
		registerReceivers();
		// Back key presses on the WebView are routed to onBackPressed.
		webView.setOnKeyListener(new WebViewKeyListener(this));

		return rootView;
	}

	@Override
	public void onDestroy() {
		Log.v("webTest", "onDestroy(), url:" + url);
		// Tears down the WebView the same way recreateWebView does, without replacing it; errors
		// are only logged.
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
		if (backToHome) {
			HomepageActivity.start4(activity);
		}
		// Each receiver registered in onCreateView is unregistered here.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		// Drops cached pages, including disk files, when the system reports low memory.
		webView.clearCache(true);
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			try {
				// WebView.onPause is called by reflection. A missing method or failed call is
				// ignored, so platforms without the public method keep running.
				Class.forName("android.webkit.WebView").getMethod("onPause")
						.invoke(webView);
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
				// Mirrors onPause, resuming the WebView through the same reflective call.
				Class.forName("android.webkit.WebView").getMethod("onResume")
						.invoke(webView);
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

}
