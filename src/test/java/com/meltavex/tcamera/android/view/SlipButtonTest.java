/*
 * Checks that SlipButton reports each switch change to its listener, using synthetic touches
 * across its measured width.
 */
package com.meltavex.tcamera.android.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {

	/**
	 * A move is sent only when the finger travels, so equal x values give a plain tap of down then
	 * up.
	 */
	private static void touch(SlipButton button, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 1, 0));
		if (fromX != toX) {
			button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 1, 0));
		}
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 1, 0));
	}

	@Test
	public void tapsToggleAndDragsSetTheSwitchAsSettingsSeeIt() {
		SlipButton button = new SlipButton(RuntimeEnvironment.getApplication());
		final List<Boolean> changes = new ArrayList<Boolean>();
		button.setOnSwitchChangeListener(new OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(View view, boolean checked) {
				changes.add(checked);
			}
		});
		button.setStatus(false);
		// Unspecified measure specs let the button take its own size, so the drags below run from
		// its left edge to its right.
		button.measure(0, 0);
		int width = button.getMeasuredWidth();
		// Starting from off, two taps give true and then false, a drag to the right edge gives
		// true, and a drag back to the left gives false.
		touch(button, 1, 1);
		touch(button, 1, 1);
		touch(button, 1, width - 1);
		touch(button, width - 1, 1);
		assertEquals("[true, false, true, false]", changes.toString());
	}
}
