/*
 * Each click builds one Matrix and applies it to the plain bitmap and, when present, to the
 * adjusted copy. Both results go to the BitmapPairCallback. The stored bitmaps are not replaced
 * here, so the host has to pass the results back through setBitmaps, or the next turn starts from
 * the old image.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavex.ketcamera.android.R;

/**
 * Rotate bar of the tools screen: turns the photo a quarter left or right, or mirrors it
 * horizontally or vertically. The adjusted copy gets the same turn, so adjustments are kept.
 */
public class PhotoToolsRotateComponent extends LinearLayout implements View.OnClickListener {

    private BitmapPairCallback rotateListener;
    private Bitmap bitmap;
    private Bitmap adjustedBitmap;
    /**
     * Set on the first successful transform and never cleared here.
     */
    private boolean changed = false;

    public PhotoToolsRotateComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_tools_rotate_component_layout, this, true);
        findViewById(R.id.rotate_eastern).setOnClickListener(this);
        findViewById(R.id.rotate_clockwise).setOnClickListener(this);
        findViewById(R.id.rotate_horizontal_mirror).setOnClickListener(this);
        findViewById(R.id.rotate_vertical_mirror).setOnClickListener(this);
    }

    public void setOnPhotoRotateListener(BitmapPairCallback listener) {
        this.rotateListener = listener;
    }

    public void setBitmaps(Bitmap bitmap, Bitmap adjustedBitmap) {
        this.bitmap = bitmap;
        this.adjustedBitmap = adjustedBitmap;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean hasChanged() {
        return changed;
    }

    private static Bitmap transform(Bitmap source, Matrix matrix) {
        // A missing or recycled source gives null rather than an exception.
        if (source == null || source.isRecycled()) {
            return null;
        }
        // With the matrix, createBitmap sizes the output to the transformed bounds. A quarter turn
        // of 1200x800 gives 800x1200, while a mirror keeps the size.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onClick(View view) {
        Matrix matrix = new Matrix();
        switch (view.getId()) {
            case R.id.rotate_eastern:
                // A negative angle turns the photo a quarter counter-clockwise.
                matrix.postRotate(-90);
                break;
            case R.id.rotate_clockwise:
                matrix.postRotate(90);
                break;
            case R.id.rotate_horizontal_mirror:
                // Scale -1 on x flips the photo left to right; -1 on y below flips it top to
                // bottom.
                matrix.postScale(-1, 1);
                break;
            case R.id.rotate_vertical_mirror:
                matrix.postScale(1, -1);
                break;
            default:
                return;
        }
        Bitmap rotated = transform(bitmap, matrix);
        // With no usable plain bitmap, nothing is reported, even if an adjusted copy exists.
        if (rotated == null) {
            return;
        }
        changed = true;
        // Null when there is no usable adjusted copy; the listener then gets null as the second
        // bitmap.
        Bitmap rotatedAdjusted = transform(adjustedBitmap, matrix);
        if (rotateListener != null) {
            rotateListener.onBitmapPairReady(rotated, rotatedAdjusted);
        }
    }
}
