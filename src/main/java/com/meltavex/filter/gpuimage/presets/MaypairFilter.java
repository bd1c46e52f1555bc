package com.meltavex.filter.gpuimage.presets;

import com.meltavex.filter.gpuimage.FiveInputFilter;

/**
 * Maypair: a glow field screened over the image, an overlay map, a colour overlay by soft light,
 * then a light tint from the colour gradient by luminance.
 */
public class MaypairFilter extends FiveInputFilter {

    /**
     * This is a screen with the glow halved: glow 1 over 0.5 gives 1 - 0.5 * 0.5 = 0.75. Both
     * overlays weigh by their own alpha, so transparent texels leave the pixel unchanged.
     */
    static final String SHADER =
            PresetShaders.INPUTS_5 + PresetShaders.LUMA + PresetShaders.BLENDS +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 glow = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    lowp vec3 c = 1.0 - (1.0 - color.rgb) * (1.0 - glow * 0.5);\n" +
            "    lowp vec4 o = texture2D(inputImageTexture3, textureCoordinate3);\n" +
            "    c = mix(c, overlay(c, o.rgb), o.a);\n" +
            "    lowp vec4 co = texture2D(inputImageTexture4, textureCoordinate4);\n" +
            "    c = mix(c, softLight(c, co.rgb), co.a);\n" +
            "    lowp vec3 g = texture2D(inputImageTexture5, vec2(dot(c, luma), 0.5)).rgb;\n" +
            "    gl_FragColor = vec4(mix(c, g, 0.2), color.a);\n" +
            "}\n";

    public MaypairFilter() {
        super(SHADER);
    }
}
