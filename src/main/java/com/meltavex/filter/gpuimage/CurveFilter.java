/*
 * Turns an .acv file into four 256-entry lookup tables using a natural cubic spline. It then
 * combines the composite and per-channel tables into a 256 x 1 RGBA texture on texture unit 1,
 * which the shader samples once per channel. setCurve parses the file and re-uploads on the GL
 * thread if the filter is already initialized. Otherwise, onInitialized uploads whatever curves
 * are stored. curveTexture is -1 until the first upload and goes back to -1 on destroy.
 */
package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Tone curves read from a Photoshop curve file (.acv): big-endian shorts giving a version, the
 * number of curves, then per curve its point count and (output, input) pairs from 0 to 255. The
 * curves are, in order, the composite, red, green and blue curve; missing ones are straight.
 * Each channel goes through the composite curve, then its own. A smooth (natural cubic) curve is
 * drawn through the points.
 */
public class CurveFilter extends BaseFilter {

    /**
     * The texture already holds the composite curve followed by each channel's curve. One lookup
     * per channel at the channel's own value is therefore enough, and mixturePercent 1 applies the
     * curves fully.
     */
    static final String SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D curveTexture;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 curved = vec3(texture2D(curveTexture, vec2(color.r, 0.5)).r,\n" +
            "        texture2D(curveTexture, vec2(color.g, 0.5)).g,\n" +
            "        texture2D(curveTexture, vec2(color.b, 0.5)).b);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, curved, mixturePercent), color.a);\n" +
            "}\n";

    /**
     * Starts with straight curves, so the filter passes colours through until a file is read.
     */
    private int[][] curves = identityCurves();
    /**
     * -1 means no GL texture exists yet. The first upload creates one, and onDestroy sets it back
     * to -1.
     */
    private int curveTexture = -1;
    private int curveTextureLocation;

    public CurveFilter() {
        super(SHADER);
        setParameter("mixturePercent", 1.0f);
    }

    /**
     * Reads the curves from the stream and closes it. An unreadable stream leaves straight
     * curves.
     */
    public void setCurve(InputStream input) {
        try {
            // readCurves fills a fresh array, so curves changes only after a complete read. An
            // IOException instead resets it to straight curves, which also discards earlier ones.
            curves = readCurves(input);
        } catch (IOException e) {
            e.printStackTrace();
            curves = identityCurves();
        } finally {
            try {
                // Closes the stream on success and on failure. Any error during close is
                // swallowed.
                input.close();
            } catch (Exception e) {
            }
        }
        // Before initialization there is no program or texture to update, and onInitialized
        // uploads the stored curves later. After initialization, the upload is queued with
        // runOnDraw so that its GL calls run at draw time.
        if (isInitialized()) {
            runOnDraw(new Runnable() {
                public void run() {
                    uploadCurves();
                }
            });
        }
    }

    /**
     * The composite, red, green and blue tables, 256 entries from 0 to 255 each.
     */
    public int[][] getCurves() {
        return curves;
    }

    public static int[][] identityCurves() {
        int[][] tables = new int[4][256];
        for (int c = 0; c < 4; c++) {
            for (int i = 0; i < 256; i++) {
                tables[c][i] = i;
            }
        }
        return tables;
    }

    public static int[][] readCurves(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        // The version short is read only to advance the stream.
        in.readShort();
        int count = in.readShort();
        int[][] tables = identityCurves();
        for (int c = 0; c < count; c++) {
            int points = in.readShort();
            float[] xs = new float[points];
            float[] ys = new float[points];
            for (int p = 0; p < points; p++) {
                // Each point is stored output first, so ys takes the first short and xs the
                // second.
                ys[p] = in.readShort();
                xs[p] = in.readShort();
            }
            // Curves after the fourth are still read so that parsing stays aligned, but they are
            // dropped. A curve with fewer than two points stays straight.
            if (c < 4 && points >= 2) {
                tables[c] = spline(xs, ys);
            }
        }
        return tables;
    }

    /**
     * A natural cubic spline through the points (x ascending), sampled at 0..255 and clamped to
     * 0..255; flat beyond the first and last point.
     */
    static int[] spline(float[] xs, float[] ys) {
        int n = xs.length;
        double[] second = new double[n];
        double[] u = new double[n];
        // Forward sweep of the tridiagonal system for the second derivatives. second[0] and u[0]
        // stay 0, which is the natural condition at the first point.
        for (int i = 1; i < n - 1; i++) {
            double sig = (xs[i] - xs[i - 1]) / (double) (xs[i + 1] - xs[i - 1]);
            double p = sig * second[i - 1] + 2.0;
            second[i] = (sig - 1.0) / p;
            u[i] = (ys[i + 1] - ys[i]) / (double) (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (double) (xs[i] - xs[i - 1]);
            u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        // Natural condition at the last point: zero curvature.
        second[n - 1] = 0;
        // Back-substitution, running from the end toward the first point.
        for (int k = n - 2; k >= 0; k--) {
            second[k] = second[k] * second[k + 1] + u[k];
        }
        int[] table = new int[256];
        for (int x = 0; x < 256; x++) {
            double y;
            // Inputs outside the first and last points take those points' outputs, so the curve is
            // flat there.
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                int k = 0;
                // Finds the interval with xs[k] < x <= xs[k+1]. At x = xs[k+1], b is 1 and a is 0,
                // so the curve passes exactly through each point.
                while (k < n - 2 && x > xs[k + 1]) {
                    k++;
                }
                double h = xs[k + 1] - xs[k];
                double a = (xs[k + 1] - x) / h;
                double b = (x - xs[k]) / h;
                // Example: the points (0,0) and (255,255) give no interior rows, so every second
                // derivative is 0 and y = b * 255 = x. That is a straight line.
                y = a * ys[k] + b * ys[k + 1] + ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1]) * h * h / 6.0;
            }
            // A spline can overshoot between points, so values are rounded and clamped to 0..255
            // to fit a texture byte.
            table[x] = (int) Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }

    @Override
    public void onInit() {
        super.onInit();
        curveTextureLocation = GLES20.glGetUniformLocation(getProgram(), "curveTexture");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadCurves();
    }

    private void uploadCurves() {
        // Each channel is looked up at the composite's output, so the composite applies first.
        // Example: if the composite maps 100 to 120 and red maps 120 to 140, red texel 100 stores
        // 140. Alpha is 255.
        byte[] bytes = new byte[256 * 4];
        for (int i = 0; i < 256; i++) {
            int composite = curves[0][i];
            bytes[i * 4] = (byte) curves[1][composite];
            bytes[i * 4 + 1] = (byte) curves[2][composite];
            bytes[i * 4 + 2] = (byte) curves[3][composite];
            bytes[i * 4 + 3] = (byte) 255;
        }
        // The texture is created once and reused, so later uploads replace its contents without
        // creating a new one.
        if (curveTexture == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            curveTexture = textures[0];
        }
        // Uses unit 1 so the input image on unit 0 is not disturbed. Unit 0 is made active again
        // at the end, so later texture calls do not land on the curve.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps lookups at 0 and 1 from wrapping to the opposite end of the table.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(bytes));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Rebinds the curve on unit 1 and points the sampler there on every draw, rather than
        // relying on binding state left from the upload.
        if (curveTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
            GLES20.glUniform1i(curveTextureLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void onDestroy() {
        // Deletes the texture before the base teardown. Resetting to -1 makes a later upload
        // create a fresh one.
        if (curveTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
            curveTexture = -1;
        }
        super.onDestroy();
    }
}
