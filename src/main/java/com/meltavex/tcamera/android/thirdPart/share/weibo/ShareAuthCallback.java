/*
 * Receives the app login result after a Weibo token. Success, whatever its flag, launches
 * ShareResponseActivity with the manager's stored share fields and starts uploading the local
 * photo; cancel does nothing.
 */
package com.meltavex.tcamera.android.thirdPart.share.weibo;

import com.meltavex.tcamera.android.utils.login.LoginCallback;

class ShareAuthCallback implements LoginCallback {

    final WeiboManager manager;

    ShareAuthCallback(WeiboManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoginCanceled() {
    }

    @Override
    public void onLoginSucceeded(boolean succ) {
        ShareResponseActivity.startShare(WeiboManager.context, manager.thumbUrl, manager.description, manager.title);
        manager.publishLocalPhoto();
    }

}
