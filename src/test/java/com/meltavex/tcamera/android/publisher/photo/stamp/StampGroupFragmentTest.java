/*
 * Loads StampGroupFragment inside StampLibActivity, with the StubLogin rule in place for the
 * replies. waitFor is the polling helper the other stamp tests share. sheet uses it to wait until
 * the fragment in fragmentContainer shows a given title. In the locked case, from_code 3 and group
 * 103 in the intent open the group, and tapping the download area must show a ThirdLoginDialog. In
 * the free case, group 101 is added by hand. The first tap downloads three stamps into StampDao
 * and onto disk and shows useText. The second tap finishes the activity with the group in
 * "group_stamp".
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.ThirdLoginDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The group sheet of the stamp mall against the stand-in server: it loads the group, a locked
 * group asks for login, a free one downloads and is handed back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class StampGroupFragmentTest {

    @Rule
    public final StubLogin stub = new StubLogin();

    /**
     * The condition is called before any idle, so a condition that is already true returns at
     * once. The deadline is only checked while the condition is false, and a timeout fails with
     * "timed out". Exceptions thrown by the condition propagate to the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static StampGroupFragment sheet(final StampLibActivity activity, final String title) throws Exception {
        // A one-element array lets the anonymous Callable hand the fragment it found back to this
        // method.
        final StampGroupFragment[] found = new StampGroupFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = (StampGroupFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fragmentContainer);
                // titleText is checked for null before its text is read, since the fragment can be
                // present before that field is set.
                return found[0] != null && found[0].titleText != null
                        && title.equals(found[0].titleText.getText().toString());
            }
        });
        return found[0];
    }

    @Test
    public void aLockedGroupFromANotificationAsksForLogin() throws Exception {
        Intent intent = new Intent();
        // Group id 103 is put in as a long, alongside from_code 3.
        intent.putExtra("from_code", 3);
        intent.putExtra("value_group_id", 103L);
        StampLibActivity activity = Robolectric.buildActivity(StampLibActivity.class, intent).setup().get();
        StampGroupFragment fragment = sheet(activity, "Party");

        assertEquals("A party sticker, unlocked by logging in", fragment.summaryText.getText().toString());
        assertEquals(3, fragment.stampAdapter.getCount());
        // Locked state: the lock icon is visible, and both the download icon and useText are GONE.
        assertEquals(View.VISIBLE, fragment.lockIcon.getVisibility());
        assertEquals(View.GONE, fragment.downloadStatusIcon.getVisibility());
        assertEquals(View.GONE, fragment.useText.getVisibility());

        // The click is synchronous. The idle afterwards runs anything it posted before the latest
        // dialog is read.
        fragment.getView().findViewById(R.id.down_status_fl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ThirdLoginDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aFreeGroupDownloadsAndIsHandedBackToTheEditor() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("from_code", 2);
        final StampLibActivity activity = Robolectric.buildActivity(StampLibActivity.class, intent).setup().get();
        // With from_code 2 and no group id in the intent, the test adds the sheet itself. Its
        // StampGroupInfo carries group 101, the id the DAO lookups below use.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, StampGroupFragment.newInstance(new StampGroupInfo(101, 1, "", 0, 0)))
                .commit();
        final StampGroupFragment fragment = sheet(activity, "Round friends");
        assertEquals(View.VISIBLE, fragment.downloadStatusIcon.getVisibility());
        assertEquals(View.GONE, fragment.useText.getVisibility());

        fragment.getView().findViewById(R.id.down_status_fl).performClick();
        // The download runs asynchronously. useText becoming visible marks that it has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.useText.getVisibility() == View.VISIBLE;
            }
        });
        // Three stamps are stored for group 101, and the first one's local file is non-empty.
        assertEquals(3, new StampDao().getByGroup(activity, 101).size());
        assertTrue(new File(new StampDao().getByGroup(activity, 101).get(0).localPath).length() > 0);

        // A second click on the same area returns the downloaded group to the caller instead of
        // downloading again.
        fragment.getView().findViewById(R.id.down_status_fl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Stamp> group = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("group_stamp");
        assertEquals(3, group.size());
        assertEquals("1001", group.get(0).stampId);
    }
}
