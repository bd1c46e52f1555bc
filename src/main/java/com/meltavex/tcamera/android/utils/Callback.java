/*
 * Declares a single no-argument completion callback, onDone().
 */
package com.meltavex.tcamera.android.utils;

public interface Callback {

    public void onDone();
}
