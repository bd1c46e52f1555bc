package com.meltavex.filter.gpuimage;

/**
 * Black and white by hue: the grey of each pixel is its channels weighted by the weights that the
 * lookup texture gives for its hue (the texture's x axis is the hue).
 */
public class HueLookupFilter extends FallbackTwoInputFilter {

    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float maxC = max(color.r, max(color.g, color.b));\n" +
            "    lowp float minC = min(color.r, min(color.g, color.b));\n" +
            "    lowp float hue = 0.0;\n" +
            "    if (maxC > minC) {\n" +
            "        if (maxC == color.r) {\n" +
            "            hue = mod((color.g - color.b) / (maxC - minC), 6.0);\n" +
            "        } else if (maxC == color.g) {\n" +
            "            hue = (color.b - color.r) / (maxC - minC) + 2.0;\n" +
            "        } else {\n" +
            "            hue = (color.r - color.g) / (maxC - minC) + 4.0;\n" +
            "        }\n" +
            "    }\n" +
            "    lowp vec3 weights = texture2D(inputImageTexture2, vec2(hue / 6.0, 0.5)).rgb;\n" +
            "    lowp float grey = dot(color.rgb, weights / max(weights.r + weights.g + weights.b, 0.001));\n" +
            "    gl_FragColor = vec4(vec3(clamp(grey, 0.0, 1.0)), color.a);\n" +
            "}\n";

    public HueLookupFilter() {
        super(SHADER);
    }
}
