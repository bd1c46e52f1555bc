/*
 * When cornerRadius is above zero, the superclass image is drawn clipped to a rounded rectangle
 * the size of the view. When borderWidth is above zero, a border is then stroked over it. Both
 * values are read on every onDraw, and setCornerRadius invalidates the view so that a new radius
 * shows.
 */
package com.meltavex.tcamera.android.img.recycling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An AutoAttachRecyclingImageView drawn with rounded corners and an optional border.
 */
public class RoundedImageView extends AutoAttachRecyclingImageView {

	private float cornerRadius = 0;
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(float radius) {
		// The view is invalidated only on a real change, so setting the same radius again costs no
		// redraw.
		if (cornerRadius != radius) {
			cornerRadius = radius;
			invalidate();
		}
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// rect is rebuilt on every draw because the border step insets it in place.
		rect.set(0, 0, getWidth(), getHeight());
		if (cornerRadius > 0) {
			clipPath.reset();
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			// save and restore limit the clip to the image, so the clip does not cut the border
			// that follows.
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			rect.inset(borderWidth / 2f, borderWidth / 2f);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
