package com.meltavex.filter.gpuimage;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A filter that loads its own lookup textures (getTextureIds) and binds them itself in
 * onDraw(int[], ...). Slot 0 of the texture array is the source image.
 */
public class MultiTextureFilter extends BaseFilter {

    public int positionAttribute;
    public int textureCoordinateAttribute;
    public int inputTextureUniform;

    private int[] textureIds;

    public MultiTextureFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        positionAttribute = getAttribPosition();
        textureCoordinateAttribute = getAttribTextureCoordinate();
        inputTextureUniform = getUniformTexture();
    }

    public void runPendingTasks() {
        runPendingOnDrawTasks();
    }

    /**
     * Returns the texture ids to bind: the source first, then the filter's own lookups.
     */
    public int[] getTextureIds(int sourceTextureId, Context context) {
        // The default returns only the source, so onDestroy deletes nothing.
        return new int[]{sourceTextureId};
    }

    /**
     * Draws with every texture of textureIds bound; the default binds only the source.
     */
    public void onDraw(int[] textureIds, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Binds only slot 0; a filter with lookups must override this to bind the rest.
        super.onDraw(textureIds[0], vertexBuffer, textureBuffer);
    }

    /**
     * As a layer, the lookup textures are loaded on the first draw and kept.
     */
    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The lookups load once, on the first draw, from FilterFactory.context, which must be set
        // by then.
        if (textureIds == null) {
            textureIds = getTextureIds(textureId, FilterFactory.context);
        }
        // Slot 0 is replaced on every draw because the source texture can change; the lookups
        // stay.
        textureIds[0] = textureId;
        onDraw(textureIds, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        // Deletes slots 1 onward only; slot 0 is the source, which this filter does not own.
        if (textureIds != null && textureIds.length > 1) {
            GLES20.glDeleteTextures(textureIds.length - 1, textureIds, 1);
        }
        // Cleared so that a draw after destroy loads the lookups again.
        textureIds = null;
        super.onDestroy();
    }
}
