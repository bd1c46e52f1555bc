package com.meltavex.tcamera.android.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.RecyclingImageLoader;
import com.meltavex.tcamera.android.img.recycling.drawable.CountingBitmapDrawable;

/**
 * A version of {@link android.widget.ImageView} that marks the
 * CountingBitmapDrawables it shows as cached, so they can be recycled once
 * no longer displayed.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclingImageView(Context context) {
		super(context);
	}

	/**
	 * @param drawable
	 *            Drawable, can be an arbitrary Drawable, or a
	 *            CountingBitmapDrawable.
	 * @param cached
	 *            Whether the ImageView cache's this drawable.
	 */
	private static void markDrawableInUse(Drawable drawable, boolean cached) {
		// Handle nulls gracefully
		if (drawable instanceof CountingBitmapDrawable) {
			((CountingBitmapDrawable) drawable).setCached(cached);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) drawable;
			int layerCount = ld.getNumberOfLayers();
			for (int i = 0; i < layerCount; i++) {
				markDrawableInUse(ld.getDrawable(i), cached);
			}
		}
	}

	public void setImageResourceWithCallback(ImageLoadOptions callback,
			int resId) {
		RecyclingImageLoader.loadLocalResource(this, resId, callback);
	}

	/**
	 * @see android.widget.ImageView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		if (getDrawable() instanceof CountingBitmapDrawable) {
			setImageDrawable(null);
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing errors, such as a bitmap recycled while still shown, are logged rather than
		// crashing the draw pass.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {

		// When changing the drawable the ImageView should mark the new drawable
		// as cached, and mark any
		// existing drawable that it isn't using as uncached. Note that professed
		// cached state is not the same
		// thing as actually in use, but this helps with memory management by
		// allowing us to keep a cache
		// of bitmaps and also use recycling.
		Drawable oldDrawable = getDrawable();

		// The new drawable is marked before the old one is released; if both are the same
		// drawable, its cache count never drops to zero in between.
		super.setImageDrawable(drawable);

		markDrawableInUse(drawable, true);
		markDrawableInUse(oldDrawable, false);

	}

	/**
	 * @see android.widget.ImageView#setImageResource(int)
	 */
	@Override
	public void setImageResource(int resId) {
		// Resources are routed through the loader, so they also end up as tracked drawables rather
		// than plain ImageView resources.
		RecyclingImageLoader.loadLocalResource(this, resId, null);
	}

}
