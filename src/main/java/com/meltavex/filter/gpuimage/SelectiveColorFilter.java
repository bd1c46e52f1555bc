/*
 * Weights each pixel by how much it belongs to the chosen range, then moves its channels by the
 * weighted shift; all values are fixed at construction. Ranges 1 to 6 are weighted by hue distance
 * times chroma, and ranges 7 to 9 by luminance. Cyan, magenta and yellow lower red, green and
 * blue, black lowers all three, and lightness raises all three.
 */
package com.meltavex.filter.gpuimage;

/**
 * Selective colour: adjusts the pixels of one colour range (1 reds, 2 yellows, 3 greens, 4 cyans,
 * 5 blues, 6 magentas, 7 whites, 8 neutrals, 9 blacks) by cyan, magenta, yellow and black amounts
 * in percent, then shifts their lightness by the last value in percent.
 */
public class SelectiveColorFilter extends BaseFilter {

    /**
     * The range uniform is a float, so it is tested against half steps rather than for equality.
     * Hue is compared on a 0..6 wheel around the centre range - 1, with wrap-around. Example: for
     * range 1, a pixel of hue 0.5 (or 5.5) and chroma 0.8 gets a weight of 0.5 × 0.8 = 0.4; with
     * cyan 20 and black 10, red then moves by -0.3 × 0.4 = -0.12.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const lowp vec3 luma = vec3(0.2125, 0.7154, 0.0721);\n" +
            "uniform mediump float range;\n" +
            "uniform mediump vec4 cmyk;\n" +
            "uniform mediump float lightness;\n" +
            HueLookupFilter.HUE +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float maxC = max(color.r, max(color.g, color.b));\n" +
            "    lowp float minC = min(color.r, min(color.g, color.b));\n" +
            "    lowp float weight = 0.0;\n" +
            "    if (range < 6.5) {\n" +
            "        mediump float hue = hueOf(color.rgb);\n" +
            "        mediump float centre = range - 1.0;\n" +
            "        mediump float d = abs(hue - centre);\n" +
            "        d = min(d, 6.0 - d);\n" +
            "        weight = (1.0 - clamp(d, 0.0, 1.0)) * (maxC - minC);\n" +
            "    } else {\n" +
            "        lowp float l = dot(color.rgb, luma);\n" +
            "        if (range < 7.5) {\n" +
            "            weight = smoothstep(0.5, 1.0, l);\n" +
            "        } else if (range < 8.5) {\n" +
            "            weight = 1.0 - abs(l - 0.5) * 2.0;\n" +
            "        } else {\n" +
            "            weight = 1.0 - smoothstep(0.0, 0.5, l);\n" +
            "        }\n" +
            "    }\n" +
            "    lowp vec3 shift = -(cmyk.rgb + vec3(cmyk.a)) / 100.0 + vec3(lightness / 100.0);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + shift * weight, 0.0, 1.0), color.a);\n" +
            "}\n";

    /**
     * A range above 9 falls to the blacks weighting, because the shader tests only upper bounds.
     */
    public SelectiveColorFilter(int range, int cyan, int magenta, int yellow, int black, int lightness) {
        super(SHADER);
        setParameter("range", range);
        setParameter("cmyk", cyan, magenta, yellow, black);
        setParameter("lightness", lightness);
    }
}
