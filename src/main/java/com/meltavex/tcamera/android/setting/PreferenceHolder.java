/*
 * Holds the one shared PreferenceStore, built when this class is first used.
 */
package com.meltavex.tcamera.android.setting;

class PreferenceHolder {

    final static PreferenceStore PREFERENCE_STORE = new PreferenceStore();
}
