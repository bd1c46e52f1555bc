package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.ThreeInputFilter;

/**
 * Walden: each channel through its row of the walden map, then the vignette map (the X-Pro
 * shader with the walden textures).
 */
public class WaldenFilter extends ThreeInputFilter {

    static final String SHADER = XproFilter.SHADER;

    public WaldenFilter() {
        super(SHADER);
        // The walden map feeds inputImageTexture2 and the vignette map feeds inputImageTexture3 of
        // the shared X-Pro shader.
        setBitmaps(PresetBitmaps.drawable(R.drawable.waldenmap9), PresetBitmaps.drawable(R.drawable.vignettemap));
    }
}
