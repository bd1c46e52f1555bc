package com.meltavex.tcamera.android.publisher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the finished photo inside a frame: the view's background shows around the image as a
 * border of the width given to setImage.
 */
public class ShareImageView extends ImageView {

    public ShareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows bitmap filling the view inside a border of borderDp on every side.
     */
    public void setImage(Bitmap bitmap, int borderDp) {
        // Converts dp to pixels, rounded; e.g. 8 dp at density 1.5 gives 12 px.
        int border = Math.round(borderDp * getResources().getDisplayMetrics().density);
        setPadding(border, border, border, border);
        // FIT_XY stretches the bitmap over the padded area without keeping its aspect ratio.
        setScaleType(ScaleType.FIT_XY);
        setImageBitmap(bitmap);
    }
}
