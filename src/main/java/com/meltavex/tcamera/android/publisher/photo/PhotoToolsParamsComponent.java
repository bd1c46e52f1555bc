/*
 * AdjustParams holds the three adjustments, and the single seek bar edits the one chosen by
 * paramsType. A render runs on a ParamsProcessThread when the thumb is released or when setBitmap
 * asks for one. startProcess sets processing, shows the progress view and disables the title-bar
 * confirm button before starting the thread. It ignores calls while processing is set.
 * ParamsProcessor keeps one lazily built PhotoFilterProcessor, shared by the filter and adjustment
 * passes. The host loads values with setPhotoInfo, supplies the image with setBitmap, and copies
 * the values back with updatePhotoInfo.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;

/**
 * Brightness, contrast and saturation bar of the tools screen. One seek bar (0 to 100, 50 is no
 * change) edits the value of the current type; on release the photo is rendered again on a
 * ParamsProcessThread, with the photo's filter under the adjustments, and the result goes to the
 * update callback.
 */
public class PhotoToolsParamsComponent extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * The three adjustments, 50 meaning unchanged.
     */
    static class AdjustParams {
        /**
         * Each field holds a seek bar position from 0 to 100 directly, with no conversion.
         */
        int brightness = 50;
        int contrast = 50;
        int saturation = 50;

        /**
         * True when any value has left 50; for example, brightness 60 with the other two at 50
         * gives true.
         */
        boolean isChanged() {
            return brightness != 50 || contrast != 50 || saturation != 50;
        }
    }

    /**
     * Renders for the params bar: the photo's filter at a given size, and the adjustments.
     */
    static class ParamsProcessor {
        private PhotoFilterProcessor filterProcessor;

        /**
         * Built on first use with a null argument, then reused for every render this component
         * makes.
         */
        private PhotoFilterProcessor getFilterProcessor() {
            if (filterProcessor == null) {
                filterProcessor = new PhotoFilterProcessor(null);
            }
            return filterProcessor;
        }

        Bitmap applyFilter(Bitmap bitmap, FilterMode filterType, float filterValue, int width, int height) {
            if (bitmap == null) {
                return null;
            }
            Bitmap source = bitmap;
            // Scales only when both target sizes are positive and differ from the bitmap's. For
            // example, 1080x1440 to 540x720 scales, but a 0 for either size keeps the bitmap as it
            // is.
            if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                source = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return getFilterProcessor().filterPhoto(source, filterType, filterValue, false, false);
        }

        /**
         * Uses the same processor instance as applyFilter, so the adjustment values are set on
         * that shared object before its chain runs.
         */
        Bitmap applyParams(Bitmap bitmap, AdjustParams params) {
            PhotoFilterProcessor processor = getFilterProcessor();
            processor.setColorAdjust(params.brightness, params.contrast, params.saturation);
            return processor.applyFilterChain(bitmap, processor.gpuImage);
        }
    }

    /**
     * Unscaled base image from setBitmap; startProcess does nothing while it is null.
     */
    Bitmap originalBitmap;
    Bitmap filteredBitmap;
    FilterMode filterType = FilterMode.NORMAL;
    float filterValue = 1.0f;
    /**
     * Size of the base bitmap, taken in setBitmap.
     */
    int imageWidth;
    int imageHeight;
    final AdjustParams adjustParams = new AdjustParams();
    final ParamsProcessor processor = new ParamsProcessor();
    BitmapUpdateCallback updateCallback;
    /**
     * Set by startProcess; while it is true, further startProcess calls return at once.
     */
    boolean processing = false;
    View progressView;
    /**
     * Title-bar button found on attach and disabled when a render starts.
     */
    View confirmButton;
    /** 0 brightness, 1 contrast, 2 saturation. */
    private int paramsType = 0;
    private SeekBar seekBar;

    public PhotoToolsParamsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_tools_params_component_layout, this, true);
        seekBar = (SeekBar) findViewById(R.id.photo_tools_params_seekbar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up from the root view because the button lies outside this layout. Before attach
        // it is null, and startProcess then skips disabling it.
        confirmButton = getRootView().findViewById(R.id.dark_titlebar_right_image_btn);
    }

    /**
     * Moves the thumb to the stored value of the new type; for example, 2 shows saturation. No
     * render starts, because onProgressChanged is empty and only a release renders.
     */
    public void setParamsType(int paramsType) {
        this.paramsType = paramsType;
        seekBar.setProgress(getValue());
    }

    /**
     * Any type other than 1 or 2 reads brightness, which matches the default branch of setValue.
     */
    private int getValue() {
        switch (paramsType) {
            case 1:
                return adjustParams.contrast;
            case 2:
                return adjustParams.saturation;
            default:
                return adjustParams.brightness;
        }
    }

    private void setValue(int value) {
        switch (paramsType) {
            case 1:
                adjustParams.contrast = value;
                break;
            case 2:
                adjustParams.saturation = value;
                break;
            default:
                adjustParams.brightness = value;
                break;
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressView = progressBar;
    }

    public void setOnPhotoParamsChangeListener(BitmapUpdateCallback listener) {
        this.updateCallback = listener;
    }

    /**
     * A new base bitmap drops the cached filtered copy. With render set, the preview is rendered
     * again from it.
     */
    public void setBitmap(Bitmap bitmap, boolean render) {
        // A null bitmap is ignored, so the previous image and its size stay in place.
        if (bitmap == null) {
            return;
        }
        this.originalBitmap = bitmap;
        this.filteredBitmap = null;
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        if (render) {
            startProcess();
        }
    }

    /**
     * Takes the photo's filter and its adjustments.
     */
    public void setPhotoInfo(PhotoInfoModel photoInfo) {
        if (photoInfo == null) {
            return;
        }
        FilterMode[] modes = FilterMode.values();
        // An index below 0, or equal to values().length or more, keeps the current filter instead
        // of throwing.
        if (photoInfo.filterType >= 0 && photoInfo.filterType < modes.length) {
            filterType = modes[photoInfo.filterType];
        }
        // filterProgress is read as a percentage, so 75 gives 0.75. The adjustments are copied
        // unchanged.
        filterValue = photoInfo.filterProgress / 100f;
        adjustParams.brightness = photoInfo.brightness;
        adjustParams.contrast = photoInfo.contrast;
        adjustParams.saturation = photoInfo.saturation;
        // Only the current type's value is shown on the bar, and no render starts here.
        seekBar.setProgress(getValue());
    }

    /**
     * Writes the adjustments back into the photo.
     */
    public void updatePhotoInfo(PhotoInfoModel photoInfo) {
        if (photoInfo == null) {
            return;
        }
        photoInfo.brightness = adjustParams.brightness;
        photoInfo.contrast = adjustParams.contrast;
        photoInfo.saturation = adjustParams.saturation;
    }

    public boolean isProcessing() {
        return processing;
    }

    private void startProcess() {
        // Renders never overlap: a call made during one is dropped, not queued.
        if (processing || originalBitmap == null) {
            return;
        }
        processing = true;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
        // The thread gets this component and works on its fields. The progress view and button
        // lock are set first, so they are already in place while it runs.
        new ParamsProcessThread(this).start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is stored before startProcess, so a skipped render still keeps it for the next
        // render and for updatePhotoInfo.
        setValue(seekBar.getProgress());
        startProcess();
    }
}
