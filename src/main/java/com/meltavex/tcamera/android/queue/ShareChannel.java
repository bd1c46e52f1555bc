/*
 * Share channels that setShareTargets recognises from the comma-joined tokens "WX" and "WB".
 */
package com.meltavex.tcamera.android.queue;

public enum ShareChannel {
    WX, WB
}
