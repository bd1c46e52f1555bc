/*
 * Click handler that starts QQ sign-in through ShareSDK for a stamp group and then calls the
 * fragment's showThirdLogin.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

class QqShareClickListener implements View.OnClickListener {
    final StampGroupFragment fragment;

    QqShareClickListener(StampGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ShareSDK.initSDK(fragment.getActivity());
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        // The listener is attached before showUser so that the fragment's retryCallback receives
        // the outcome of the request.
        platform.setPlatformActionListener(fragment.retryCallback);
        platform.showUser(null);
        fragment.showThirdLogin();
    }
}
