/*
 * Callback interface, invoked with no arguments when the resolved image mode changes.
 */
package com.meltavex.tcamera.android.img;

/**
 * 当图片模式随网络状态改变时,将得到通知
 *
 *
 */
public abstract interface ImageModeListener {
	void onImageModeChanged();
}
