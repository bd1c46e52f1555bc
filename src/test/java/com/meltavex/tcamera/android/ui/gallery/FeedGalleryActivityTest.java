/*
 * Checks the full-screen feed photo browser that a host opens through
 * FeedGalleryActivity.openGallery. The helper builds a three-photo state, captures the intent the
 * host starts and builds the browser from it. The tests read the "n/total" index label and the
 * caption, then replay synthetic touch sequences to see which gestures turn the page and which
 * close the browser.
 */
package com.meltavex.tcamera.android.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedGalleryActivityTest {

	public static class Host extends BaseFragmentActivity {
	}

	/**
	 * Photo 1 gets an empty caption and the others get "caption i", so opening position 1 tests
	 * the hidden-caption case.
	 */
	private FeedGalleryActivity open(int position) {
		GalleryState state = new GalleryState();
		for (int i = 0; i < 3; i++) {
			state.paths.add("file:///sdcard/photo" + i + ".jpg");
			state.ids.add((long) i);
			state.captions.add(i == 1 ? "" : "caption " + i);
		}
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FeedGalleryActivity.openGallery(host, state, position);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(FeedGalleryActivity.class, intent).setup().get();
	}

	private static String index(FeedGalleryActivity activity) {
		return ((TextView) activity.findViewById(R.id.feed_gallery_index)).getText().toString();
	}

	/** Moves one finger from x0 to x1 over the given time, in steps. */
	private static void swipe(FeedGalleryActivity activity, float x0, float x1, long millis) {
		// All events share the down time t, and event times advance in five equal steps, so millis
		// sets the gesture's speed: 200 px over 40 ms is quick, while the same distance over 20000
		// ms is a slow drag.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 5, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, 200, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, 200, 0));
		// Runs the work the gesture posted to the main looper, such as a page change or a finish,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsThePhotoTappedWithItsPlaceAndCaption() {
		FeedGalleryActivity activity = open(0);
		assertEquals("1/3", index(activity));
		TextView caption = (TextView) activity.findViewById(R.id.feed_gallery_caption);
		assertEquals("caption 0", caption.getText().toString());
		assertEquals(View.VISIBLE, caption.getVisibility());

		FeedGalleryActivity second = open(1);
		assertEquals("2/3", index(second));
		assertEquals(View.GONE, second.findViewById(R.id.feed_gallery_caption).getVisibility());
	}

	@Test
	public void flingsAndLongDragsTurnThePageWithinTheList() {
		FeedGalleryActivity activity = open(1);
		// A quick right-to-left swipe moves one page forward, and on the last page the same swipe
		// leaves the index at 3/3.
		swipe(activity, 300, 100, 40);
		assertEquals("3/3", index(activity));
		swipe(activity, 300, 100, 40);
		assertEquals("3/3", index(activity));
		int width = activity.findViewById(R.id.feed_gallery_image).getWidth();
		assertTrue(width > 0);
		// A slow drag to the right over half the view width goes back a page, a tenth of the width
		// does not, and neither one closes the browser.
		swipe(activity, 10, 10 + width / 2f, 20000);
		assertEquals("2/3", index(activity));
		swipe(activity, 10, 10 + width / 10f, 20000);
		assertEquals("2/3", index(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTapClosesTheBrowser() {
		FeedGalleryActivity activity = open(2);
		// A down and an up at the same x with no movement count as a tap.
		swipe(activity, 100, 100, 50);
		assertTrue(activity.isFinishing());
	}
}
