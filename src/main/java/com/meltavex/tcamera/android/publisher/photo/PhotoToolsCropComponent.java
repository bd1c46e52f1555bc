/*
 * Wires five ratio buttons and a confirm button to a CropImageView that the host supplies. A ratio
 * click locks the frame to that ratio. A confirm passes the cut bitmap to the BitmapCallback and
 * marks the photo changed. setBitmaps, show and hide each redraw the preview, which depends on
 * this bar's visibility. Every action returns early while the crop view is null, so
 * setCropImageView must come first.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.publisher.photo.cropper.CropImageView;

/**
 * Crop bar of the tools screen: fixed ratios for the crop frame and a confirm button that cuts the
 * framed part out of the photo. It also keeps the shared preview (the crop view) showing the
 * current bitmap, adjusted when an adjusted copy exists.
 */
public class PhotoToolsCropComponent extends LinearLayout implements View.OnClickListener {

    /**
     * Preview owned by the host; nothing is drawn or cropped until it is set.
     */
    private CropImageView cropImageView;
    private BitmapCallback cropListener;
    private Bitmap bitmap;
    /**
     * Adjusted copy of bitmap, or null when none exists; it is shown only while this bar is not
     * visible.
     */
    private Bitmap adjustedBitmap;
    /**
     * Set by the first confirm that yields a new bitmap and never reset here, so hasChanged stays
     * true from then on.
     */
    private boolean changed = false;

    public PhotoToolsCropComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_tools_crop_component_layout, this, true);
        findViewById(R.id.crop_ratio_1_1).setOnClickListener(this);
        findViewById(R.id.crop_ratio_4_3).setOnClickListener(this);
        findViewById(R.id.crop_ratio_3_4).setOnClickListener(this);
        findViewById(R.id.crop_ratio_16_9).setOnClickListener(this);
        findViewById(R.id.crop_ratio_9_16).setOnClickListener(this);
        findViewById(R.id.photo_tools_crop_confirm).setOnClickListener(this);
    }

    public void setCropImageView(CropImageView cropImageView) {
        this.cropImageView = cropImageView;
    }

    public void setOnPhotoCropListener(BitmapCallback listener) {
        this.cropListener = listener;
    }

    /**
     * While cropping, the frame is laid over the plain bitmap, so the cut never bakes the
     * adjustments into the photo; otherwise the adjusted copy is shown.
     */
    public void setBitmaps(Bitmap bitmap, Bitmap adjustedBitmap) {
        this.bitmap = bitmap;
        this.adjustedBitmap = adjustedBitmap;
        showPreview();
    }

    private void showPreview() {
        if (cropImageView == null) {
            return;
        }
        // Cases: a visible bar shows the plain bitmap; a hidden bar with no adjusted copy also
        // shows the plain one; only a hidden bar with a copy shows the adjusted one.
        if (getVisibility() == View.VISIBLE || adjustedBitmap == null) {
            cropImageView.setImageBitmap(bitmap);
        } else {
            cropImageView.setImageBitmap(adjustedBitmap);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        showPreview();
    }

    public void hide() {
        setVisibility(View.GONE);
        if (cropImageView != null) {
            // Unlocking the ratio leaves the frame free next time until a ratio button is pressed
            // again.
            cropImageView.setFixedAspectRatio(false);
        }
        showPreview();
    }

    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void onClick(View view) {
        if (cropImageView == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.crop_ratio_1_1:
                // Each button sets width to height and then locks it. For example, 16 by 9 keeps
                // the frame 16 units wide for every 9 high.
                cropImageView.setAspectRatio(1, 1);
                cropImageView.setFixedAspectRatio(true);
                break;
            case R.id.crop_ratio_4_3:
                cropImageView.setAspectRatio(4, 3);
                cropImageView.setFixedAspectRatio(true);
                break;
            case R.id.crop_ratio_3_4:
                cropImageView.setAspectRatio(3, 4);
                cropImageView.setFixedAspectRatio(true);
                break;
            case R.id.crop_ratio_16_9:
                cropImageView.setAspectRatio(16, 9);
                cropImageView.setFixedAspectRatio(true);
                break;
            case R.id.crop_ratio_9_16:
                cropImageView.setAspectRatio(9, 16);
                cropImageView.setFixedAspectRatio(true);
                break;
            case R.id.photo_tools_crop_confirm: {
                Bitmap cropped = cropImageView.getCroppedImage();
                // A null result, or the very same bitmap object, counts as no crop: changed stays
                // as it was and the listener is not called.
                if (cropped != null && cropped != bitmap) {
                    changed = true;
                    if (cropListener != null) {
                        cropListener.onBitmapReady(cropped);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
