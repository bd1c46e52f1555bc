/*
 * Holds device model strings, shared as a constant through the interface.
 */
package com.meltavex.tcamera.android.ui.video;

public interface UnsupportedDevices {
    
    public static String[] unsupportedDevices = new String[] { 
        "GT-S5830i"
    };
}
