/*
 * Handles the title bar's back arrow from createLeftView using the WebView's own history rather
 * than historyUrls. It steps back one page and calls onLoadChanged, or hides the keyboard and
 * finishes the activity when there is nothing to go back to.
 */
package com.meltavex.tcamera.android.webview;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TitleBackClickListener implements View.OnClickListener {
    final BaseWebViewFragment fragment;
    
    TitleBackClickListener(BaseWebViewFragment frag){
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        if (fragment.webView != null) {
            if (fragment.webView.canGoBack()) {
                fragment.webView.goBack();
                fragment.onLoadChanged();
            } else {
                InputMethodManager imem = (InputMethodManager)  fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imem.hideSoftInputFromWindow(fragment.webView.getWindowToken(), 0);
                fragment.activity.finish();
            }
        }
        
    }
}
