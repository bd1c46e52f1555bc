/*
 * Declares no members; implementing it adds nothing to a type.
 */
package com.meltavex.tcamera.android.upload;

public interface UploadMarker {
}
