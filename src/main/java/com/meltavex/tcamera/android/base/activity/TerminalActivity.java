/*
 * A generic host activity that shows a single fragment named in its launching Intent. The static
 * helpers build and start a FragmentLauncher aimed at this class. In onCreate, the base class
 * first builds the status-bar layout; then the fragment class is loaded by reflection, given its
 * arguments and placed into the content container. A missing or unloadable class name finishes the
 * activity. Activity results also go to the Weibo SSO handler before the base class forwards them
 * to any photo launcher.
 */
package com.meltavex.tcamera.android.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;

public class TerminalActivity extends BaseStatusBarActivity {
    public static FragmentLauncher createFragmentLauncher(Context context, Class fragmentClass, Bundle args) {
        return new FragmentLauncher(context, fragmentClass, args, TerminalActivity.class);
    }

    public static void launchFragment(Context context, Class fragmentClass, Bundle args) {
        createFragmentLauncher(context, fragmentClass, args).launch();
    }

    /**
     * This private method does not override the base class's private initStatusBar, so both run:
     * the base one sets up the status bar, and this one creates the fragment.
     */
    private void initStatusBar() {
        Intent intent = getIntent();
        String fragmentClassName = intent.getStringExtra("arg_fragment_class_name");
        if (TextUtils.isEmpty(fragmentClassName)) {
            Log.e("TerminalActivity", "invalid fragment class name");
            finish();
        } else {
            Fragment fragment = null;

            try {
                // newInstance needs an accessible no-argument constructor; otherwise one of the
                // exceptions below finishes the activity.
                fragment = (Fragment) getClassLoader().loadClass(fragmentClassName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                finish();
                return;
            } catch (InstantiationException e) {
                e.printStackTrace();
                finish();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                finish();
                return;
            }

            Bundle fragmentArgs = intent.getBundleExtra("arg_fragment_args");
            if (fragmentArgs != null) {
                fragment.setArguments(fragmentArgs);
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // content_container_view exists only because the base onCreate has already inflated
            // and set the layout.
            fragmentTransaction.replace(R.id.content_container_view, fragment);
            // commitAllowingStateLoss lets the transaction go through even if the state has
            // already been saved, at the cost of losing it if the state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Every finish goes through the stack-aware path with the default (RENREN_DEFAULT) exit
     * animation.
     */
    @Override
    public void finish() {
        finishAndRemoveStack(true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Any failure in the Weibo callback is logged and ignored, so super still forwards the
            // result to the photo launcher.
            WeiboManager.getInstance(this).getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which builds the container that the fragment replaces
        // into.
        initStatusBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
}
