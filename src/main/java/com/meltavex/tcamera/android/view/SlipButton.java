/*
 * Draws an on/off switch from bitmaps: a background with a thumb resting at the left (off) or
 * right (on) end, or following the finger while dragged. The view sizes itself to the background
 * bitmap and handles its own touches. A tap toggles the state, and a drag past a small slop sets
 * the state by which half of the track the finger is over. A listener hears each decided state,
 * while the setters swap bitmaps or force the state without notifying it.
 */
package com.meltavex.tcamera.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;

public final class SlipButton extends View implements View.OnTouchListener {
	private boolean checked;
	private boolean moved;
	/**
	 * downX is where the press began; currentX follows the finger during a drag, and onDraw
	 * overwrites it with the resting left edge whenever not dragging.
	 */
	private float downX, currentX;

	private Context context;

	/**
	 * Only read by the default and cancel branch of onTouch.
	 */
	private int screenWidth;

	private OnSwitchChangeListener listener;

	private BitmapDrawable backgroundDrawable;
	private BitmapDrawable onBackgroundDrawable;
	private BitmapDrawable slipBtnDrawable;

	private Bitmap backgroundBitmap;// 背景
	private Bitmap onBackgroundBitmap;// 切换时的背景
	private Bitmap openThumb;// 打开时的按钮
	private Bitmap closedThumb;// 关闭时的按钮
	/**
	 * thumbBitmap is drawn when off and slipBitmap when on; touch handling swaps both to the
	 * pressed images between down and up.
	 */
	private Bitmap thumbBitmap;
	private Bitmap slipBitmap;

	private Bitmap closedPressedThumb;// 关闭时正被按下的按钮
	private Bitmap openPressedThumb;// 打开时正被按下的按钮

	/**
	 * Set once a move exceeds touchSlop; makes onDraw place the thumb under currentX instead of at
	 * a resting rect.
	 */
	private boolean dragging;

	private Resources res;
	private int backgroundResId = R.drawable.set_btn_background;// 背景图片
	private int onBackgroundResId = R.drawable.set_btn_background;// 切换的背景图片
	private int closedResId = R.drawable.set_btn_closed_new;// 关闭时按钮图片
	private int closedPressedResId = R.drawable.set_btn_closed_new;// 关闭时按钮按下去的图片
	private int openResId = R.drawable.set_btn_open_new;// 打开时按钮图片
	private int openPressedResId = R.drawable.set_btn_open_new;// 打开时按钮按下去的图片

	/**
	 * Resting thumb positions: closedRect at the background's left edge, openRect flush with its
	 * right edge.
	 */
	private Rect openRect;
	private Rect closedRect;

	/**
	 * One twentieth of the background width, e.g. 5 px for a 100 px background.
	 */
	private int touchSlop;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Resources come from the application instance, not from the context passed in.
		res = TCameraApplication.getInstance().getResources();
		init();
	}

	public SlipButton(Context context) {
		super(context);
		this.context = context;
		res = TCameraApplication.getInstance().getResources();
		init();
	}

	/**
	 * The rects need decoded bitmap sizes, so they must follow decoding; with a 100 px background
	 * and a 40 px open thumb, openRect.left is 60.
	 */
	private void init() {
		backgroundBitmap = BitmapFactory.decodeResource(res, backgroundResId);
		onBackgroundBitmap = BitmapFactory.decodeResource(res,
				onBackgroundResId);
		closedThumb = BitmapFactory.decodeResource(res, closedResId);
		closedPressedThumb = BitmapFactory.decodeResource(res,
				closedPressedResId);
		openThumb = BitmapFactory.decodeResource(res, openResId);
		openPressedThumb = BitmapFactory.decodeResource(res, openPressedResId);
		thumbBitmap = closedThumb;
		slipBitmap = openThumb;
		closedRect = new Rect(0, 0, thumbBitmap.getWidth(),
				thumbBitmap.getHeight());
		openRect = new Rect(backgroundBitmap.getWidth() - slipBitmap.getWidth(),
				0, backgroundBitmap.getWidth(), slipBitmap.getHeight());
		setOnTouchListener(this);
		touchSlop = backgroundBitmap.getWidth() / 20;
		screenWidth = context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		float left;
		// While dragging, the thumb is centred on the finger, with the centre pinned to the
		// background's right edge once the finger passes it.
		if (dragging) {
			if (currentX >= backgroundBitmap.getWidth()) {
				left = backgroundBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else {

				left = currentX - thumbBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {
				left = openRect.left;
				currentX = left;
			} else {
				left = closedRect.left;
				currentX = left;
			}
		}

		// Clamps the thumb inside the track: background 100, thumb 40, finger at 90 gives left 70,
		// clamped to 60.
		if (left < 0) {
			left = 0;
		} else if (left > backgroundBitmap.getWidth() - slipBitmap.getWidth()) {
			left = backgroundBitmap.getWidth() - slipBitmap.getWidth();
		}

		if (checked) {
			canvas.drawBitmap(onBackgroundBitmap, matrix, paint);
		} else {
			canvas.drawBitmap(backgroundBitmap, matrix, paint);
		}
		// The on state always draws slipBitmap and the off state always draws thumbBitmap, whether
		// dragging or not.
		if (dragging && checked) {
			canvas.drawBitmap(slipBitmap, left, 0, paint);
		} else if (!dragging && checked) {
			canvas.drawBitmap(slipBitmap, left, 0, paint);
		} else if (dragging && !checked) {
			canvas.drawBitmap(thumbBitmap, left, 0, paint);
		} else if (!dragging && !checked) {
			canvas.drawBitmap(thumbBitmap, left, 0, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored; the view is always exactly the background bitmap's size.
		setMeasuredDimension(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight()); // 设置控件宽几高几
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the background returns false, so this listener does not consume it.
			if (event.getX() > backgroundBitmap.getWidth()
					|| event.getY() > backgroundBitmap.getHeight()) {
				return false;
			}
			downX = event.getX();
			currentX = downX;
			moved = false;
			// Show the pressed thumb images for the rest of the gesture.
			slipBitmap = openPressedThumb;
			thumbBitmap = closedPressedThumb;
			break;

		case MotionEvent.ACTION_UP:
			dragging = false;

			// 切换状态
			if (!moved) {
				// No drag means a tap, which flips the state.
				checked = (checked == false) ? true : false;
			} else {
				// After a drag, the right half means on: with a 100 px background, releasing at x
				// 50 gives on.
				if (event.getX() >= (backgroundBitmap.getWidth() / 2))
					checked = true;
				else
					checked = false;
			}

			// The listener is told on every release, even if the state did not change.
			if (listener != null)
				listener.onSwitchChanged(v, checked);

			slipBitmap = openThumb;
			thumbBitmap = closedThumb;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			float deltaX = Math.abs(currentX - downX);
			if (deltaX > touchSlop) {
				moved = true;
				dragging = true;
			}
			// During a drag the state follows the finger, so the background switches live.
			if (moved) {
				if (event.getX() >= (backgroundBitmap.getWidth() / 2))
					checked = true;
				else
					checked = false;
			}
			break;
		// Cancel restores the normal thumbs and then runs the default branch.
		case MotionEvent.ACTION_CANCEL:
			slipBitmap = openThumb;
			thumbBitmap = closedThumb;
			// 继续执行 default
		default:
			dragging = false;

			// Decides by the distance from the screen's right side: with a 1080 px screen and a
			// 100 px background, x below 1000 means off.
			if (event.getX() < screenWidth - 30 - backgroundBitmap.getWidth() / 2)
				checked = false;
			else
				checked = true;

			if (listener != null)
				listener.onSwitchChanged(v, checked);
			break;
		}

		// Every handled event redraws and is consumed.
		invalidate();
		return true;
	}

	/**
	 * The drawable must be a BitmapDrawable or the cast throws; null is ignored.
	 */
	public void setBackgroundBitmap(Drawable drawable) {
		if (null != drawable) {
			backgroundDrawable = (BitmapDrawable) drawable;
			backgroundBitmap = backgroundDrawable.getBitmap();
		}
	}

	public void setOnbackgroundBitmap(Drawable drawable) {
		if (null != drawable) {
			onBackgroundDrawable = (BitmapDrawable) drawable;
			onBackgroundBitmap = onBackgroundDrawable.getBitmap();
		}
	}

	/**
	 * One bitmap serves all four thumb states, so pressed and unpressed look the same.
	 */
	public void setSlipBtnBitmap(Drawable drawable) {
		if (null != drawable) {
			slipBtnDrawable = (BitmapDrawable) drawable;
			closedThumb = slipBtnDrawable.getBitmap();// 关闭时的按钮
			closedPressedThumb = slipBtnDrawable.getBitmap();// 关闭时正被按下的按钮
			openThumb = slipBtnDrawable.getBitmap();// 打开时的按钮
			openPressedThumb = slipBtnDrawable.getBitmap();// 打开时正被按下的按钮
			thumbBitmap = closedThumb;
			slipBitmap = openThumb;
		}
	}

	/**
	 * Sets the state without calling the listener; because not dragging, onDraw replaces currentX
	 * with the matching rect's left edge.
	 */
	public void setStatus(boolean check) {
		checked = check;
		if (checked)
			currentX = backgroundBitmap.getWidth();
		else
			currentX = 0;
		invalidate();
	}

}
