/*
 * Reports soft keyboard show and hide by watching this layout's height on each size change,
 * calling every registered IndexCallback with 100 when the keyboard is shown or 101 when it is
 * hidden. Nothing is reported while no listener is registered.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This layout monitors changes in its size to detect keyboard
 * visibility.
 */
public class InputFrameLayout extends FrameLayout {

	/**
	 * Listeners in registration order; duplicates are kept and each copy receives the call.
	 */
	private ArrayList keyboardListeners;
	/**
	 * Height lost the last time the keyboard was shown; it is not reset when the keyboard hides.
	 */
	public int keyboardHeight;
	
	public InputFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		keyboardListeners = new ArrayList();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Listen to any changes in the view size and notify listeners when
	 * the keyboard is shown or hidden.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (keyboardListeners != null && keyboardListeners.size() != 0) {
			
			// Height changes of up to 80 dp in either direction are ignored, so small resizes
			// don't count as keyboard events. Example: with a threshold of 240 px, shrinking from
			// 1800 to 1000 px stores 800 as keyboardHeight and sends 100.
			int threshold = AppUtils.dpToPx(80);
			if (threshold < oldh - h) {
				keyboardHeight = oldh - h;
				Iterator it = keyboardListeners.iterator();
				while (it.hasNext()) {
					IndexCallback backable = (IndexCallback) it.next();
					// keyboard shown
					backable.onSelected(100);
				}
			} else if (h - oldh > threshold) {
				Iterator it = keyboardListeners.iterator();
				while (it.hasNext()) {
					IndexCallback backable = (IndexCallback) it.next();
					// keyboard hidden
					backable.onSelected(101);
				}
			}
		}
	}

	/**
	 * Listeners are only added, never removed, by this class, so each one is called on every later
	 * keyboard change.
	 */
	public void setOnKeyboardChangeListener(IndexCallback keyboard) {
		keyboardListeners.add(keyboard);
	}

}
