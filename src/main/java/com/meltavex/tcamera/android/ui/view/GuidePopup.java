/*
 * Covers the whole activity window with a dimmed guide picture and shows it from the constructor
 * itself; a tap on the picture dismisses it.
 */
package com.meltavex.tcamera.android.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.meltavex.ketcamera.android.R;

/**
 * A full-window guide picture over the activity, shown as soon as it is made; a tap closes it.
 */
public class GuidePopup extends PopupWindow {

    public GuidePopup(Activity activity) {
        super(activity);
        ImageView guideView = new ImageView(activity);
        guideView.setImageResource(R.drawable.core_guide_popup);
        guideView.setScaleType(ImageView.ScaleType.CENTER);
        guideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(guideView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Semi-transparent black behind the centered picture.
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        // Focus lets the popup take key input, such as back, while it is shown.
        setFocusable(true);
        View anchor = activity.getWindow().getDecorView();
        // A popup can only be shown on a window that has a token and an activity that is not
        // finishing; otherwise showing would fail, so the popup is made but never shown.
        if (anchor.getWindowToken() != null && !activity.isFinishing()) {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }
}
