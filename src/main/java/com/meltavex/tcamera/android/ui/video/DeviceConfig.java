/*
 * Implements UnsupportedDevices to expose its device list, plus an empty argument array.
 */
package com.meltavex.tcamera.android.ui.video;

public class DeviceConfig implements UnsupportedDevices {

    private static Object[] emptyArgs = new Object[0];
}
