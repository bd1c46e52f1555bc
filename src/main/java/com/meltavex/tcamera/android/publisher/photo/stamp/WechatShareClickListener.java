/*
 * Click handler that starts WeChat authorization for a stamp group, or shows a toast when the
 * WeChat client is not installed.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.thirdPart.share.wechat.WxShareHelper;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.wxapi.WXEntryActivity;

class WechatShareClickListener implements View.OnClickListener {
    final StampGroupFragment fragment;

    WechatShareClickListener(StampGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!WxShareHelper.getInstance().isWxInstalled()) {
            AppUtils.showToast(TCameraApplication.getContext().getString(R.string.no_install_wechat_client), false);
        } else {
            // The callback is set on WXEntryActivity before the request is sent, so the fragment's
            // downloadCallback is already in place when WeChat answers.
            WXEntryActivity.setCallback(fragment.downloadCallback);
            WxShareHelper.getInstance().sendAuthRequest();
        }
    }
}
