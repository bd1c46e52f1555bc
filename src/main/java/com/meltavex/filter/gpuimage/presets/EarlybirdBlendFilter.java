/*
 * Overlay-blends the earlybird overlay map onto the image at half the map's alpha. The constructor
 * loads the map as the second input.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * The second Earlybird step: the earlybird overlay map by overlay blend at half strength.
 */
public class EarlybirdBlendFilter extends TwoInputFilter {

    /**
     * Where the map's alpha is 1, the result lies halfway between the image and its overlay blend;
     * where it is 0, the image is unchanged.
     */
    static final String SHADER =
            PresetShaders.INPUTS_2 + PresetShaders.BLENDS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 o = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, overlay(color.rgb, o.rgb), o.a * 0.5), color.a);\n" +
            "}\n";

    public EarlybirdBlendFilter() {
        super(SHADER);
        setBitmap(PresetBitmaps.drawable(R.drawable.earlybirdoverlaymap));
    }
}
