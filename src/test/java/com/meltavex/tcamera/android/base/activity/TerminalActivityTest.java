/*
 * Checks TerminalActivity with PageFragment, a minimal fragment that shows its "title" argument
 * and counts back presses. The tests cover three cases: showing the named fragment with its
 * arguments and host, finishing when the fragment name is missing or names no class, and passing
 * back presses to the fragment before the activity handles them. No StubLogin rule is used, so no
 * stub server runs here.
 */
package com.meltavex.tcamera.android.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

	/**
	 * Public and static so the activity can create it from its class name.
	 */
	public static class PageFragment extends BaseFragment {
		/**
		 * Static so the test can set the answer before a press arrives; onBackPressed returns it.
		 */
		static boolean keepBack;
		int backPresses;
		TextView text;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			text = new TextView(getActivity());
			// With null arguments the text is empty instead of failing.
			text.setText(getArguments() == null ? "" : getArguments().getString("title"));
			rootView = text;
			return text;
		}

		@Override
		public boolean onBackPressed() {
			backPresses++;
			// Returning true means the fragment took the press; the test shows the activity then
			// stays open.
			return keepBack;
		}
	}

	/** Launches the fragment as the app's notifications do, and starts the intent sent. */
	private TerminalActivity launch(Bundle args) {
		return StubLogin.openTerminal(PageFragment.class, args);
	}

	@Test
	public void showsTheNamedFragmentWithItsArguments() {
		Bundle args = new Bundle();
		args.putString("title", "hello");
		TerminalActivity activity = launch(args);
		PageFragment fragment = StubLogin.shown(activity);
		assertTrue(fragment.isVisible());
		assertEquals("hello", fragment.text.getText().toString());
		assertSame(activity, fragment.hostActivity);
	}

	@Test
	public void closesWithoutAFragmentName() {
		// This intent has no arg_fragment_class_name extra at all.
		TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)).setup().get();
		assertTrue(activity.isFinishing());
		Intent bad = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class);
		// A name that loads no class also makes the activity finish.
		bad.putExtra("arg_fragment_class_name", "com.meltavex.NoSuchFragment");
		assertTrue(Robolectric.buildActivity(TerminalActivity.class, bad).setup().get().isFinishing());
	}

	@Test
	public void backGoesToTheVisibleFragmentFirst() {
		TerminalActivity activity = launch(null);
		PageFragment fragment = StubLogin.shown(activity);
		PageFragment.keepBack = true;
		// keepBack is true, so the press is counted and the activity stays open.
		activity.onBackPressed();
		assertEquals(1, fragment.backPresses);
		assertFalse(activity.isFinishing());

		PageFragment.keepBack = false;
		// keepBack is false, so the second press is counted and the activity finishes.
		activity.onBackPressed();
		assertEquals(2, fragment.backPresses);
		assertTrue(activity.isFinishing());
	}
}
