/*
 * Click handler that starts Weibo login for a stamp group, with results going to a new
 * WeiboLoginHandler and the fragment's downloadCallback.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;

class WeiboShareClickListener implements View.OnClickListener {
    final StampGroupFragment fragment;

    WeiboShareClickListener(StampGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The host activity must be a StampLibActivity, or the cast throws ClassCastException.
        WeiboManager.getInstance(fragment.getActivity()).login((StampLibActivity) fragment.getActivity(), new WeiboLoginHandler(fragment), fragment.downloadCallback, true);
    }
}
