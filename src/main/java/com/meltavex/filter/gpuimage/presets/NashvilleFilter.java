package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.TwoInputFilter;

/**
 * Nashville: each channel through its row of the nashville map.
 */
public class NashvilleFilter extends TwoInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "lowp vec3 mapChannels(sampler2D map, lowp vec3 c)\n" +
            "{\n" +
            "    return vec3(texture2D(map, vec2(c.r, 0.16666)).r,\n" +
            "        texture2D(map, vec2(c.g, 0.5)).g,\n" +
            "        texture2D(map, vec2(c.b, 0.83333)).b);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mapChannels(inputImageTexture2, color.rgb), color.a);\n" +
            "}\n";

    public NashvilleFilter() {
        super(SHADER);
        setBitmap(PresetBitmaps.drawable(R.drawable.nashvillemap));
    }
}
