/*
 * Receives the stages of an image task: start with a URL, success with a path, an error, or
 * progress as text.
 */
package com.meltavex.tcamera.android.thirdPart.share.image;

public interface ImageCallback {
	
    public void onStart(String url);
    
    public void onSuccess(String path);
    
    public void onError(Exception error);
    
    public void onProgress(String percent);
    
}
