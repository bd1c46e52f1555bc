package com.meltavex.filter.gpuimage;

/**
 * Black and white by hue: the grey of each pixel is its channels weighted by the weights that the
 * lookup texture gives for its hue (the texture's x axis is the hue).
 */
public class HueLookupFilter extends FallbackTwoInputFilter {

    /** GLSL: the hue of a colour from 0 to 6 (0 red, 2 green, 4 blue); 0 for a grey. */
    static final String HUE =
            "mediump float hueOf(lowp vec3 c)\n" +
            "{\n" +
            "    mediump float maxC = max(c.r, max(c.g, c.b));\n" +
            "    mediump float minC = min(c.r, min(c.g, c.b));\n" +
            "    if (maxC <= minC) {\n" +
            "        return 0.0;\n" +
            "    }\n" +
            "    if (maxC == c.r) {\n" +
            "        return mod((c.g - c.b) / (maxC - minC), 6.0);\n" +
            "    } else if (maxC == c.g) {\n" +
            "        return (c.b - c.r) / (maxC - minC) + 2.0;\n" +
            "    }\n" +
            "    return (c.r - c.g) / (maxC - minC) + 4.0;\n" +
            "}\n";

    /**
     * Hue / 6 maps 0..6 onto x 0..1. The weights are scaled to sum 1, so weights (1, 1, 0) turn
     * (0.6, 0.2, 0.4) into 0.4; the 0.001 floor avoids dividing by zero on a black texel.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            HUE +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float hue = hueOf(color.rgb);\n" +
            "    lowp vec3 weights = texture2D(inputImageTexture2, vec2(hue / 6.0, 0.5)).rgb;\n" +
            "    lowp float grey = dot(color.rgb, weights / max(weights.r + weights.g + weights.b, 0.001));\n" +
            "    gl_FragColor = vec4(vec3(clamp(grey, 0.0, 1.0)), color.a);\n" +
            "}\n";

    public HueLookupFilter() {
        super(SHADER);
    }
}
