/*
 * Builds a six-input filter: two 30% soft light blends, the curves map, a multiply by the warm
 * overlay and the colour shift map, applied in that order because each step reads the colour left
 * by the one before.
 */
package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.R;
import com.meltavex.filter.gpuimage.SixInputFilter;

/**
 * Toaster: a metal texture by soft light, a soft light texture, the curves map, a warm overlay map
 * (multiplied) and a colour shift map.
 */
public class ToastorFilter extends SixInputFilter {

    /**
     * For colour 0.5 and soft light texture 0.5, softLight gives 0.5625, and the 0.3 mix gives
     * 0.51875.
     */
    static final String SHADER =
            PresetShaders.INPUTS_6 + PresetShaders.MAP_CHANNELS + PresetShaders.BLENDS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 c = mix(color.rgb, softLight(color.rgb, texture2D(inputImageTexture2, textureCoordinate2).rgb), 0.3);\n" +
            "    c = mix(c, softLight(c, texture2D(inputImageTexture3, textureCoordinate3).rgb), 0.3);\n" +
            "    c = mapChannels(inputImageTexture4, c);\n" +
            "    c *= texture2D(inputImageTexture5, textureCoordinate5).rgb;\n" +
            "    c = mapChannels(inputImageTexture6, c);\n" +
            "    gl_FragColor = vec4(c, color.a);\n" +
            "}\n";

    public ToastorFilter() {
        super(SHADER);
        // The drawables follow the shader's textures 2 to 6 in order; each is null when
        // FilterFactory holds no context.
        setBitmaps(PresetBitmaps.drawable(R.drawable.toastermetal),
                PresetBitmaps.drawable(R.drawable.toastersoftlight),
                PresetBitmaps.drawable(R.drawable.toastercurves),
                PresetBitmaps.drawable(R.drawable.toasteroverlaymapwarm),
                PresetBitmaps.drawable(R.drawable.toastercolorshift));
    }
}
