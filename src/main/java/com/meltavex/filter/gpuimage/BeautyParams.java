package com.meltavex.filter.gpuimage;

/**
 * The beauty sliders (face lift, big eyes, bright eyes, whitening, skin smoothing) and which
 * beauty tools have been applied to the photo.
 */
public class BeautyParams extends ImageAdjustments {

    /**
     * These flags are only stored here; callers set and read them.
     */
    public boolean oneKeyApplied;
    public boolean faceThinApplied;
    public boolean whiteApplied;
    public boolean dermabrasionApplied;
    public boolean bigEyeApplied;
    public boolean eyeBrightApplied;

    /**
     * The level is stored through ImageAdjustments under the given mode.
     */
    public void setLevel(int level, FilterMode mode) {
        setAdjustment(level, mode);
    }

    /**
     * The slider position last set for the mode.
     */
    public int getProgress(FilterMode mode) {
        return getAdjustment(mode);
    }
}
