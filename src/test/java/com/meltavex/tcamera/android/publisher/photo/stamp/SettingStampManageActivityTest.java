/*
 * Seeds StampDao with stamps "51" and "52", each pointing at a real empty file in the temporary
 * folder. It opens the saved-stamps screen and waits for the static fragment's adapter to show
 * both. A click on titleBarRight turns on the delete-edit preference and shows deleteText. Marking
 * "52", tapping delete and confirming the dialog should leave only "51" in the database and in the
 * fragment, and turn edit mode off again. All waits use StampGroupFragmentTest.waitFor.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.setting.PreferenceStore;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The saved-stamps screen as the settings open it: edit mode, marking a stamp and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingStampManageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMarkedStampIsDeletedAfterConfirming() throws Exception {
        final StampDao dao = new StampDao();
        // folder.newFile creates an empty file, so each localPath names a file that exists.
        for (String id : new String[]{"51", "52"}) {
            Stamp stamp = new Stamp();
            stamp.stampId = id;
            stamp.localPath = folder.newFile(id + ".png").getAbsolutePath();
            dao.insert(RuntimeEnvironment.getApplication(), stamp);
        }
        final SettingStampManageActivity activity =
                Robolectric.buildActivity(SettingStampManageActivity.class).setup().get();
        // The list loads asynchronously, so the test polls until the adapter holds both seeded
        // stamps.
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.staticFragment.staticAdapter.getCount() == 2;
            }
        });

        activity.titleBarRight.performClick();
        assertTrue(PreferenceStore.getInstance().isEditDeleteStamps());
        assertEquals(View.VISIBLE, activity.deleteText.getVisibility());

        GridView grid = ((PullToRefreshGridView) activity.staticFragment.getView()
                .findViewById(R.id.static_stamp_gridview)).getRefreshableView();
        // The load order of the two stamps is not fixed, so the test looks up where "52" sits: 0
        // if it is first, otherwise 1.
        int position = "52".equals(activity.staticFragment.stamps.get(0).stampId) ? 0 : 1;
        // A null view and id 0 are enough, since performItemClick only calls the grid's item-click
        // listener.
        grid.performItemClick(null, position, 0);
        activity.deleteText.performClick();
        // The delete click is expected to have shown a confirmation dialog. Its OK button confirms
        // the deletion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.renren_dialog_ok_btn).performClick();

        // The deletion finishes asynchronously, so the test polls the DAO until one stamp remains.
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.getAllStamps(activity).size() == 1;
            }
        });
        assertEquals("51", dao.getAllStamps(activity).get(0).stampId);
        assertEquals(1, activity.staticFragment.stamps.size());
        // After a delete, edit mode is off and deleteText is GONE.
        assertFalse(PreferenceStore.getInstance().isEditDeleteStamps());
        assertEquals(View.GONE, activity.deleteText.getVisibility());
    }
}
