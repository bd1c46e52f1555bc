package com.meltavex.tcamera.android.publisher.camera;

/**
 * Same as the fresh-result path, but used when the groups come from the cache.
 */
class CameraActivity$24$2 implements Runnable {
    final CameraActivity$24 outer;

    CameraActivity$24$2(CameraActivity$24 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.activity.groupInfos != null) {
            this.outer.activity.stampGroupAdapter.setGroups(this.outer.activity.groupInfos);
            this.outer.activity.loadStampGroup(this.outer.activity.fromPushGroupId);
        }

    }
}
