/*
 * A GLSurfaceView that hands images and a Layer to an ImageRenderer created in each constructor.
 * When a ratio is set, it shrinks one measured side so the view keeps that width-to-height ratio.
 * The renderer must exist before any setter runs, which both constructors guarantee.
 */
package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.io.File;

/**
 * GLSurfaceView <br>
 * setRatio，控制GLView的大小和宽高比
 */
public class GPUImageView extends GLSurfaceView {
	private Layer filter;
	private ImageRenderer renderer;
	
	public String getVender()
	{
        return renderer.getVender();
	}
	
	public GPUImageView(Context context) {
		super(context);
		initRenderer();
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer();
	}
	private void initRenderer() {
		renderer = new ImageRenderer(getContext());
		renderer.setGLSurfaceView(this);
	}
	public Layer getFilter() {
		return filter;
	}

	private float ratio = 0f;
	@Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// A ratio of 0 keeps normal measuring; otherwise the side that would overflow is cut. For
		// example, with 1080x1920 and ratio 0.75, 1080/0.75 = 1440 < 1920, so height becomes 1440
		// and width stays 1080.
		if(ratio == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int tmpWidth = MeasureSpec.getSize(widthMeasureSpec);
			int tmpHeight = MeasureSpec.getSize(heightMeasureSpec);
			int realWidth = tmpWidth;
			int realHeight = tmpHeight;
			if((float)tmpWidth / ratio < (float)tmpHeight) {
				realHeight = Math.round((float) tmpWidth/ratio);
			} else {
				realWidth = Math.round(tmpHeight * ratio);
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY));
		}
    } 
	
	public void setFilter(final Layer filter) {
		this.filter = filter;
		renderer.setFilter(filter);
		requestRender();
	}

	public void setImage(final Bitmap bitmap) {
		renderer.setImage(bitmap);
	}

	public void setImage(final Uri uri) {
		renderer.setImage(uri);
	}

	public void setImage(final File file) {
		renderer.setImage(file);
	}
	/**
	 * The relayout applies the new ratio to the view's size, and the renderer is told about the
	 * change separately.
	 */
	public void setRatio(float f) {
		this.ratio = f;
		requestLayout();
		renderer.onRatioChanged();
	}
}
