package com.meltavex.tcamera.android.publisher.camera;

/**
 * On the UI thread, shows the loaded groups and opens the group from the push id.
 */
class CameraActivity$24$1 implements Runnable {
    final CameraActivity$24 outer;

    CameraActivity$24$1(CameraActivity$24 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // groupInfos may have been cleared since this was posted, so it is checked again here.
        if (this.outer.activity.groupInfos != null) {
            this.outer.activity.stampGroupAdapter.setGroups(this.outer.activity.groupInfos);
            this.outer.activity.loadStampGroup(this.outer.activity.fromPushGroupId);
        }

    }
}
