package com.meltavex.tcamera.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame of the photo editor that holds the photo and the stickers laid over it. While the
 * soft keyboard is shown (status 100) it keeps touches from the stickers, so a tap reaches the
 * frame's own click listener.
 */
public class TouchFrameLayout extends FrameLayout {

    /**
     * Status the editor reports while the keyboard is shown; 101 means hidden.
     */
    private static final int KEYBOARD_SHOWN = 100;

    /**
     * Starts at 0, which is neither 100 nor 101, so touches pass through until the editor reports
     * a status.
     */
    private int keyboardStatus;

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardStatus(int keyboardStatus) {
        this.keyboardStatus = keyboardStatus;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (keyboardStatus == KEYBOARD_SHOWN) {
            // Intercepting sends the rest of the gesture to this frame instead of to the stickers.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
