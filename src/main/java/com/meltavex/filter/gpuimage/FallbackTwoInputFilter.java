package com.meltavex.filter.gpuimage;

/**
 * A two-input filter made by the fallback (createBlend) path of the filter loader. The no-arg
 * form passes the input through.
 */
public class FallbackTwoInputFilter extends TwoInputFilter {
    public FallbackTwoInputFilter() {
        // This shader samples only the first texture, so whatever is set as the second texture is
        // ignored.
        this("varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
    }

    public FallbackTwoInputFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
