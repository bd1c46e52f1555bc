/*
 * Shows a touch marker over a photo for face slimming, eye enlarging and eye brightening, and
 * forwards touches to a FaceTouchListener. Every step goes through runModeAction, which runs one
 * of three BeautyCallback objects (load, draw, touch): its onStart in FaceSlimming mode and its
 * onFinish in the two eye modes. touchAction stores each touch in fields, and drawAction paints
 * from them during the invalidate that follows, so the two share the down, last and offset
 * coordinates and the drawing flag. setControlTheImageView must be called before the first touch
 * or draw, since both dereference imageController.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DensityUtils;

/**
 * 瘦脸/亮眼/大眼的View。处理显示图片
 */
public class FloatTouchFaceView extends View {

	public static String logTag = "FloatTouchFaceView";

	/**
	 * Raw action code of the current event, read by touchAction to tell down, move and up apart.
	 */
	public int touchAction2;

	public float lastX;
	public float lastY;

	public float prevX;
	public float prevY;

	/**
	 * Screen position of this view, computed on ACTION_DOWN as raw minus local coordinates and
	 * subtracted from raw touch points to draw in view coordinates.
	 */
	public float offsetX;
	public float offsetY;

	public Bitmap handleBitmap;
	public Bitmap faceBitmap;
	public int bitmapHeight;
	public int viewWidth;
	public int viewHeight;

	/**
	 * Must stay between 1 and 5: it indexes the five-entry resource arrays below and levelSizes as
	 * level - 1, so 0 or 6 throws.
	 */
	public int level = 5;

	/**
	 * True between ACTION_DOWN and ACTION_UP; drawAction paints nothing while it is false.
	 */
	public boolean drawing = false;

	/**
	 * Kept in a field because the touch callbacks take no arguments and read the current event
	 * from here.
	 */
	public MotionEvent touchEvent;

	public BeautyType faceMode = BeautyType.FaceSlimming;

	public float downX;

	public float downY;

	public DisplayMetrics displayMetrics;

	public int[] eyeBlowUpIds = new int[] {
			R.drawable.photo_edit_eye_blow_up1,
			R.drawable.photo_edit_eye_blow_up2,
			R.drawable.photo_edit_eye_blow_up3,
			R.drawable.photo_edit_eye_blow_up4,
			R.drawable.photo_edit_eye_blow_up5 };
	public int[] faceSlimBlackIds = new int[] {
			R.drawable.photo_edit_face_slim_black1,
			R.drawable.photo_edit_face_slim_black2,
			R.drawable.photo_edit_face_slim_black3,
			R.drawable.photo_edit_face_slim_black4,
			R.drawable.photo_edit_face_slim_black5 };
	public int[] faceSlimWhiteIds = new int[] {
			R.drawable.photo_edit_face_slim_white1,
			R.drawable.photo_edit_face_slim_white2,
			R.drawable.photo_edit_face_slim_white3,
			R.drawable.photo_edit_face_slim_white4,
			R.drawable.photo_edit_face_slim_white5 };
	public int[] eyeBrightnessIds = new int[] {
			R.drawable.photo_edit_eye_brightness1,
			R.drawable.photo_edit_eye_brightness2,
			R.drawable.photo_edit_eye_brightness3,
			R.drawable.photo_edit_eye_brightness4,
			R.drawable.photo_edit_eye_brightness5 };

	public FloatTouchFaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		displayMetrics = this.getResources().getDisplayMetrics();

		initFaceMode();
	}

	public FloatTouchFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayMetrics = this.getResources().getDisplayMetrics();

		initFaceMode();
	}

	/**
	 * Marker sizes in dp per level, used by getCycleWidAndHei; level 3 gives 40 dp.
	 */
	public int levelSizes[] = { 20, 30, 40, 50, 60 };

	public FloatTouchFaceView(Context context) {
		super(context);
		displayMetrics = this.getResources().getDisplayMetrics();

		initFaceMode();
	}

	/**
	 * Loads the marker bitmaps for the current mode and level; run from the constructors,
	 * setFaceMode and setLevel.
	 */
	BeautyCallback initAction = new BeautyCallback() {

		@Override
		public void onStart() {
			// Slimming needs two bitmaps, one pinned at the down point and one following the
			// finger, plus the paint and path for the line between them; the eye modes load only
			// the following bitmap, so strokePath stays null in them.
			loadHandleBitmap(faceSlimBlackIds[level - 1]);
			// Loaded after the handle, so bitmapHeight ends up as this bitmap's height.
			loadFaceBitmap(faceSlimWhiteIds[level - 1]);
			brushPaint = new Paint();
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setAntiAlias(true);

			brushPaint.setColor(Color.rgb(255, 255, 255));
			brushPaint.setStrokeWidth(AppUtils.dpToPx(1));
			strokePath = new Path();

		}

		@Override
		public void onFinish() {
			loadFaceBitmap((faceMode == BeautyType.EyeBright ? eyeBrightnessIds : eyeBlowUpIds)[level - 1]);
		}
	};

	public void initFaceMode() {
		runModeAction(initAction);
	}

	public void loadHandleBitmap(int resId) {
		Bitmap tmpHandle = BitmapFactory.decodeResource(getResources(), resId,
				null);
		handleBitmap = tmpHandle;

		bitmapHeight = handleBitmap.getHeight();
		if (handleBitmap != null && tmpHandle != null
				&& !handleBitmap.equals(tmpHandle) && !tmpHandle.isRecycled())
			tmpHandle.recycle();
	}

	/**
	 * Modes other than the three listed run neither callback.
	 */
	public void runModeAction(BeautyCallback callback) {
		switch (faceMode) {
		case FaceSlimming: // 美型
			callback.onStart();
			break;
		case EyeBlowUp: // 大眼
		case EyeBright: // 亮眼
			callback.onFinish();
			break;
		default:
			break;
		}
	}

	public Path strokePath;

	public Paint brushPaint;

	/**
	 * Valid only during onDraw, where drawAction reads it.
	 */
	public Canvas drawCanvas;
	public FaceTouchListener imageController;

	/**
	 * 将触摸点映射为绘制位置，使图片以该点为中心
	 */
	public float[] getDrawPosition(float mappedX, float mappedY,
			float mappedHeight) {
		// Centers a bitmap of the given height on the mapped point in view coordinates: mapped
		// (300, 500), height 60 and offset (0, 100) give (270, 370).
		float[] cvsPoint = this.imageController.mapTouchPoint(mappedX,
				mappedY, mappedHeight);
		cvsPoint[0] = cvsPoint[0] - mappedHeight / 2 - offsetX;
		cvsPoint[1] = cvsPoint[1] - mappedHeight / 2 - offsetY;
		return cvsPoint;
	}

	public void loadFaceBitmap(int resId) {
		Bitmap tmpHandle = BitmapFactory.decodeResource(getResources(), resId,
				null);
		faceBitmap = tmpHandle;
		bitmapHeight = faceBitmap.getHeight();

		if (faceBitmap != null && tmpHandle != null
				&& !faceBitmap.equals(tmpHandle) && !tmpHandle.isRecycled())
			tmpHandle.recycle();
	}

	/**
	 * Replaces bitmapHeight with the level's size from levelSizes converted from dp, instead of
	 * the loaded bitmap's height.
	 */
	public void getCycleWidAndHei() {
		bitmapHeight = DensityUtils.dipToPx(levelSizes[level - 1]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Saved for drawAction, whose callbacks take no canvas argument.
		drawCanvas = canvas;

		runModeAction(drawAction);
	}

	/**
	 * Posted 500 ms after ACTION_DOWN, in the eye modes only.
	 */
	public LongPressRunnable resetTask = new LongPressRunnable(this);
	public static long longPressDelay = 500;

	BeautyCallback drawAction = new BeautyCallback() {

		@Override
		public void onStart() {
			if (drawing) {
				float[] cvsPoint = getDrawPosition(downX, downY,
						handleBitmap.getHeight());
				drawCanvas.drawBitmap(handleBitmap, cvsPoint[0],
						cvsPoint[1], null);
				cvsPoint = getDrawPosition(lastX, lastY,
						handleBitmap.getHeight());

				// The line runs from the down point, shifted into view coordinates, to the center
				// of the following bitmap, since adding half the height to cvsPoint undoes the
				// centering shift.
				drawCanvas.drawLine(downX - offsetX, downY - offsetY,
						cvsPoint[0] + handleBitmap.getHeight() / 2, cvsPoint[1]
								+ handleBitmap.getHeight() / 2, brushPaint);

				drawCanvas.drawBitmap(faceBitmap, cvsPoint[0], cvsPoint[1], null);
			}
		}

		@Override
		public void onFinish() {
			if (drawing) {
				// Eye modes draw only the bitmap under the finger.
				float[] cvsPoint = getDrawPosition(lastX, lastY,
						faceBitmap.getHeight());
				drawCanvas.drawBitmap(faceBitmap, cvsPoint[0], cvsPoint[1], null);
			}
		}
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * Records the touch for drawAction and notifies imageController; in slimming mode it also
	 * extends strokePath in raw screen coordinates.
	 */
	public BeautyCallback touchAction = new BeautyCallback() {

		@Override
		public void onStart() {
			float action = 0;
			float y = 0;
			switch (touchAction2) {
			case MotionEvent.ACTION_DOWN:
				drawing = true;
				// Raw minus local gives the view's screen offset, which is then used for the whole
				// gesture.
				offsetX = touchEvent.getRawX() - touchEvent.getX();
				offsetY = touchEvent.getRawY() - touchEvent.getY();
				action = touchEvent.getRawX();
				downX = action;
				y = touchEvent.getRawY();
				downY = y;
				strokePath.moveTo(action, y);
				break;

			case MotionEvent.ACTION_UP:
				drawing = false;
				action = touchEvent.getRawX();
				y = touchEvent.getRawY();
				imageController.onTouchUp();
				strokePath.lineTo(action, y);
				break;

			case MotionEvent.ACTION_MOVE:
				drawing = true;
				action = touchEvent.getRawX();
				y = touchEvent.getRawY();
				strokePath.lineTo(action, y);
				break;
			}

			// For actions other than down, move and up, such as ACTION_CANCEL, action and y stay
			// 0, so lastX and lastY become 0.
			prevX = lastX;
			prevY = lastY;
			lastX = action;
			lastY = y;
		}

		@Override
		public void onFinish() {
			float action = 0;
			float y = 0;
			switch (touchAction2) {
			case MotionEvent.ACTION_DOWN:
				drawing = true;
				offsetX = touchEvent.getRawX() - touchEvent.getX();
				offsetY = touchEvent.getRawY() - touchEvent.getY();
				action = touchEvent.getRawX();
				y = touchEvent.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				drawing = false;
				action = touchEvent.getRawX();
				y = touchEvent.getRawY();
				imageController.onTouchUp();
				break;

			case MotionEvent.ACTION_MOVE:
				drawing = true;
				action = touchEvent.getRawX();
				y = touchEvent.getRawY();
				break;

			}
			prevX = lastX;
			prevY = lastY;
			lastX = action;
			lastY = y;

			if (touchAction2 == MotionEvent.ACTION_DOWN)
				postDelayed(resetTask, longPressDelay);
			// Passes the raw touch point and half of bitmapHeight on every event, including up.
			imageController.onTouchMove(lastX,
					lastY, bitmapHeight / 2);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() >= 2) {
			// multi-touch is left to the views below
			return false;
		}
		// Stored in fields because the callbacks read the event from there.
		touchAction2 = event.getAction();
		touchEvent = event;

		runModeAction(touchAction);

		// Triggers onDraw, which paints the state just recorded.
		invalidate();

		// On ACTION_UP this is a second onTouchUp call after the one inside touchAction; in modes
		// without a callback drawing stays false, so every event ends here.
		if (!drawing) {
			imageController.onTouchUp();
		}
		return true;
	}

	public void setControlTheImageView(FaceTouchListener controlTheImageView) {
		this.imageController = controlTheImageView;
	}

	public void setFaceMode(BeautyType faceMode) {
		this.faceMode = faceMode;
		// Reloads the bitmaps for the new mode; switching to slimming also recreates brushPaint
		// and strokePath.
		runModeAction(initAction);
	}

	public void setLevel(int level) {
		// In slimming mode this recreates strokePath, dropping any path built so far.
		this.level = level;
		runModeAction(initAction);
	}

}
