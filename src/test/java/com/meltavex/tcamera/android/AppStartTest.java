/*
 * Runs the app's start under Robolectric the way a launcher would. The manifest's launcher intent
 * starts the splash, the main looper is advanced past the splash delay, and the activity it starts
 * is built and checked. Before each test, phone() sets up storage and two cameras, and the
 * preference store is pointed at the StubLogin server's API URL. Each test saves a PNG screenshot
 * and prints the visible texts before its main assertion, so that output exists even when the
 * assertion fails.
 */
package com.meltavex.tcamera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.publisher.camera.CameraActivity;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.welcome.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, as the launcher starts it: the manifest's application, an icon launch of the
 * launcher activity, the splash left to run, then the screen it opens, against the server
 * replacement on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppStartTest {

    /**
     * JUnit starts it for each test; its server's API URL feeds the preference store in
     * startServer.
     */
    @Rule
    public final StubLogin stub = new StubLogin();

    /** The phone the app runs on: mounted storage, a back and a front camera. */
    static void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Facing 0 is the back camera and 1 the front, as in Camera.CameraInfo; both report a 90
        // degree sensor orientation.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @Before
    public void startServer() throws Exception {
        phone();
        // The store is a process-wide singleton; each test has a fresh application.
        PreferenceStore.getInstance().init(RuntimeEnvironment.getApplication());
        // Pointing the API address at the stub keeps the app's calls on 127.0.0.1.
        PreferenceStore.getInstance().setIp(stub.server.getApiUrl());
    }

    /** Starts the launcher activity from an icon tap and returns it. */
    private Activity launchFromIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TCameraApplication);
        // Resolving the launcher from the manifest, rather than naming WelcomeActivity, checks
        // that the manifest routes the icon there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start, post-create, resume and visible, as a
        // real launch does.
        return (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
    }

    /** Lets the splash run past its delay and opens the activity it starts. */
    private Activity followSplash(Activity splash) throws Exception {
        // Runs main-thread work posted up to 2 seconds ahead on Robolectric's clock, which must
        // cover the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        // A splash that starts the next screen but stays open fails here.
        assertTrue("the splash stays open", splash.isFinishing());
        Class<?> cls = Class.forName(next.getComponent().getClassName());
        Activity reached = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
        // One more second lets the reached screen run its own posted startup work before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return reached;
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden or gone view is skipped with all its children, so texts inside hidden groups
        // are left out; the rest are collected depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out with a non-zero size; NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written under target, relative to the working directory; the quality value has no effect
        // on PNG.
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    private static void report(Activity activity, File shot) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Reached activity: " + activity.getClass().getName());
        System.out.println("Texts on screen: " + texts);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    @Test
    public void iconLaunchReachesHomepage() throws Exception {
        // A launch after the first one: the guide video has been seen.
        PreferenceStore.getInstance().setVideoGuideShown(false);
        Activity splash = launchFromIcon();
        assertTrue(splash instanceof WelcomeActivity);
        Activity reached = followSplash(splash);
        File shot = screenshot(reached, "start-screenshot.png");
        report(reached, shot);
        assertTrue(reached.getClass().getName(), reached instanceof HomepageActivity);
        List<String> texts = new ArrayList<String>();
        collectTexts(reached.getWindow().getDecorView(), texts);
        // The home screen is recognised by the camera entry's label, looked up from the app's
        // resources rather than written out.
        assertTrue(texts.toString(), texts.contains(reached.getString(R.string.core_home_camera)));
    }

    @Test
    public void iconLaunchWithOpenCameraSettingReachesCamera() throws Exception {
        PreferenceStore.getInstance().setVideoGuideShown(false);
        // The test expects this setting to send the splash straight to CameraActivity.
        PreferenceStore.getInstance().setDefaultOpenCamera(true);
        Activity reached = followSplash(launchFromIcon());
        report(reached, screenshot(reached, "start-camera-screenshot.png"));
        assertTrue(reached.getClass().getName(), reached instanceof CameraActivity);
    }
}
