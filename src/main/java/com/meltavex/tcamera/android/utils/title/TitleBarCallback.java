package com.meltavex.tcamera.android.utils.title;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the three parts of a TitleBar; a part may be null.
 */
public interface TitleBarCallback {

    /**
     * Called once per setCallback. Return a view with no parent, since TitleBar adds it itself.
     */
    View createLeftView(Context context, ViewGroup parent);

    View createMiddleView(Context context, ViewGroup parent);

    View createRightView(Context context, ViewGroup parent);
}
