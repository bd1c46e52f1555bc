/*
 * Exercises HListView inside a 200 by 60 frame, fed by an adapter of 20 TextViews that are each 50
 * px wide. Gestures are built as MotionEvent sequences and dispatched straight to the list. Layout
 * passes and delayed callbacks run only when relayout() or idleFor advances the main looper. The
 * assertions read each child's text and left edge to check layout, scrolling, view reuse,
 * selection offsets, taps and long presses.
 */
package com.meltavex.tcamera.android.publisher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * The horizontal strip that the camera and the photo editor show their filters and stickers in:
 * 20 items of 50 px in a list 200 px wide.
 */
@RunWith(RobolectricTestRunner.class)
public class HListViewTest {

	/**
	 * clicks and longClicks record the adapter positions that the listeners receive.
	 */
	private HListView list;
	private final List<Integer> clicks = new ArrayList<Integer>();
	private final List<Integer> longClicks = new ArrayList<Integer>();
	/**
	 * Counts only views the adapter had to create because no recycled view was handed back.
	 */
	private int created;

	@Before
	public void setUp() {
		// The activity is fully set up so the list is attached to a window and can be measured.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new HListView(activity, null);
		FrameLayout frame = new FrameLayout(activity);
		// At 200 px wide the list holds exactly four 50 px items when it is not scrolled.
		frame.addView(list, new FrameLayout.LayoutParams(200, 60));
		activity.setContentView(frame);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 20;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					// This runs only when convertView is null, so created shows how often reuse
					// did not supply a view.
					created++;
					view = new TextView(parent.getContext());
					view.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				view.setText("item " + position);
				return view;
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterListView parent, View view, int position, long id) {
				clicks.add(position);
			}
		});
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterListView parent, View view, int position, long id) {
				longClicks.add(position);
				// Returning true consumes the long press, so the press that follows reports no
				// ordinary click.
				return true;
			}
		});
		relayout();
	}

	private void relayout() {
		// Runs the pending layout passes and posted tasks. Without this, setAdapter and
		// setSelectionFromLeft leave no children to read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends DOWN at fromX, ten evenly spaced MOVE events, then UP at toX, all at y=30, with event
	 * times spread over millis. For example, drag(190, 10, 5000) moves 18 px every 500 ms. When
	 * fromX equals toX the sequence is a tap.
	 */
	private void drag(float fromX, float toX, long millis) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 30, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 30, 0));
	}

	/**
	 * Renders each child as "text@left", separated by spaces, such as "item 0@0 item 1@50".
	 */
	private String shown() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			text.append(((TextView) child).getText()).append('@').append(child.getLeft()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void laysItemsOutLeftToRightAndReportsTaps() {
		// Four items fill the 200 px exactly, starting at 0.
		assertEquals("item 0@0 item 1@50 item 2@100 item 3@150", shown());
		// A tap at x=75 falls inside item 1, which spans 50 to 100.
		drag(75, 75, 50);
		assertEquals("[1]", clicks.toString());
	}

	@Test
	public void draggingScrollsAndReusesTheItemsThatLeave() {
		// A drag of 180 px to the left moves 3.6 items past the left edge, so item 3 becomes the
		// first visible item. A drag is not a click, and at most 7 views may be created because
		// the rest are reused.
		drag(190, 10, 5000);
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals("[]", clicks.toString());
		assertTrue(String.valueOf(created), created <= 7);
		// Dragging the same 180 px back to the right returns item 0 to x=0.
		drag(10, 190, 5000);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(0, list.getChildAt(0).getLeft());
		// A tap at x=10 now lands on item 0.
		drag(10, 10, 50);
		assertEquals("[0]", clicks.toString());
	}

	@Test
	public void aSelectionOffsetAsWideAsTheListFillsFromTheRight() {
		// An offset of 200 puts item 10's left edge at the list's right edge, so item 10 is off
		// screen. The list fills leftward from it, with item 9 at 150 down to item 6 at 0.
		list.setSelectionFromLeft(10, 200);
		relayout();
		assertEquals("item 6@0 item 7@50 item 8@100 item 9@150", shown());
	}

	@Test
	public void selectionAndLongPress() {
		// An offset of 20 puts item 10 at 20. Item 9 is partly visible at -30, and item 13 at 170
		// is cut off on the right.
		list.setSelectionFromLeft(10, 20);
		relayout();
		assertEquals("item 9@-30 item 10@20 item 11@70 item 12@120 item 13@170", shown());

		long t = SystemClock.uptimeMillis();
		// x=30 falls inside item 10, which spans 20 to 70. Advancing the looper by one second
		// while the finger stays down lets the long press fire before UP.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 30, 30, 0));
		assertEquals("[10]", longClicks.toString());
		assertEquals("[]", clicks.toString());
	}
}
