package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;

/**
 * Earlybird: the curves, overlay, vignette, blowout and map steps of AfterglowFilter with the
 * earlybird textures.
 */
public class EarlybirdFilter extends AfterglowFilter {
    public EarlybirdFilter() {
        super();
        // The order must match AfterglowFilter's inputs 2 to 6: curves, overlay, vignette,
        // blowout, map.
        setBitmaps(PresetBitmaps.drawable(R.drawable.earlybirdcurves),
                PresetBitmaps.drawable(R.drawable.earlybirdoverlaymap),
                PresetBitmaps.drawable(R.drawable.vignettemap),
                PresetBitmaps.drawable(R.drawable.earlybirdblowout),
                PresetBitmaps.drawable(R.drawable.earlybirdmap));
    }
}
