package com.meltavex.filter.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Perspective correction: the output square is mapped onto the quadrilateral of four source
 * corners (top left, top right, bottom right, bottom left, as fractions of the image); outside the
 * image is black.
 */
public class PerspectiveFilter extends BaseFilter {

    /**
     * The transform maps each output coordinate to a source coordinate. The divide by z makes it
     * projective, and anything landing outside 0..1 is painted opaque black.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp mat3 transform;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec3 p = transform * vec3(textureCoordinate, 1.0);\n" +
            "    highp vec2 c = p.xy / p.z;\n" +
            "    if (c.x < 0.0 || c.x > 1.0 || c.y < 0.0 || c.y > 1.0) {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "    } else {\n" +
            "        gl_FragColor = texture2D(inputImageTexture, c);\n" +
            "    }\n" +
            "}\n";

    private final float[] matrix;
    private int transformLocation;

    public PerspectiveFilter(PointF[] corners) {
        super(SHADER);
        // Needs at least four non-null corners; the matrix is fixed for the life of the filter.
        matrix = squareToQuad(corners);
    }

    /**
     * The projective transform (column-major 3x3) that takes (0,0), (1,0), (1,1), (0,1) to the four
     * corners in that order.
     */
    static float[] squareToQuad(PointF[] q) {
        // dx3 and dy3 are zero when the corners form a parallelogram. Then g and h are zero and
        // the map is affine.
        float dx1 = q[1].x - q[2].x, dx2 = q[3].x - q[2].x, dx3 = q[0].x - q[1].x + q[2].x - q[3].x;
        float dy1 = q[1].y - q[2].y, dy2 = q[3].y - q[2].y, dy3 = q[0].y - q[1].y + q[2].y - q[3].y;
        float g = 0, h = 0;
        float det = dx1 * dy2 - dx2 * dy1;
        // det is zero when corners 1, 2 and 3 are collinear. g and h then stay 0 instead of
        // dividing by zero.
        if (det != 0) {
            g = (dx3 * dy2 - dx2 * dy3) / det;
            h = (dx1 * dy3 - dx3 * dy1) / det;
        }
        float a = q[1].x - q[0].x + g * q[1].x, b = q[3].x - q[0].x + h * q[3].x, c = q[0].x;
        float d = q[1].y - q[0].y + g * q[1].y, e = q[3].y - q[0].y + h * q[3].y, f = q[0].y;
        // Column-major with the last entry 1. The unit square (0,0),(1,0),(1,1),(0,1) gives det -1
        // and g = h = 0, which is the identity.
        return new float[]{a, d, g, b, e, h, c, f, 1};
    }

    @Override
    public void onInit() {
        super.onInit();
        transformLocation = GLES20.glGetUniformLocation(getProgram(), "transform");
    }

    @Override
    public void onSetUniforms() {
        super.onSetUniforms();
        // GLES 2.0 requires transpose false, which is why the matrix is already built
        // column-major.
        GLES20.glUniformMatrix3fv(transformLocation, 1, false, matrix, 0);
    }
}
