package com.meltavex.tcamera.android.thirdPart.share.weibo;

import com.meltavex.tcamera.android.utils.thirdparty.ThirdLoginCallback;

class ShareAuthCallback implements ThirdLoginCallback {

    final WeiboManager manager;

    ShareAuthCallback(WeiboManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel() {
    }

    /**
     * Starts the share and the local photo upload whatever succ reports. onCancel does nothing.
     */
    @Override
    public void onComplete(boolean succ) {
        ShareResponseActivity.startShare(WeiboManager.context, manager.thumbUrl, manager.description, manager.title);
        manager.publishLocalPhoto();
    }

}
