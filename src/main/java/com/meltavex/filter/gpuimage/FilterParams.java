/*
 * Wraps the inherited ImageAdjustments under the filter chain's names. The public flags here are
 * copies of inherited flags, and only syncFlags refreshes them. setAdjustValue and reset both
 * resync, but changing a level through the inherited setters directly leaves the copies stale.
 * Structure, grain and the tilt-shift settings are private fields that nothing here changes, so
 * their getters return fixed defaults.
 */
package com.meltavex.filter.gpuimage;

/**
 * The photo-tool adjustments under the names the filter chain reads. Slider values go through
 * ImageAdjustments; warmth is its colour temperature, vignette its dark corner, straighten its
 * rotation, the perspectives its 3D rotations and the tints its colour shadow and highlight.
 * Structure, grain and tilt-shift have no slider and stay off.
 */
public class FilterParams extends ImageAdjustments {

    /**
     * Refreshed from the inherited flags by syncFlags. structureEnabled and grainEnabled are not
     * touched there, so they stay false unless set from outside.
     */
    public boolean warmthEnabled;
    public boolean highlightsEnabled;
    public boolean shadowsEnabled;
    public boolean shadowTintEnabled;
    public boolean highlightTintEnabled;
    public boolean vignetteEnabled;
    public boolean structureEnabled;
    public boolean straightenEnabled;
    public boolean horizontalPerspectiveEnabled;
    public boolean verticalPerspectiveEnabled;
    public boolean grainEnabled;

    /**
     * No member of this class writes these. Structure stays 1, grain 0, tilt-shift off with
     * position, size and centre 0.5, 1 and 0.5, and radial size 0.
     */
    private float structure = 1.0f;
    private float grain = 0.0f;
    private boolean linearTiltShift = false;
    private boolean radialTiltShift = false;
    private float tiltShiftPosition = 0.5f;
    private float tiltShiftSize = 1.0f;
    private float radialCenterX = 0.5f;
    private float radialCenterY = 0.5f;
    private float radialSize = 0.0f;

    public FilterParams() {
        super();
        // The super() call has set up the inherited flags, so copying them here starts the mirrors
        // in step.
        syncFlags();
    }

    public void setAdjustValue(int level, FilterMode mode) {
        setAdjustment(level, mode);
        // Resyncs in the same call. For example, moving the warmth slider updates colorTempEnabled
        // and then warmthEnabled.
        syncFlags();
    }

    public void reset() {
        resetAll();
        syncFlags();
    }

    /**
     * True when any adjustment the chain applies is on.
     */
    public boolean hasAdjustments() {
        // Combines the inherited brightness, contrast, saturation, fade and sharpen flags with the
        // mirrored ones. The two tilt-shift flags are never set to true in this class, so they add
        // nothing here.
        return brightnessEnabled || contrastEnabled || saturationEnabled || warmthEnabled
                || highlightsEnabled || shadowsEnabled || shadowTintEnabled || highlightTintEnabled
                || fadeEnabled || vignetteEnabled || sharpenEnabled || structureEnabled
                || straightenEnabled || horizontalPerspectiveEnabled || verticalPerspectiveEnabled
                || grainEnabled || linearTiltShift || radialTiltShift;
    }

    /**
     * Only the flags renamed for the chain are copied. Brightness, contrast, saturation, fade and
     * sharpen are read from the inherited fields as they are.
     */
    private void syncFlags() {
        warmthEnabled = colorTempEnabled;
        highlightsEnabled = highlightEnabled;
        shadowsEnabled = shadowEnabled;
        shadowTintEnabled = colorShadowEnabled;
        highlightTintEnabled = colorHighlightEnabled;
        vignetteEnabled = cornerEnabled;
        straightenEnabled = rotateEnabled;
        horizontalPerspectiveEnabled = rotate3dHorizontalEnabled;
        verticalPerspectiveEnabled = rotate3dVerticalEnabled;
    }

    /**
     * This and the getters below it forward to the inherited level getters under the chain's
     * names. Structure, grain and the tilt-shift values come from this class's fixed fields
     * instead.
     */
    public float getBrightness() {
        return getBrightnessLevel();
    }

    public float getContrast() {
        return getContrastLevel();
    }

    public float getSaturation() {
        return getSaturationLevel();
    }

    public float getWarmth() {
        return getColorTempLevel();
    }

    public float getHighlights() {
        return getHighlightLevel();
    }

    public float getShadows() {
        return getShadowLevel();
    }

    public float getShadowTintIntensity() {
        return getColorShadowLevel();
    }

    public float[] getShadowTintColor() {
        return getColorShadowRgb();
    }

    public float getHighlightTintIntensity() {
        return getColorHighlightLevel();
    }

    public float[] getHighlightTintColor() {
        return getColorHighlightRgb();
    }

    public float getFade() {
        return getFadeLevel();
    }

    public float getVignette() {
        return getCornerLevel();
    }

    public float getSharpen() {
        return getSharpenLevel();
    }

    /**
     * Always 1, since no setter exists.
     */
    public float getStructure() {
        return structure;
    }

    public float getStraighten() {
        return getRotateLevel();
    }

    public float getHorizontalPerspective() {
        return getRotate3dHorizontalLevel();
    }

    public float getVerticalPerspective() {
        return getRotate3dVerticalLevel();
    }

    /**
     * The tilt-shift getters return the fixed defaults, and both tilt-shift modes report off.
     */
    public float getTiltShiftPosition() {
        return tiltShiftPosition;
    }

    public float getTiltShiftSize() {
        return tiltShiftSize;
    }

    public float getRadialCenterX() {
        return radialCenterX;
    }

    public float getRadialCenterY() {
        return radialCenterY;
    }

    public float getRadialSize() {
        return radialSize;
    }

    /**
     * Always 0, since no setter exists.
     */
    public float getGrain() {
        return grain;
    }

    public boolean isLinearTiltShift() {
        return linearTiltShift;
    }

    public boolean isRadialTiltShift() {
        return radialTiltShift;
    }
}
