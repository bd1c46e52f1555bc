package com.meltavex.tcamera.android.publisher.photo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image fitted in the view with a crop frame over it. Dragging inside the frame moves
 * it; dragging near a corner resizes it (keeping the aspect ratio when it is fixed). The frame
 * always stays on the image. getCroppedImage cuts the framed part from the original bitmap.
 */
public class CropImageView extends ImageView {

	/**
	 * Both sizes are in dp and are multiplied by the display density where they are used.
	 */
	private static final float MIN_FRAME_DP = 48;
	private static final float CORNER_TOUCH_DP = 24;

	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();

	/** The crop frame, in view coordinates. */
	private final RectF frame = new RectF();
	/** Where the image lies, in view coordinates. */
	private final RectF imageRect = new RectF();

	private boolean fixedAspectRatio = false;
	/** Width over height of the fixed frame; square unless set. */
	private float aspectRatio = 1f;

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		// Changing the ratio discards the user's frame. For example, 4 and 3 give 1.333, and the
		// frame is reset to the largest centred 4:3 rectangle.
		aspectRatio = aspectRatioX * 1f / aspectRatioY;
		resetFrame();
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_LEFT_TOP = 2;
	private static final int TOUCH_RIGHT_TOP = 3;
	private static final int TOUCH_LEFT_BOTTOM = 4;
	private static final int TOUCH_RIGHT_BOTTOM = 5;
	private int touchMode = TOUCH_NONE;
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		// Black at alpha 0x99, about 60 percent, darkens the parts outside the frame.
		shadePaint.setColor(0x99000000);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		resetFrame();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		resetFrame();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetFrame();
	}

	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * Puts the frame in the middle of the image, as large as it may be: the whole image, or the
	 * largest centred rectangle of the fixed ratio.
	 */
	private void resetFrame() {
		Bitmap bitmap = getBitmap();
		// Without a bitmap or before layout the frame stays as it was. At first it is empty, so
		// touches are ignored.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageMatrixForView().mapRect(imageRect);
		frame.set(imageRect);
		if (fixedAspectRatio) {
			// For a 400x300 image rect with ratio 1, 400/300 is more than 1, so width becomes 300
			// and each side is inset by 50.
			if (frame.width() / frame.height() > aspectRatio) {
				float width = frame.height() * aspectRatio;
				frame.inset((frame.width() - width) / 2f, 0);
			} else {
				float height = frame.width() / aspectRatio;
				frame.inset(0, (frame.height() - height) / 2f);
			}
		}
		invalidate();
	}

	/**
	 * The matrix FIT_CENTER draws the bitmap with, worked out here so it is right before layout
	 * has configured the view.
	 */
	private Matrix getImageMatrixForView() {
		Bitmap bitmap = getBitmap();
		Matrix matrix = new Matrix();
		if (bitmap != null) {
			RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// The padding is left out, as FIT_CENTER does.
			RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		return matrix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame.isEmpty()) {
			return;
		}
		// Four bands cover the image outside the frame. Nothing is shaded outside the image.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
		canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
		canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
		canvas.drawRect(frame, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (frame.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = findTouchMode(x, y);
			lastX = x;
			lastY = y;
			// Returning false on a down outside the frame and corners gives up the rest of that
			// gesture.
			return touchMode != TOUCH_NONE;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_MOVE) {
				moveFrame(x - lastX, y - lastY);
			} else if (touchMode != TOUCH_NONE) {
				resizeFrame(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchMode = TOUCH_NONE;
			return true;
		}
		return false;
	}

	private int findTouchMode(float x, float y) {
		float slop = CORNER_TOUCH_DP * getResources().getDisplayMetrics().density;
		// Corners are tested before the inside, so a touch near a corner resizes the frame even
		// when it lands inside it.
		if (Math.abs(x - frame.left) < slop && Math.abs(y - frame.top) < slop) {
			return TOUCH_LEFT_TOP;
		}
		if (Math.abs(x - frame.right) < slop && Math.abs(y - frame.top) < slop) {
			return TOUCH_RIGHT_TOP;
		}
		if (Math.abs(x - frame.left) < slop && Math.abs(y - frame.bottom) < slop) {
			return TOUCH_LEFT_BOTTOM;
		}
		if (Math.abs(x - frame.right) < slop && Math.abs(y - frame.bottom) < slop) {
			return TOUCH_RIGHT_BOTTOM;
		}
		if (frame.contains(x, y)) {
			return TOUCH_MOVE;
		}
		return TOUCH_NONE;
	}

	private void moveFrame(float dx, float dy) {
		// dx is clamped so the frame never leaves the image. For example, with the frame 10px
		// right of the image's left edge, dx -30 becomes -10.
		dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
		dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
		frame.offset(dx, dy);
	}

	/**
	 * Moves the dragged corner to (x, y) while the opposite corner stays put.
	 */
	private void resizeFrame(float x, float y) {
		float minSize = MIN_FRAME_DP * getResources().getDisplayMetrics().density;
		boolean left = touchMode == TOUCH_LEFT_TOP || touchMode == TOUCH_LEFT_BOTTOM;
		boolean top = touchMode == TOUCH_LEFT_TOP || touchMode == TOUCH_RIGHT_TOP;
		float anchorX = left ? frame.right : frame.left;
		float anchorY = top ? frame.bottom : frame.top;

		x = Math.max(imageRect.left, Math.min(imageRect.right, x));
		y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
		// The frame is kept at least MIN_FRAME_DP. Near an image edge, the clamps below can still
		// make it smaller.
		float width = Math.max(minSize, Math.abs(x - anchorX));
		float height = Math.max(minSize, Math.abs(y - anchorY));
		if (fixedAspectRatio) {
			// The short side grows to the ratio, then both shrink to fit between the anchor and
			// the image edge. With ratio 1, 200x120 becomes 200x200, and a 150 height limit scales
			// it to 150x150.
			if (width / height > aspectRatio) {
				height = width / aspectRatio;
			} else {
				width = height * aspectRatio;
			}
			float maxWidth = left ? anchorX - imageRect.left : imageRect.right - anchorX;
			float maxHeight = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
			float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
			width *= scale;
			height *= scale;
		}
		// This clamp is needed because the minimum size can reach past the image.
		float newLeft = left ? Math.max(imageRect.left, anchorX - width) : anchorX;
		float newRight = left ? anchorX : Math.min(imageRect.right, anchorX + width);
		float newTop = top ? Math.max(imageRect.top, anchorY - height) : anchorY;
		float newBottom = top ? anchorY : Math.min(imageRect.bottom, anchorY + height);
		frame.set(newLeft, newTop, newRight, newBottom);
	}

	/**
	 * Returns the framed part of the original bitmap, at the bitmap's own resolution, or null when
	 * there is no image.
	 */
	public Bitmap getCroppedImage() {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) {
			return null;
		}
		if (frame.isEmpty()) {
			// With an empty frame the original bitmap itself is returned.
			return bitmap;
		}
		Matrix inverse = new Matrix();
		// The inverse maps view coordinates back to bitmap pixels.
		getImageMatrixForView().invert(inverse);
		RectF crop = new RectF(frame);
		inverse.mapRect(crop);
		int left = Math.max(0, Math.round(crop.left));
		int top = Math.max(0, Math.round(crop.top));
		// After rounding, the width and height are cut so the region stays inside the bitmap.
		int width = Math.min(bitmap.getWidth() - left, Math.round(crop.width()));
		int height = Math.min(bitmap.getHeight() - top, Math.round(crop.height()));
		if (width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}
}
