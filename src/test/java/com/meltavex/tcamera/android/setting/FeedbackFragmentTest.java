/*
 * Opens FeedbackFragment in a TerminalActivity behind the StubLogin rule and submits texts of
 * different lengths. A text outside 10 to 200 characters leaves the screen open and shows no
 * toast. An accepted text finishes the activity at once, and the send then completes in the
 * background, so the test waits for its toast.
 */
package com.meltavex.tcamera.android.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

	@Rule
	public final StubLogin stub = new StubLogin();

	@Test
	public void onlyTenToTwoHundredCharactersAreSent() throws Exception {
		TerminalActivity activity = StubLogin.openTerminal(FeedbackFragment.class, null);
		EditText input = (EditText) activity.findViewById(R.id.feedback_text);

		// "too short" has 9 characters, one below the minimum. The 201 x's built next are one
		// above the maximum.
		input.setText("too short");
		activity.findViewById(R.id.feedback_submit).performClick();
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 201; i++) {
			tooLong.append('x');
		}
		input.setText(tooLong);
		activity.findViewById(R.id.feedback_submit).performClick();
		// Neither rejected text closes the screen or shows any toast.
		assertFalse(activity.isFinishing());
		assertNull(ShadowToast.getLatestToast());

		// This text has 31 characters, inside the accepted range.
		input.setText("The stickers are lovely, thanks");
		activity.findViewById(R.id.feedback_submit).performClick();
		assertTrue(activity.isFinishing());
		// Polls until the latest toast matches the expected text exactly, because the toast
		// appears only after the background request returns.
		StubLogin.await(new Callable<Boolean>() {
			public Boolean call() {
				return "感谢您的反馈，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
