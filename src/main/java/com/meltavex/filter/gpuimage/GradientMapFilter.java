/*
 * Recolours each pixel by its luminance through a gradient texture. The luma weights sum to 1.0,
 * so black samples the left end and white the right end of the row at v = 0.5. The result is mixed
 * with the original colour by mixturePercent, and the original alpha is kept.
 */
package com.meltavex.filter.gpuimage;

public class GradientMapFilter extends MixtureBlendFilter {
    public GradientMapFilter() {
        super("varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            " uniform lowp float mixturePercent;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   lowp vec3 texel = textureColor.rgb;\n" +
            "   lowp vec3 luma = vec3(.2125, .7154, .0721);\n" +
            "   lowp float t = dot(luma, texel);\n" +
            "   lowp vec3 gradSample = texture2D(inputImageTexture2, vec2(t, .5)).rgb;\n" +
            "\n" +
            "   lowp vec4 textureColorTemp = vec4(gradSample, 1.0);\n" +
            "   gl_FragColor = vec4(mix(textureColor.rgb, textureColorTemp.rgb, textureColorTemp.a * mixturePercent), textureColor.a);\n" +
            " }");
    }

    /**
     * Only forwards to the parent setter.
     */
    @Override
    public void setMixturePercent(float mixturePercent) {
        super.setMixturePercent(mixturePercent);
    }
}
