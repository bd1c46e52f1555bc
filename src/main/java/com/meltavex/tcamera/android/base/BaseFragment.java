package com.meltavex.tcamera.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.utils.title.TitleBar;
import com.meltavex.tcamera.android.utils.title.TitleBarCallback;
import com.meltavex.tcamera.android.utils.title.TitleBarUtils;
import com.meltavex.tcamera.thread.GlobalThreadPoolManager;

/**
 * Base of the app's support fragments. The hosting BaseFragmentActivity hands Back to the
 * visible fragment through {@link #handleBackPressed()}. Subclasses inflate their view into
 * {@link #rootView}; one that holds a TitleBar (id title_bar) gets a back button, a title and the
 * view of {@link #createTitleRightView} through {@link #initTitleBar()}.
 */
public class BaseFragment extends Fragment {

    /**
     * The fragment's view, set by the subclass in onCreateView.
     */
    protected View rootView;

    /**
     * The hosting activity, while attached to a BaseFragmentActivity; subclasses name it either
     * way.
     */
    public BaseFragmentActivity hostActivity;
    /**
     * Both fields hold the same activity. This class does not reset them on detach; getActivity()
     * does become null.
     */
    public BaseFragmentActivity activity;

    private TextView titleView;

    /**
     * The fragment's arguments, read in onCreate.
     */
    protected Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no arguments were set.
        mBundle = getArguments();
    }

    /**
     * Runs the task off the UI thread.
     */
    public void runTask(Runnable task) {
        // Goes to the shared pool and is not tied to the fragment's lifecycle.
        GlobalThreadPoolManager.addThread(task);
    }

    /**
     * Runs the task on the UI thread a second from now.
     */
    public void runLater(Runnable task) {
        // Posted on the application's handler, so it still runs after the fragment is gone.
        TCameraApplication.getHandler().postDelayed(task, 1000);
    }

    /**
     * The content view of the fragment; none by default.
     */
    public View createView(Context context, ViewGroup root) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Under any other host activity, both fields stay null.
        if (activity instanceof BaseFragmentActivity) {
            hostActivity = (BaseFragmentActivity) activity;
            this.activity = hostActivity;
        }
    }

    /**
     * Called by the host on Back; returns true when the fragment consumed it.
     */
    public boolean handleBackPressed() {
        // The host calls this method; subclasses override onBackPressed instead.
        return onBackPressed();
    }

    /**
     * Subclasses override this to consume Back; the default leaves it to the activity.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Runs the task on the UI thread of the hosting activity; dropped once detached.
     */
    public void runOnUiThread(Runnable task) {
        // Null once detached: the task is dropped without running.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    public void postToUi(Runnable task) {
        runOnUiThread(task);
    }

    /**
     * The loading view of rootView (id loading_layout), shown from initLoadingView until
     * hideLoadingView.
     */
    protected View loadingView;

    public void initLoadingView() {
        // rootView must be set before this call, or it throws NullPointerException.
        loadingView = rootView.findViewById(R.id.loading_layout);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        // Does nothing when initLoadingView was not called or found no view.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the TitleBar in rootView, when there is one.
     */
    protected void initTitleBar() {
        if (rootView == null) {
            return;
        }
        View bar = rootView.findViewById(R.id.title_bar);
        // The instanceof test also rejects a null result.
        if (!(bar instanceof TitleBar)) {
            return;
        }
        ((TitleBar) bar).setCallback(new TitleBarCallback() {

            @Override
            public View createLeftView(Context context, ViewGroup parent) {
                TextView back = TitleBarUtils.createTextButton(context);
                back.setText(R.string.core_title_back);
                back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checked at click time, since a click can come after the fragment has
                        // detached.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
                return back;
            }

            @Override
            public View createMiddleView(Context context, ViewGroup parent) {
                // setTitle has effect only after the bar has called this.
                titleView = TitleBarUtils.createTitleView(context);
                return titleView;
            }

            @Override
            public View createRightView(Context context, ViewGroup parent) {
                // Delegates to the overridable hook, so each subclass chooses its own right-hand
                // view.
                return createTitleRightView(context, parent);
            }
        }, true);
    }

    /**
     * Sets the text of the title made by initTitleBar.
     */
    public void setTitle(String title) {
        // Titles set before the bar exists, or without one, are dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The view for the right side of the title bar; none by default.
     */
    public View createTitleRightView(Context context, ViewGroup parent) {
        return null;
    }
}
