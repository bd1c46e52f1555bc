/*
 * Draws a rule-of-thirds grid over the view: two horizontal and two vertical half-transparent
 * white lines. The horizontal lines sit at thirds of getExpectHeight, and the vertical lines sit
 * at thirds of the width and run the view's full height.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridCover extends View {

  /**
   * Both offsets start at 0 and are read only by getExpectHeight.
   */
  private int offsetBottom;
  private int offsetTop;
  private Paint paint = new Paint();

  public CameraGridCover(final Context context) {
    this(context, null);
  }

  public CameraGridCover(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CameraGridCover(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    paint.setColor(Color.parseColor("#80FFFFFF"));
    paint.setStyle(Paint.Style.FILL);
  }

  /**
   * Returns the view height plus both offsets. With a height of 900 and both offsets 0, the
   * horizontal lines land at 300 and 600.
   */
  private final int getExpectHeight() {
    return this.getHeight() + this.offsetTop + this.offsetBottom;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawLine(0, getExpectHeight() * 1F / 3, this.getWidth(), getExpectHeight() * 1F / 3, paint);
    canvas.drawLine(0, getExpectHeight() * 2F / 3, this.getWidth(), getExpectHeight() * 2F / 3, paint);
    canvas.drawLine(this.getWidth() * 1F / 3, 0, this.getWidth() * 1F / 3, this.getHeight(), paint);
    canvas.drawLine(this.getWidth() * 2F / 3, 0, this.getWidth() * 2F / 3, this.getHeight(), paint);
  }

}
