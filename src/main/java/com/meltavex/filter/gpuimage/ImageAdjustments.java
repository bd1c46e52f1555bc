/*
 * Holds the editing state for one image: for each adjustment an integer slider position, a float
 * level derived from it, and an enabled flag. setAdjustment takes a position and a FilterMode,
 * stores the position, maps it linearly through interpolate into that adjustment's own range, and
 * turns the flag on when the position differs from its neutral point, which is 50 for two-sided
 * controls and 0 for one-sided ones. getAdjustment reads positions back, the level getters feed
 * rendering code, and the reset methods, all run by resetAll from the constructor, restore each
 * neutral state. Tone and tint have no setters here, so they keep their reset values.
 */
package com.meltavex.filter.gpuimage;

/**
 * 保存处理图片时需要的各种参数
 */
public class ImageAdjustments {
    /**
     * Float levels read through the getters; most are derived from a slider position in
     * setAdjustment, while tone, tint and the color shadow and highlight levels change only in
     * their reset methods.
     */
    private float brightnessLevel;
    private float contrastLevel;
    private float highlightLevel;
    private float saturationLevel;
    private float shadowLevel;
    private float sharpenLevel;
    private float rotate3dHorizontalLevel;
    private float rotate3dVerticalLevel;
    private float rotateLevel;
    private float cornerLevel;
    private float colorTempLevel;
    private float toneMidpoint;
    private float toneStrength;
    private float tintHue;
    private float tintSaturation;
    private float tintLightness;
    private float exposureLevel;
    private float luxBlendLevel;
    private float fadeLevel;
    private float lightShadowLevel;
    private float colorShadowLevel;
    /**
     * Channel indices and RGB triples for color shadow and highlight; the reset methods zero the
     * channels, and this class creates the arrays once and never replaces them.
     */
    private int colorShadowChannel = 0;
    private float[] colorShadowRgb = {0, 0, 0};
    private int colorHighlightChannel = 0;
    private float[] colorHighlightRgb = {0, 0, 0};
    private float colorHighlightLevel;
    private float faceLiftLevel;
    private float eyeBiggerLevel;
    private float eyesBeautyLevel;
    private int beautyWhiteLevel;
    private float dermabrasionLevel;//磨皮
    private float dermabrasionSimplifiedLevel;
    /**
     * Raw slider positions in percent, where interpolate treats 0 and 100 as the ends of each
     * range; nothing clamps them, and getAdjustment returns them unchanged.
     */
    private int brightness;
    private int contrast;
    private int saturation;
    private int colorTemp;
    private int highlight;
    private int shadow;
    private int sharpen;
    private int drakCorner;
    private int exposure;
    private int rotate3dHorizontal;
    private int rotate3dVertical;
    private int rotate;
    private int luxBlend;
    private int fade;
    private int lightShadow;
    private int colorShadow;
    private int colorHighlight;
    private int faceLift;
    private int eyeBigger;
    private int eyesBeauty;
    private int beautyWhite;
    private int dermabrasion;
    private int dermabrasionSimplified;

    /**
     * These flags are public, so outside code can set them directly; doing so leaves the matching
     * level and position as they were.
     */
    public boolean brightnessEnabled;
    public boolean contrastEnabled;//对比度
    public boolean highlightEnabled;//高光
    public boolean saturationEnabled;//饱和度
    public boolean colorTempEnabled;//色温
    public boolean shadowEnabled;
    public boolean sharpenEnabled;//锐化
    public boolean cornerEnabled;//暗角浓度
    public boolean exposureEnabled;//曝光
    public boolean luxBlendEnabled;
    private boolean toneEnabled;
    private boolean tintEnabled;
    public boolean rotate3dHorizontalEnabled;//水平
    public boolean rotate3dVerticalEnabled;//垂直
    public boolean rotateEnabled;
    public boolean fadeEnabled;
    public boolean lightShadowEnabled;
    public boolean faceEnabled;
    public boolean colorShadowEnabled;
    public boolean eyeEnabled;
    public boolean colorHighlightEnabled;
    public boolean faceLiftEnabled;//瘦脸
    public boolean eyeBiggerEnabled;//大眼
    public boolean eyesBeautyEnabled;//亮眼
    public boolean beautyWhiteEnabled;//美白
    public boolean dermabrasionEnabled;//磨皮
    public boolean dermabrasionSimplifiedEnabled;//简化模糊处理

    /**
     * Running resetAll makes fields start at their neutral values instead of Java defaults;
     * without it highlightLevel would be 0 rather than 1.0 and cornerLevel 0 rather than 3.0.
     */
    public ImageAdjustments() {
        resetAll();
    }

    /**
     * Linear map from a percent to [minVal, maxVal]; values outside 0 to 100 extrapolate, and
     * minVal may be larger than maxVal to invert a control. For example, percent 75 with (-1, 1)
     * gives 2 * 0.75 - 1 = 0.5, and with (1.0, 0.5) gives 1.0 - 0.375 = 0.625.
     */
    private float interpolate(int percent, float minVal, float maxVal) {
        return ((maxVal - minVal) * percent / 100.0f) + minVal;
    }

    private void setBrightnessLevel(float level) {
        brightnessLevel = level;
    }

    private void setBeautyWhite(int level) {
        beautyWhiteLevel = level;
    }

    private void setContrastLevel(float contrastLevel) {
        this.contrastLevel = contrastLevel;
    }

    private void setHighlightLevel(float highlightLevel) {
        this.highlightLevel = highlightLevel;
    }

    private void setSaturationLevel(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    private void setShadowLevel(float shadowLevel) {
        this.shadowLevel = shadowLevel;
    }

    private void setSharpenLevel(float sharpenLevel) {
        this.sharpenLevel = sharpenLevel;
    }

    private void setCornerLevel(float cornerLevel) {
        this.cornerLevel = cornerLevel;
    }

    private void setColorTempLevel(float colorTempLevel) {
        this.colorTempLevel = colorTempLevel;
    }

    private void setExposureLevel(float exposureLevel) {
        this.exposureLevel = exposureLevel;
    }

    private void setRotate3dHorizontalLevel(float rotate3dHorizontalLevel) {
        this.rotate3dHorizontalLevel = rotate3dHorizontalLevel;
    }

    private void setRotate3dVerticalLevel(float rotate3dVerticalLevel) {
        this.rotate3dVerticalLevel = rotate3dVerticalLevel;
    }

    private void setRotateLevel(float rotateLevel) {
        this.rotateLevel = rotateLevel;
    }

    private void setLuxBlendLevel(float luxBlendLevel) {
        this.luxBlendLevel = luxBlendLevel;
    }

    private void setFadeLevel(float fadeLevel) {
        this.fadeLevel = fadeLevel;
    }

    private void setLightShadowLevel(float lightShadowLevel) {
        this.lightShadowLevel = lightShadowLevel;
    }

    private void setFaceLiftLevel(float faceLiftLevel) {
        this.faceLiftLevel = faceLiftLevel;
    }

    private void setEyeBiggerLevel(float eyeBiggerLevel) {
        this.eyeBiggerLevel = eyeBiggerLevel;
    }

    private void setEyesBeautyLevel(float eyesBeautyLevel) {
        this.eyesBeautyLevel = eyesBeautyLevel;
    }

    private void setDermabrasionLevel(float dermabrasionLevel) {
        this.dermabrasionLevel = dermabrasionLevel;
    }

    private void setDermabrasionSimplifiedLevel(float dermabrasionSimplifiedLevel) {
        this.dermabrasionSimplifiedLevel = dermabrasionSimplifiedLevel;
    }

    public float getContrastLevel() {
        return contrastLevel;
    }

    public float getHighlightLevel() {
        return highlightLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public float getShadowLevel() {
        return shadowLevel;
    }

    public float getSharpenLevel() {
        return sharpenLevel;
    }

    public float getCornerLevel() {
        return cornerLevel;
    }

    public float getColorTempLevel() {
        return colorTempLevel;
    }

    public float getExposureLevel() {
        return exposureLevel;
    }

    public float getToneStrength() {
        return toneStrength;
    }

    public boolean isToneEnabled() {
        return toneEnabled;
    }

    public float getToneMidpoint() {
        return toneMidpoint;
    }

    public boolean isTintEnabled() {
        return tintEnabled;
    }

    public float getTintHue() {
        return tintHue;
    }

    public float getTintSaturation() {
        return tintSaturation;
    }

    public float getTintLightness() {
        return tintLightness;
    }

    public float getRotate3dHorizontalLevel() {
        return rotate3dHorizontalLevel;
    }

    public float getRotate3dVerticalLevel() {
        return rotate3dVerticalLevel;
    }

    public float getRotateLevel() {
        return rotateLevel;
    }

    public float getFadeLevel() {
        return fadeLevel;
    }

    public float getLightShadowLevel() {
        return lightShadowLevel;
    }

    public float getColorShadowLevel() {
        return colorShadowLevel;
    }

    public float getColorHighlightLevel() {
        return colorHighlightLevel;
    }

    /**
     * Returns the array held by this object, not a copy, so a caller writing into it changes the
     * stored color.
     */
    public float[] getColorShadowRgb() {
        return colorShadowRgb;
    }

    public float[] getColorHighlightRgb() {
        return colorHighlightRgb;
    }

    public float getFaceLiftLevel() {
        return faceLiftLevel;
    }

    public float getEyeBiggerLevel() {
        return eyeBiggerLevel;
    }

    /**
     * Returns the stored slider position for an adjustment mode; a mode without a case, such as
     * SEPIA or NORMAL, gives 0, and a null mode throws NullPointerException from the enum switch.
     */
    public int getAdjustment(FilterMode filterMode) {
        int value = 0;
        switch (filterMode) {
            case BRIGHTNESS:
                value = brightness;
                break;
            case CONTRAST:
                value = contrast;
                break;
            case SATURATION:
                value = saturation;
                break;
            case COLORTEMP:
                value = colorTemp;
                break;
            case HIGHLIGHT:
                value = highlight;
                break;
            case SHADOW:
                value = shadow;
                break;
            case SHARPEN:
                value = sharpen;
                break;
            case DRAKCORNER:
                value = drakCorner;
                break;
            case EXPOSURE:
                value = exposure;
                break;
            case ROTATE3D_HORIZONTAL:
                value = rotate3dHorizontal;
                break;
            case ROTATE3D_VERTICAL:
                value = rotate3dVertical;
                break;
            case ROTATE:
                value = rotate;
                break;
            case LUX_BLEND:
                value = luxBlend;
                break;
            case FADE:
                value = fade;
                break;
            case LIGHT_SHADOW:
                value = lightShadow;
                break;
            case FACELIFT:
                value = faceLift;
                break;
            case EYEBIGGER:
                value = eyeBigger;
                break;
            case EYESBEAUTY:
                value = eyesBeauty;
                break;
            case BEAUTYWHITE:
                value = beautyWhite;
                break;
            case DERMABRASION_SIMPLIFIED:

                value = dermabrasionSimplified;
                break;
            case DERMABRASION:
                value = dermabrasion;
                break;
            case COLOR_SHADOW:
                value = colorShadow;
                break;
            case COLOR_HIGHLIGHT:
                value = colorHighlight;
                break;
        }
        return value;
    }

    /**
     * Brightness is two-sided, so its neutral position is 50, which interpolate(50, -1, 1) maps to
     * the 0.0 level set here.
     */
    public void resetBrightness() {
        brightnessLevel = 0.0f;
        brightness = 50;
        brightnessEnabled = false;
    }

    /**
     * Stores the position, derives the level and updates the flag for the given mode; a mode
     * without a case, such as SEPIA, leaves the state unchanged, and a null mode throws
     * NullPointerException.
     */
    public void setAdjustment(int level, FilterMode mode) {
        switch (mode) {
            case BRIGHTNESS: {
                this.brightness = level;
                setBrightnessLevel(interpolate(level, -1.0f, 1.0f));
                // Only exactly 50 disables: 49 still turns brightness on, with a level of -0.02.
                if (50 == level) {
                    brightnessEnabled = false;
                } else {
                    brightnessEnabled = true;
                }
            }
            break;
            case CONTRAST: {
                contrast = level;
                setContrastLevel(interpolate(level, -1.0f, 1.0f));
                if (50 == level) {
                    contrastEnabled = false;
                } else {
                    contrastEnabled = true;
                }
            }
            break;
            case SATURATION: {
                saturation = level;
                setSaturationLevel(interpolate(level, -1.0f, 1.0f));
                if (50 == level) {
                    saturationEnabled = false;
                } else {
                    saturationEnabled = true;
                }
            }
            break;
            case COLORTEMP: {
                colorTemp = level;
                setColorTempLevel(interpolate(level, -1.0f, 1.0f));
                if (50 == level) {
                    colorTempEnabled = false;
                } else {
                    colorTempEnabled = true;
                }
            }
            break;
            case HIGHLIGHT: {
                highlight = level;
                // Highlight runs downward: position 0 gives 1.0, the reset level, and 100 gives
                // 0.5; being one-sided, only position 0 disables it.
                setHighlightLevel(interpolate(level, 1.0f, 0.5f));
                if (level == 0) {
                    highlightEnabled = false;
                } else {
                    highlightEnabled = true;
                }
            }
            break;
            case SHADOW: {
                shadow = level;
                // One-sided controls such as this one, sharpen and fade start at 0, so position 0
                // both gives the 0.0 level and turns the flag off.
                setShadowLevel(interpolate(level, 0.0f, 0.6f));
                if (level == 0) {
                    shadowEnabled = false;
                } else {
                    shadowEnabled = true;
                }
            }
            break;
            case SHARPEN: {
                sharpen = level;
                setSharpenLevel(interpolate(level, 0.0f, 0.4f));
                if (level == 0) {
                    sharpenEnabled = false;
                } else {
                    sharpenEnabled = true;
                }
            }
            break;
            case DRAKCORNER: {
                drakCorner = level;
                // Inverted range: 0 gives 3.0, the same as resetCornerDarkness, 50 gives 3.0 -
                // 2.315 * 0.5 = 1.8425, and 100 gives 0.685.
                setCornerLevel(interpolate(level, 3.0f, 0.685f));
                if (level == 0) {
                    cornerEnabled = false;
                } else {
                    cornerEnabled = true;
                }
            }
            break;
            case EXPOSURE: {
                exposure = level;
                // Wide range: each slider step adds 0.2, so 60 gives 2.0 and 40 gives -2.0.
                setExposureLevel(interpolate(level, -10.0f, 10.0f));
                if (50 == level) {
                    exposureEnabled = false;
                } else {
                    exposureEnabled = true;
                }
            }
            break;
            case ROTATE3D_HORIZONTAL: {
                rotate3dHorizontal = level;
                // Centred on 1.0, so position 50 reproduces the reset level; 0 gives 0.8 and 100
                // gives 1.2, and the vertical case below uses the same mapping.
                setRotate3dHorizontalLevel(interpolate(level, 0.8f, 1.2f));
                if (50 == level) {
                    rotate3dHorizontalEnabled = false;
                } else {
                    rotate3dHorizontalEnabled = true;
                }
            }
            break;
            case ROTATE3D_VERTICAL: {
                rotate3dVertical = level;
                setRotate3dVerticalLevel(interpolate(level, 0.8f, 1.2f));
                if (50 == level) {
                    rotate3dVerticalEnabled = false;
                } else {
                    rotate3dVerticalEnabled = true;
                }
            }
            break;
            case ROTATE: {
                rotate = level;
                // Position 0 gives -0.5, 50 gives 0.0 (the reset level) and 100 gives 0.5.
                setRotateLevel(interpolate(level, -0.5f, 0.5f));
                if (50 == level) {
                    rotateEnabled = false;
                } else {
                    rotateEnabled = true;
                }
            }
            break;
            case LUX_BLEND: {
                luxBlend = level;
                setLuxBlendLevel(interpolate(level, -1.0f, 1.0f));
                if (50 == level) {
                    luxBlendEnabled = false;
                } else {
                    luxBlendEnabled = true;
                }
            }
            break;
            case FADE: {
                fade = level;
                setFadeLevel(interpolate(level, 0.0f, 1.0f));
                if (level == 0) {
                    fadeEnabled = false;
                } else {
                    fadeEnabled = true;
                }
            }
            break;
            case LIGHT_SHADOW: {
                lightShadow = level;
                // Narrower two-sided range: each step adds 0.008, so 75 gives 0.2.
                setLightShadowLevel(interpolate(level, -0.4f, 0.4f));
                if (50 == level) {
                    lightShadowEnabled = false;
                } else {
                    lightShadowEnabled = true;
                }
            }
            break;
            case FACELIFT:
                faceLift = level;
                // Position 0 gives 0.5 and 100 gives 3.3; for example 50 gives 0.5 + 2.8 * 0.5 =
                // 1.9.
                setFaceLiftLevel(interpolate(level, 0.5f, 3.3f));
                if (level == 0) {
                    faceLiftEnabled = false;
                } else {
                    faceLiftEnabled = true;
                }
                break;
            case EYEBIGGER:
                eyeBigger = level;
                setEyeBiggerLevel(interpolate(level, 0.0f, 0.5f));
                if (eyeBigger == 0) {
                    eyeBiggerEnabled = false;
                } else {
                    eyeBiggerEnabled = true;
                }
                break;
            case EYESBEAUTY:
                eyesBeauty = level;
                setEyesBeautyLevel(interpolate(level, 0.3f, 1.7f));
                if (eyesBeauty == 0) {
                    eyesBeautyEnabled = false;
                } else {
                    eyesBeautyEnabled = true;
                }
                break;
            case BEAUTYWHITE:
                beautyWhite = level;
                // interpolate(level, 0, 100) returns the position itself as a float, so the cast
                // gives it back for whole positions: 37 becomes 37.0 and then 37.
                setBeautyWhite((int) interpolate(level, 0, 100));
                if (beautyWhite == 0) {
                    beautyWhiteEnabled = false;
                } else {
                    beautyWhiteEnabled = true;
                }
                break;
            case DERMABRASION_SIMPLIFIED:
                dermabrasionSimplified = level;
                // Inverted: a higher position gives a smaller level, with 0 giving 1.0 and 100
                // giving 0.0; DERMABRASION below uses the same mapping.
                setDermabrasionSimplifiedLevel(interpolate(level, 1.0f, 0.0f));
                if (dermabrasionSimplified == 0) {
                    dermabrasionSimplifiedEnabled = false;
                } else {
                    dermabrasionSimplifiedEnabled = true;
                }
                break;
            case DERMABRASION:
                dermabrasion = level;
                setDermabrasionLevel(interpolate(level, 1.0f, 0.0f));
                if (dermabrasion == 0) {
                    dermabrasionEnabled = false;
                } else {
                    dermabrasionEnabled = true;
                }
                break;
        }
    }

    public float getEyesBeautyLevel() {
        return eyesBeautyLevel;
    }

    public int getBeautyWhite() {
        return beautyWhiteLevel;
    }

    public float getDermabrasionLevel() {
        return dermabrasionLevel;
    }

    public float getDermabrasionSimplifiedLevel() {
        return dermabrasionSimplifiedLevel;
    }

    /**
     * Calls every reset method in this class, grouped as the basic tone controls, then tone, tint,
     * geometric and color effects, then the face and skin controls; faceEnabled and eyeEnabled are
     * not changed here.
     */
    public void resetAll() {
        resetBrightness();
        resetContrast();
        resetHighlight();
        resetSaturation();
        resetShadow();
        resetSharpen();
        resetCornerDarkness();
        resetColorTemp();
        resetExposure();

        resetTone();
        resetTint();
        resetRotate3dHorizontal();
        resetRotate3dVertical();
        resetRotate();
        resetLuxBlend();
        resetFade();
        resetLightShadow();
        resetColorShadow();
        resetColorHighlight();

        resetFaceLift();
        resetEyeBigger();
        resetEyesBeauty();
        resetBeautyWhite();
        resetDermabrasion();
        resetDermabrasionSimplified();
    }

    /**
     * True when any listed flag is set; faceLiftEnabled, eyeBiggerEnabled, eyesBeautyEnabled,
     * beautyWhiteEnabled, both dermabrasion flags, colorShadowEnabled and colorHighlightEnabled
     * are not consulted, so faceLiftEnabled alone still returns false.
     */
    public boolean isAnyEnabled() {
        return brightnessEnabled || contrastEnabled || highlightEnabled || saturationEnabled || shadowEnabled || sharpenEnabled || colorTempEnabled || cornerEnabled || exposureEnabled || luxBlendEnabled || toneEnabled || tintEnabled || rotate3dHorizontalEnabled || rotateEnabled || fadeEnabled || rotate3dVerticalEnabled || lightShadowEnabled || faceEnabled || eyeEnabled;
    }

    public void resetContrast() {
        contrast = 50;
        contrastLevel = 0.0f;
        contrastEnabled = false;
    }

    /**
     * Highlight is one-sided: its neutral position is 0, which setAdjustment maps to the 1.0 level
     * set here.
     */
    public void resetHighlight() {
        highlight = 0;
        highlightLevel = 1.0f;
        highlightEnabled = false;
    }

    public void resetSaturation() {
        saturation = 50;
        saturationLevel = 0.0f;
        saturationEnabled = false;
    }

    public void resetShadow() {
        shadowLevel = 0.0f;
        shadow = 0;
        shadowEnabled = false;
    }

    public void resetSharpen() {
        sharpenLevel = 0.0f;
        sharpen = 0;
        sharpenEnabled = false;
    }

    public void resetCornerDarkness() {
        cornerLevel = 3.0f;
        drakCorner = 0;
        cornerEnabled = false;
    }

    public void resetColorTemp() {
        colorTempLevel = 0.0f;
        colorTemp = 50;
        colorTempEnabled = false;
    }

    public void resetExposure() {
        exposureLevel = 0.0f;
        exposure = 50;
        exposureEnabled = false;
    }

    /**
     * Tone and tint have no setter in this class, so the values set here are what their getters
     * return.
     */
    public void resetTone() {
        toneEnabled = false;
        toneMidpoint = 0.5f;
        toneStrength = 1.0f;
    }

    public void resetTint() {
        tintEnabled = false;
        tintHue = 0.5f;
        tintSaturation = 0.5f;
        tintLightness = 0.5f;
    }

    public void resetRotate3dHorizontal() {
        rotate3dHorizontalEnabled = false;
        rotate3dHorizontalLevel = 1.0f;
        rotate3dHorizontal = 50;
    }

    public void resetRotate3dVertical() {
        rotate3dVerticalEnabled = false;
        rotate3dVerticalLevel = 1.0f;
        rotate3dVertical = 50;
    }

    public void resetRotate() {
        rotateEnabled = false;
        rotateLevel = 0.0f;
        rotate = 50;
    }

    public void resetLuxBlend() {
        luxBlendEnabled = false;
        luxBlendLevel = 0.0f;
        luxBlend = 50;
    }

    public void resetFade() {
        fadeEnabled = false;
        fadeLevel = 0.0f;
        fade = 0;
    }

    public void resetLightShadow() {
        lightShadowEnabled = false;
        lightShadowLevel = 0.0f;
        lightShadow = 50;
    }

    public void resetColorShadow() {
        colorShadowEnabled = false;
        colorShadowLevel = 0.5f;
        colorShadow = 50;
        colorShadowChannel = 0;
    }

    public void resetColorHighlight() {
        colorHighlightEnabled = false;
        colorHighlightLevel = 0.5f;
        colorHighlight = 50;
        colorHighlightChannel = 0;
    }

    public void resetFaceLift() {
        faceLiftEnabled = false;
        faceLiftLevel = 1.4f;
        faceLift = 0;
    }

    public void resetEyeBigger() {
        eyeBiggerEnabled = false;
        eyeBiggerLevel = 0.2f;
        eyeBigger = 0;
    }

    public void resetEyesBeauty() {
        eyesBeautyEnabled = false;
        eyesBeautyLevel = 1.0f;
        eyesBeauty = 0;
    }

    public void resetBeautyWhite() {
        beautyWhiteEnabled = false;
        beautyWhiteLevel = 0;
        beautyWhite = 0;
    }

    public void resetDermabrasion() {
        dermabrasionEnabled = false;
        dermabrasionLevel = 0.5f;
        dermabrasion = 0;
    }

    public void resetDermabrasionSimplified() {
        dermabrasionSimplifiedEnabled = false;
        dermabrasionSimplifiedLevel = 0.5f;
        dermabrasionSimplified = 0;
    }


    public float getBrightnessLevel() {
        return brightnessLevel;
    }
}
