/*
 * Creates the single OpLogManager when this holder class is first loaded.
 */
package com.meltavex.tcamera.android.oplog;

final class OpLogManagerHolder {

    static final OpLogManager instance = new OpLogManager();

}
