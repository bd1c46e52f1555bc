package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * The second Toaster step: darkens towards the corners by the vignette map (the VignetteMapFilter
 * shader with the vignettemap texture).
 */
public class ToastorBlendFilter extends TwoInputFilter {

    /**
     * Shares VignetteMapFilter's shader, so a change there changes this step too.
     */
    static final String SHADER = VignetteMapFilter.SHADER;

    public ToastorBlendFilter() {
        super(SHADER);
        setBitmap(PresetBitmaps.drawable(R.drawable.vignettemap));
    }
}
