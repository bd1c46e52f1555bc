/*
 * Draws a horizontal line whose length sets a filter level, and reports that level as a whole
 * percentage. onSizeChanged resets the line to full width. Touch drags move the line's end by
 * horizontal distance, in steps larger than 10 px, and setProgress sets it directly from a
 * percentage. Each change calls the StateListener's onPageSelected with the percent and a flag:
 * true for drags, false for setProgress. Lifting the finger also calls onUpdate. Both conversions
 * divide or multiply by width, which only onSizeChanged sets, so they rely on the view having been
 * laid out.
 */
package com.meltavex.tcamera.android.publisher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.publisher.photo.StateListener;
import com.meltavex.tcamera.android.utils.AppUtils;

/**
 * 滤镜设置进度界面调整
 *
 */
public class FliterSliderProcessView extends View {
	// log标识
	private String logTag = "FliterSliderProcessView";
	// 滤镜级别滑动回调
	private StateListener levelListener;
	// 画笔
	private Paint paint;
	// 按下和移动的点
	private float touchX, touchY, startX, startY;
	// 当前进度线的结束坐标.
	private int lineEndX;
	private int lineEndY;
	private int width;
	@SuppressWarnings("unused")
	private int height;
	// 选中颜色
	private int selectedColor = getResources().getColor(R.color.gallery_photo_fliter_bg_selected);
	/**
	 * Stroke thickness in dp; initPaint converts it to pixels.
	 */
	private int strokeWidth = 6;
	// 当前进度线的开始坐标.
	private int lineStartX = 0;
	/**
	 * lineEndY copies this value, so the drawn line stays horizontal at this y.
	 */
	private int lineStartY = 0;

	/**
	 * 初始化画笔.
	 */
	public void initPaint() {
		// Field initializers, including selectedColor, run before any constructor body, so the
		// colour is already loaded when each constructor calls this.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(AppUtils.dpToPx(strokeWidth));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(selectedColor);
	}
	
	public FliterSliderProcessView(Context context) {
		super(context);
		initPaint();
	}
	

	public FliterSliderProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public FliterSliderProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	/**
	 * 根据滑动的距离更新进度.
	 * @param pointX 当前终点.
	 * @param preX 原先停留的地方.
	 */
	public void updateProgressByDrag(float pointX, float preX){
		// pointX-preX> 0,处理向右滑动；否则，处理向左滑动的情况.
		float delta = Math.abs(pointX - preX);
		// A move of 10 px or less leaves lineEndX unchanged but still notifies the listener and
		// redraws. Example: width 600, lineEndX 300, pointX 350, preX 320. Then delta is 30,
		// lineEndX becomes 330, and the reported level is 330*100/600 = 55.
		if (pointX - preX >= 0 && delta > 10) {
			// Compound assignment to an int truncates the float, so a delta of 12.7 adds 12.
			lineEndX += delta;
			if (lineEndX > lineStartX + width) {
				lineEndX = lineStartX+ width;
			}
		} else if (pointX - preX < 0 && delta > 10) {
			lineEndX -= delta;
			// The lower clamp is 0, which equals lineStartX here, so the level cannot drop below 0
			// percent.
			if (lineEndX < 0) {
				lineEndX = 0;
			}
		}
		
		if (levelListener != null) {
			// Integer division rounds the percentage down.
			levelListener.onPageSelected((lineEndX - lineStartX) * 100/width, true);
		}
		invalidate();
	} 
	
	/**
	 * 绘制进度线
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制当前进度线.
		canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// 初始进度设为全宽.
		lineEndX = lineStartX + width*5/5;
		lineEndY = lineStartY;
	}
	
	/**
	 * 触摸事件：<br>
	 * 1、触摸后计算下一次位置<br>
	 * 2、根据位置触发滤镜等级的回调<br>
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The method returns true for every action, so the view keeps receiving the rest of the
		// gesture after ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = touchX = event.getX();
			startY = touchY = event.getY();
			Log.v(logTag,"ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE://移动事件，将当前点的坐标作为下一次的起点
			touchX = event.getX();
			touchY = event.getY();
			Log.v(logTag,"ACTION_MOVE");
			// The last applied point becomes the new start, so every move is measured from the
			// point where the level last changed rather than from the first touch.
			updateProgressByDrag(touchX, startX);
			// startX moves only after a step larger than 10 px, so smaller moves add up. Example:
			// from startX 100, a move to 106 is ignored. A move to 112 then extends the line by
			// 12, and startX becomes 112.
			if (Math.abs(touchX - startX) > 10) {
				startX = touchX;
				startY = touchY;
			}
			break;
		case MotionEvent.ACTION_UP:
			touchX = event.getX();
			touchY = event.getY();
			Log.v(logTag,"ACTION_UP");
			// The final step is applied before onUpdate, so the listener sees the level the drag
			// ended on.
			updateProgressByDrag(touchX, startX);
			if (levelListener != null) {
				levelListener.onUpdate();
			}
			break;
		}
		return true;
	}
	
	/**
	 * @param levelListener the levelListener to set
	 */
	public void setOnFliterLevelChangedListener(StateListener levelListener) {
		this.levelListener = levelListener;
	}

	/**
	 * 按百分比设置进度.
	 * @param pro 进度百分比
	 */
	public void setProgress(int pro) {
		// pro is not clamped. With width 600, 40 gives 240 px, and values above 100 extend past
		// the view's width.
		int end = width * pro/100;
		lineEndX = lineStartX + end;
		if (levelListener != null) {
			levelListener.onPageSelected(pro,  false);
		}
		invalidate();
	}
}
