package com.meltavex.filter.gpuimage.presets;

/**
 * Hudson: the background, overlay lookup and map of SharpenMapFilter with the hudson textures.
 */
public class HudsonFilter extends SharpenMapFilter {
    public HudsonFilter() {
        super();
        // The three textures go to the background, overlay lookup and map inputs, in that order.
        setBitmaps(PresetBitmaps.asset("filter/hudsonbackground1.png"),
                PresetBitmaps.asset("filter/overlaymap1.png"),
                PresetBitmaps.asset("filter/hudsonmap1.png"));
    }
}
