/*
 * Base type holding the drawable an image load produced and any error raised while loading.
 */
package com.meltavex.tcamera.android.img.recycling;

import android.graphics.drawable.Drawable;

import com.meltavex.http.BaseLoadable;

/**
 * 图片加载结果
 */
abstract class LoadResult extends BaseLoadable {

	protected Drawable drawable = null; // 已经加载出来的图片

	protected Throwable error = null; // 加载时出现的异常情况

}
