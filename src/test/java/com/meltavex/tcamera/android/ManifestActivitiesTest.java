/*
 * Runs one test case per activity declared in the app manifest and checks that each opens with the
 * intent the app's own launcher builds for it. The TerminalActivity entry is split into one case
 * per fragment in TERMINAL_FRAGMENTS. Before each case, setUp points the preference store at the
 * stub server from the StubLogin rule and builds HomepageActivity, which then serves as the
 * launching context. launcherIntent picks a branch by the activity's simple name: either it calls
 * the app's launcher and catches the started intent from the shadow, or it builds the intent by
 * hand with the extras that launcher would add. opens checks that the intent names the manifest
 * class, builds the activity with it and lets pending work settle.
 */
package com.meltavex.tcamera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.achievement.CardAchievementFragment;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.login.ForgetPasswordFragment;
import com.meltavex.tcamera.android.login.LoginFragment;
import com.meltavex.tcamera.android.login.RegisterFragment;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.profile.ProfileMainFragment;
import com.meltavex.tcamera.android.publisher.ResultPhotoActivity;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.setting.FeedbackFragment;
import com.meltavex.tcamera.android.setting.IpSettingsFragment;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.setting.PushConfigFragment;
import com.meltavex.tcamera.android.setting.SettingFragment;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.ShareResponseActivity;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.effect.CropImageActivity;
import com.meltavex.tcamera.android.ui.gallery.FeedGalleryActivity;
import com.meltavex.tcamera.android.ui.gallery.GalleryState;
import com.meltavex.tcamera.android.ui.video.SingleVideoView;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.webview.CommonWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every activity of the manifest opens with the extras its launcher in the app gives. The
 * activities hosting fragments open once per fragment launched into them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManifestActivitiesTest {

    /**
     * Fragments opened inside TerminalActivity, each becoming its own case; every name here needs
     * a branch in terminalIntent, because any name that is not matched there ends up opening
     * PushConfigFragment.
     */
    private static final String[] TERMINAL_FRAGMENTS = {"ProfileMainFragment", "CardAchievementFragment",
            "SettingFragment", "FeedbackFragment", "IpSettingsFragment", "PushConfigFragment", "LoginFragment",
            "RegisterFragment", "ForgetPasswordFragment"};

    /**
     * The "{0}" name shows each case by its parameter, for example
     * "com.meltavex.tcamera.android.base.activity.TerminalActivity:LoginFragment".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws Exception {
        // The manifest is read by a path relative to the working directory, so tests must run from
        // the module directory. The default factory is not namespace aware, so getAttribute below
        // matches the literal qualified name "android:name".
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        List<Object[]> out = new ArrayList<Object[]>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Class.forName in opens needs the fully qualified name here; a relative name such as
            // ".Foo" would not load.
            String name = ((Element) nodes.item(i)).getAttribute("android:name");
            // Only a class named TerminalActivity expands, giving nine cases, one per entry of
            // TERMINAL_FRAGMENTS.
            if (name.endsWith(".TerminalActivity")) {
                for (String fragment : TERMINAL_FRAGMENTS) {
                    // Joined with ':' so the constructor can split the parameter again; activity
                    // class names contain no colon.
                    out.add(new Object[] {name + ":" + fragment});
                }
            } else {
                out.add(new Object[] {name});
            }
        }
        // Each element is a one-element array, the single argument of the constructor.
        return out;
    }

    private final String activityName;
    /**
     * Null for every case except the TerminalActivity ones.
     */
    private final String fragmentName;
    /**
     * The rule is built together with each test instance, so the stub server is already running
     * and ApiClient already points at it when setUp reads its address; the rule stops the server
     * after the test.
     */
    @Rule
    public final StubLogin stub = new StubLogin();
    /**
     * Built in setUp; it is the context that launchers start from and the screen whose icons get
     * clicked.
     */
    private HomepageActivity home;

    /**
     * "a.b.FooActivity" gives activityName "a.b.FooActivity" and no fragment;
     * "a.b.TerminalActivity:LoginFragment" splits into the activity name and "LoginFragment".
     */
    public ManifestActivitiesTest(String param) {
        String[] parts = param.split(":");
        activityName = parts[0];
        fragmentName = parts.length > 1 ? parts[1] : null;
    }

    @Before
    public void setUp() throws Exception {
        AppStartTest.phone();
        PreferenceStore.getInstance().init(RuntimeEnvironment.getApplication());
        // This must come after init; it sends the home screen's requests to the stub API address.
        PreferenceStore.getInstance().setIp(stub.server.getApiUrl());
        home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // Lets the replies to the requests made at home screen start be handled before any
        // launcher runs.
        settle();
    }

    /** Lets background requests answer and runs what they post to the main thread. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 50 ms of real sleep, so worker threads can reach the stub and post their
        // results, followed by 200 ms of looper time that runs posted and delayed tasks: about
        // half a second of real time and two seconds of simulated time in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static String photoFile() throws Exception {
        // Every call writes the same cache path, so a later call overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A 64x48 solid colour bitmap saved as JPEG at quality 90 gives the editors, croppers and
        // galleries a real image to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static ArrayList<PhotoInfoModel> photos() throws Exception {
        ArrayList<PhotoInfoModel> list = new ArrayList<PhotoInfoModel>();
        // A single photo with id "1", so index 0 used by editorIntent and
        // ResultPhotoActivity.start points at it.
        list.add(new PhotoInfoModel("1", photoFile()));
        return list;
    }

    /** What the app's own launcher of the activity starts, caught from the launching context. */
    private Intent started(Activity from) {
        // The activity's shadow is checked first and the application's second, because launchers
        // may start from either context and each shadow records its own starts;
        // getNextStartedActivity also removes the intent it returns.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Fails the case when neither context recorded a start.
        assertNotNull("the launcher started nothing", intent);
        return intent;
    }

    /** The photo editors get the photos and the index of the one being edited. */
    private Intent editorIntent(String cls) throws Exception {
        // Built by hand, with the photo list and index 0 under the keys these editors read.
        Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls);
        i.putParcelableArrayListExtra("photo_info_list", photos());
        i.putExtra("index", 0);
        return i;
    }

    private Intent terminalIntent() {
        // Profile is reached by clicking the home screen's profile icon instead of a static
        // launcher.
        if (fragmentName.equals("ProfileMainFragment")) {
            home.findViewById(R.id.profile_iv).performClick();
            return started(home);
        }
        if (fragmentName.equals("LoginFragment")) {
            LoginFragment.startLogin(home, 1);
        } else if (fragmentName.equals("RegisterFragment")) {
            RegisterFragment.startRegister(home);
        } else if (fragmentName.equals("ForgetPasswordFragment")) {
            ForgetPasswordFragment.startForgetPassword(home);
        } else {
            // Maps the remaining names to fragment classes; any name not matched here falls to
            // PushConfigFragment, so this chain and TERMINAL_FRAGMENTS must change together.
            Class<?> fragment = fragmentName.equals("CardAchievementFragment") ? CardAchievementFragment.class
                    : fragmentName.equals("SettingFragment") ? SettingFragment.class
                    : fragmentName.equals("FeedbackFragment") ? FeedbackFragment.class
                    : fragmentName.equals("IpSettingsFragment") ? IpSettingsFragment.class
                    : PushConfigFragment.class;
            TerminalActivity.launchFragment(home, fragment, null);
        }
        return started(home);
    }

    private Intent launcherIntent() throws Exception {
        // "a.b.WelcomeActivity" gives "WelcomeActivity"; with no dot, lastIndexOf returns -1 and
        // substring(0) keeps the whole name.
        String simple = activityName.substring(activityName.lastIndexOf('.') + 1);
        // Pages and images are served from the stub's upload host, so the activities that load
        // them reach the stub server.
        String page = stub.server.getUploadUrl() + "/files/web/activity.html";
        String image = stub.server.getUploadUrl() + "/files/discover/1.png";
        // Branches that build the intent themselves return it at once; branches that call a
        // launcher fall through to started(home) at the end.
        if (simple.equals("WelcomeActivity")) {
            Intent it = new Intent(home, Class.forName(activityName));
            Bundle bundle = new Bundle();
            bundle.putInt("open_type", 1);
            return it.putExtras(bundle);
        } else if (simple.equals("HomepageActivity")) {
            HomepageActivity.start(home);
        } else if (simple.equals("TerminalActivity")) {
            return terminalIntent();
        } else if (simple.equals("CameraActivity")) {
            home.findViewById(R.id.camera_iv).performClick();
        } else if (simple.equals("DiscoverViewPagerActivity")) {
            home.findViewById(R.id.discovery_iv).performClick();
        } else if (simple.equals("GalleryActivity")) {
            // The photo picker is opened through home.startFragment with the picker's default
            // flags.
            home.startFragment(PhotoPickerLauncher.getDefaultFlags(), null, 0);
        } else if (simple.equals("FeedGalleryActivity")) {
            // A gallery state holding one path to the generated photo, opened at position 0.
            GalleryState state = new GalleryState();
            state.paths.add(photoFile());
            FeedGalleryActivity.openGallery(home, state, 0);
        } else if (simple.equals("CropImageActivity")) {
            CropImageActivity.start(home, Uri.fromFile(new File(photoFile())), false, true, 105);
        } else if (simple.equals("SingleVideoView")) {
            SingleVideoView.start5(home, 1L, 1L, image);
        } else if (simple.equals("PhotoEditActivity")) {
            // The full editor gets the photo list and index, the gallery bundle built with the
            // picker's default flags, and the app's common extras.
            Intent it = editorIntent(activityName);
            it.putExtras(PhotoPickerLauncher.buildGalleryBundle(30, PhotoPickerLauncher.getDefaultFlags()));
            AppUtils.putCommonExtras(it);
            return it;
        } else if (simple.equals("PhotoBeautyActivity") || simple.equals("PhotoSmearActivity")
                || simple.equals("PhotoToolsActivity")) {
            return editorIntent(activityName);
        } else if (simple.equals("StampLibActivity")) {
            return new Intent().setClassName(home, activityName).putExtra("from_code", 2);
        } else if (simple.equals("SettingStampManageActivity") || simple.equals("WXEntryActivity")) {
            // These two activities are started with no extras.
            return new Intent().setClassName(home, activityName);
        } else if (simple.equals("ResultPhotoActivity")) {
            ResultPhotoActivity.start(home, photos(), 0, null, 10013);
        } else if (simple.equals("PhotoVideoResultActivity")) {
            // The video and voice paths point into the cache directory under TCamera; nothing in
            // this test creates those files.
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            Bundle bundle = new Bundle();
            bundle.putString("mPhotoVideoPath", dir + "/TCamera/output.mp4");
            bundle.putString("mVoicePath", dir + "/TCamera/output.wav");
            bundle.putLong("duration", 2000L);
            // Filter mode, sticker type and mirroring are read from StickerFilter's current state
            // and passed on as strings and a boolean.
            bundle.putString("mType", StickerFilter.getFilterMode().toString());
            bundle.putString("sticker", StickerFilter.getStickerType().toString());
            bundle.putBoolean("flip", StickerFilter.isMirrored());
            bundle.putParcelableArrayList("faceInfo", new ArrayList<android.os.Parcelable>());
            return new Intent().setClassName(home, activityName).putExtras(bundle);
        } else if (simple.equals("CommonWebViewActivity")) {
            CommonWebViewActivity.start(home, "page", page, false);
        } else if (simple.equals("WebViewActivity")) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "page");
            bundle.putString("url", page);
            bundle.putBoolean("is_back_to_home", false);
            // WebViewActivity gets the same title, page URL and back-to-home flag that
            // CommonWebViewActivity.start is given above, but as a hand-built bundle.
            return new Intent().setClassName(home, activityName).putExtras(bundle);
        } else if (simple.equals("ThirdShareActivity")) {
            ThirdShareActivity.startShareActivity(home, 4, 3, false, image, "card", "", "card", 2, "");
        } else if (simple.equals("ShareResponseActivity")) {
            ShareResponseActivity.startShare(home, image, "card", "card");
        } else {
            // An activity added to the manifest fails here until it gets a branch of its own.
            throw new AssertionError("no launcher known for " + activityName);
        }
        // Every launcher branch ends here and catches what that launcher started.
        return started(home);
    }

    @Test
    public void opens() throws Exception {
        Intent intent = launcherIntent();
        // Catches a launcher that starts some class other than the one this case is for.
        assertEquals(activityName, intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(activityName).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume; any exception thrown there
        // fails the case.
        Robolectric.buildActivity(cls, intent).setup();
        // Lets the requests the new activity sent complete, and their callbacks run, inside this
        // test.
        settle();
    }
}
