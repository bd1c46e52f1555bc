/*
 * Each extra input has a slot i holding a bitmap, a texture id (-1 while empty) and the location
 * of the uniform inputImageTexture(i + 2). Bitmaps set before initialisation are uploaded in
 * onInitialized, and later ones are queued through runOnDraw. Before each draw, onDrawArraysPre
 * binds slot i to texture unit i + 1, leaving unit 0 for the main input.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A filter that samples extra textures besides its input: inputImageTexture2 (and, in the
 * subclasses, up to inputImageTexture6). Each extra texture comes from a bitmap, or for the
 * second one from the output of the filter given to setSecondInput inside a GroupLayer.
 */
public class TwoInputFilter extends BaseFilter {

    /**
     * All six varyings get the same coordinates, so every extra texture is sampled at the pixel's
     * own position and has to line up with the input.
     */
    public static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            "varying vec2 textureCoordinate4;\n" +
            "varying vec2 textureCoordinate5;\n" +
            "varying vec2 textureCoordinate6;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate4 = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate5 = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate6 = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Kept so uploads can happen at initialisation, and so onDestroy deletes only textures made
     * from bitmaps.
     */
    protected final Bitmap[] bitmaps;
    protected final int[] textures;
    private final int[] uniforms;

    public TwoInputFilter(String fragmentShader) {
        this(fragmentShader, 1);
    }

    protected TwoInputFilter(String fragmentShader, int extraInputs) {
        super(VERTEX_SHADER, fragmentShader);
        bitmaps = new Bitmap[extraInputs];
        textures = new int[extraInputs];
        uniforms = new int[extraInputs];
        // -1 marks an empty slot: onDrawArraysPre skips it, and an upload makes a new texture
        // instead of refilling one.
        java.util.Arrays.fill(textures, -1);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < uniforms.length; i++) {
            // A shader without that sampler gets location -1, and GL ignores uniform calls on -1.
            uniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                loadBitmap(i, bitmaps[i]);
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapAt(0, bitmap);
    }

    protected void setBitmapAt(final int index, final Bitmap bitmap) {
        // A null bitmap is ignored, so the slot keeps what it had.
        if (bitmap == null) {
            return;
        }
        bitmaps[index] = bitmap;
        // Before initialisation the bitmap is only stored, and onInitialized uploads it; an index
        // beyond the slot count throws.
        if (isInitialized()) {
            runOnDraw(new Runnable() {
                public void run() {
                    loadBitmap(index, bitmap);
                }
            });
        }
    }

    private void loadBitmap(int index, Bitmap bitmap) {
        // A recycled bitmap is skipped, leaving the slot's previous texture in place.
        if (!bitmap.isRecycled()) {
            textures[index] = TextureLoader.loadTexture(bitmap, textures[index], false);
        }
    }

    /**
     * Uses an existing texture, such as another filter's output, as the second input.
     */
    public void setSecondTexture(int textureId) {
        // With no bitmap in slot 0, onDestroy only clears this id and leaves deleting the texture
        // to its owner.
        textures[0] = textureId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < textures.length; i++) {
            if (bitmaps[i] != null && textures[i] != -1) {
                GLES20.glDeleteTextures(1, new int[]{textures[i]}, 0);
            }
            textures[i] = -1;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != -1) {
                // Slot 0 uses GL_TEXTURE1 and sampler value 1 for inputImageTexture2; slot 4 uses
                // unit 5 for inputImageTexture6.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glUniform1i(uniforms[i], 1 + i);
            }
        }
        // Switching back to unit 0 keeps later binds aimed at the main input's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
