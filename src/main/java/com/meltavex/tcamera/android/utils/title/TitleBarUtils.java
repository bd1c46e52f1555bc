package com.meltavex.tcamera.android.utils.title;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.meltavex.tcamera.android.utils.DensityUtils;

/**
 * Builds the standard views of a title bar.
 */
public class TitleBarUtils {

    /**
     * The centred, single-line page title.
     */
    public static TextView createTitleView(Context context) {
        TextView view = new TextView(context);
        // In sp, so the title follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        // One line with an end ellipsis, so a long title is cut rather than making the bar taller.
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * A text button for the side of the bar; the caller sets its text and listener.
     */
    public static TextView createTextButton(Context context) {
        TextView view = new TextView(context);
        // Horizontal padding only. The height comes from the MATCH_PARENT params that TitleBar
        // gives the side views.
        int padding = DensityUtils.dipToPx(12);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        return view;
    }
}
