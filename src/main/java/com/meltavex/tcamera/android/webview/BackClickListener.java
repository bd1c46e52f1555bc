/*
 * Handles taps on the in-page back arrow by walking back through the fragment's historyUrls list,
 * not the WebView's own history. addHistoryUrl fills that list from each page's last_page= value.
 * The branches match BaseWebViewFragment.onBackPressed, except that this listener finishes the
 * activity itself where that method would fall through to super.
 */
package com.meltavex.tcamera.android.webview;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meltavex.tcamera.android.utils.AppUtils;

class BackClickListener implements View.OnClickListener {
    final BaseWebViewFragment fragment;
    
    BackClickListener(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        if (fragment.webView != null) {
        	 if (fragment.webView.canGoBack()) {        	        
        	        // Only pages recorded by addHistoryUrl are candidates; when the list is empty
        	        // the screen closes even though the WebView could still go back.
        	        if(fragment.historyUrls.size() > 0) {
        	        	String historyUrl = fragment.historyUrls.get(fragment.historyUrls.size() - 1);
        	        	
        	        	// The newest entry is loaded unless it equals initUrl. Example: [A, B]
        	        	// with B not initUrl loads B and leaves [A].
        	        	if(!fragment.initUrl.equals(historyUrl)) {
        	        		AppUtils.logDebug("keyCode == KeyEvent.KEYCODE_BACK  loadHistoryUrls.size = " + fragment.historyUrls.size() + ", historyUrl =  " + historyUrl);
        	       	        // The current page is stopped and blanked, and the WebView history is
        	       	        // cleared, before the stored URL is requested.
        	       	        fragment.webView.stopLoading(); 
        	       	        fragment.webView.loadData("", "text/html", "utf-8");
        			        fragment.webView.reload();
        			        fragment.webView.removeAllViews();
        			        fragment.webView.freeMemory();
        			        fragment.webView.clearHistory();
        	        		fragment.webView.loadUrl(fragment.historyUrls.get(fragment.historyUrls.size() - 1));
        	        		// Removal is by value. addHistoryUrl skips pages already listed, so
        	        		// this normally drops the entry just loaded.
        	        		fragment.historyUrls.remove(fragment.historyUrls.get(fragment.historyUrls.size() - 1));
        	        	} else {
        	        		// An entry equal to initUrl is dropped and the one below it is tried
        	        		// once. Example: [A, initUrl] loads A and leaves an empty list.
        	        		fragment.historyUrls.remove(fragment.historyUrls.get(fragment.historyUrls.size() - 1));
                            if(fragment.historyUrls.size() > 0) {
                            	historyUrl = fragment.historyUrls.get(fragment.historyUrls.size() - 1);
                            	if(!fragment.initUrl.equals(historyUrl)) {
                            		fragment.webView.stopLoading();
                            		fragment.webView.loadUrl(fragment.historyUrls.get(fragment.historyUrls.size() - 1));
                            		fragment.historyUrls.remove(fragment.historyUrls.get(fragment.historyUrls.size() - 1));
                            	} 
                            } else {
                            	fragment.activity.finish();
                            }
        	        	}

        	        } else {
        	        	fragment.activity.finish();
        	        }
        		  }else {
                    // Without WebView history, the soft keyboard is hidden from the WebView's
                    // window before the activity finishes.
                    InputMethodManager imem = (InputMethodManager)  fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imem.hideSoftInputFromWindow(fragment.webView.getWindowToken(), 0);
                    fragment.activity.finish();
        		}
        }
    }
}
