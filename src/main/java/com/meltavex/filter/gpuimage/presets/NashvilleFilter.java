/*
 * Builds a two-input filter whose shader sends each pixel's red, green and blue through their rows
 * of the nashville map and keeps its alpha.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * Nashville: each channel through its row of the nashville map.
 */
public class NashvilleFilter extends TwoInputFilter {

    static final String SHADER =
            PresetShaders.INPUTS_2 + PresetShaders.MAP_CHANNELS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mapChannels(inputImageTexture2, color.rgb), color.a);\n" +
            "}\n";

    public NashvilleFilter() {
        super(SHADER);
        // Gets a null bitmap when FilterFactory holds no context.
        setBitmap(PresetBitmaps.drawable(R.drawable.nashvillemap));
    }
}
