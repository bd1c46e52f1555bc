/*
 * Opens the stamp mall with from_code 2 under the StubLogin rule. It checks what the mall builds
 * from the server's replies, or from replies cached in StampJsonDao. start waits until the
 * activity's fragments array is set, which every test reads first. The cases are: categories and
 * banners shown and cached; a category page that lists its group and opens it on a tap; a hot
 * stamp tapped, confirmed in a PhotoDialog, downloaded and returned as "stamp"; and, with the
 * server stopped, tabs built from categories seeded into the cache.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.StubLogin;
import com.meltavex.tcamera.android.dao.StampJsonDao;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.publisher.photo.PhotoDialog;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stamp mall as the editor opens it (from_code 2): banners and category tabs from the
 * stand-in server, or from the cached replies while the server is away.
 */
@RunWith(RobolectricTestRunner.class)
public class StampLibActivityTest {

    @Rule
    public final StubLogin stub = new StubLogin();

    /**
     * A non-null fragments array is the signal that the categories have become pager pages.
     */
    private static StampLibActivity start() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("from_code", 2);
        final StampLibActivity activity =
                Robolectric.buildActivity(StampLibActivity.class, intent).setup().get();
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.fragments != null;
            }
        });
        return activity;
    }

    @Test
    public void theServersBannersAndCategoriesAreShownAndCached() throws Exception {
        final StampLibActivity activity = start();
        final StampJsonDao cache = new StampJsonDao();
        // The category reply is cached under "type_stamp_lib_category" some time after it arrives.
        // Polling until it is non-null also makes sure the screen has been filled in.
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getPhotoChartList(activity, "type_stamp_lib_category") != null;
            }
        });

        // Two categories give two adapter entries and two pages, and the pager opens on item 1
        // rather than item 0.
        assertEquals(2, activity.categoryAdapter.getCount());
        assertEquals(2, activity.fragments.length);
        assertTrue(activity.fragments[0] instanceof StampCategoryFragment);
        assertEquals(1, activity.stampPager.getCurrentItem());
        assertEquals(3, activity.banners.size());
        assertTrue(((Stamp) activity.banners.get(0)).fileMd5.endsWith("/files/stickers/1001.png"));
        // One indicator point per banner: three banners, three child views.
        assertEquals(3, activity.bannerPoints.getChildCount());
        // The banner cache stores the reply text, so the sticker file name appears in it.
        assertTrue(cache.getPhotoChartList(activity, "type_stamp_lib_banner").contains("1001.png"));
    }

    @Test
    public void aCategoryPageListsItsGroupsAndATapOpensTheGroup() throws Exception {
        final StampLibActivity activity = start();
        // Page 1 is expected to be a StampCategoryFragment. Its groups list and listView fill in
        // asynchronously.
        final StampCategoryFragment page = (StampCategoryFragment) activity.fragments[1];
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.groups.size() == 1 && page.listView != null;
            }
        });
        assertEquals("Party", ((StampGroupInfo) page.groups.get(0)).groupName);
        assertEquals(1, page.groupAdapter.getCount());

        // Sleeps 600 ms before the tap, the same pause PhotoPickerLauncherTest takes before each
        // pick.
        Thread.sleep(600);
        // Position 1 is tapped while groups holds one entry. The expected outcome is the "Party"
        // group sheet in fragmentContainer.
        page.listView.getRefreshableView().performItemClick(null, 1, 0);
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StampGroupFragment sheet = (StampGroupFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fragmentContainer);
                return sheet != null && sheet.titleText != null
                        && "Party".equals(sheet.titleText.getText().toString());
            }
        });
    }

    @Test
    public void aHotStampIsDownloadedAndHandedBackToTheEditor() throws Exception {
        // A cached category list with only "Hot", id 0, is seeded before start. The cast of page 0
        // to StampFragmentFactory below relies on that.
        new StampJsonDao().insert(RuntimeEnvironment.getApplication(), "type_stamp_lib_category",
                "{\"count\":1,\"chart_categoryInfo_list\":[{\"id\":0,\"category_name\":\"Hot\"}]}");
        final StampLibActivity activity = start();
        final StampFragmentFactory page = (StampFragmentFactory) activity.fragments[0];
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.stamps.size() > 0 && page.pullToRefreshGrid != null;
            }
        });
        Stamp first = (Stamp) page.stamps.get(0);

        // Position 0 is the first stamp, recorded above so it can be compared with the returned
        // one.
        page.pullToRefreshGrid.getRefreshableView().performItemClick(null, 0, 0);
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PhotoDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The dialog's right button is clicked, and the activity is then awaited until it is
        // finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        StampGroupFragmentTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Stamp chosen = shadowOf(activity).getResultIntent().getParcelableExtra("stamp");
        assertEquals(first.stampId, chosen.stampId);
        // StampDao has a local path recorded for the chosen stamp id, and the file there is
        // non-empty.
        assertTrue(new File(new StampDao().getLocalPath(activity, chosen.stampId)).length() > 0);
    }

    @Test
    public void cachedCategoriesAreShownWhileTheServerIsAway() throws Exception {
        // The server is stopped before the cache is seeded and the activity started, so only the
        // cached reply can supply categories.
        stub.server.stop();
        new StampJsonDao().insert(RuntimeEnvironment.getApplication(), "type_stamp_lib_category",
                "{\"count\":2,\"chart_categoryInfo_list\":[{\"id\":0,\"category_name\":\"Hot\"},"
                        + "{\"id\":9,\"category_name\":\"Cute\"}]}");
        StampLibActivity activity = start();

        assertEquals(2, activity.categoryAdapter.getCount());
        // The seeded category with id 0 becomes a StampFragmentFactory page and the one with id 9
        // a StampCategoryFragment. The pager still opens on item 1.
        assertTrue(activity.fragments[0] instanceof StampFragmentFactory);
        assertTrue(activity.fragments[1] instanceof StampCategoryFragment);
        assertEquals(1, activity.stampPager.getCurrentItem());
    }
}
