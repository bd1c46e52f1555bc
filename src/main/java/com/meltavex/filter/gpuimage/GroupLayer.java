/*
 * Chains its layers through offscreen textures. onOutputSizeChanged allocates one framebuffer and
 * texture for each layer except the last. onDraw walks the list, draws each layer into its slot,
 * records that layer's output texture, and resolves first and second inputs from the outputs
 * recorded so far. The last layer draws into whatever framebuffer was bound when onDraw started.
 * The size must be set before drawing, because onDraw indexes the framebuffer arrays by layer
 * position.
 */
package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Runs its layers in order, each on the previous one's output; the last draws to the bound
 * framebuffer. A filter with a first input reads that earlier filter's output instead of the
 * previous layer's, and a two-input filter with a second input takes that filter's output as its
 * second texture. An input that is not a layer of the group (or not drawn yet) falls back to the
 * previous layer's output. An empty group passes the image through.
 */
public class GroupLayer extends Layer {

    /**
     * Held as given, not copied, and exposed by getLayers. The framebuffer arrays are sized from
     * this list in onOutputSizeChanged, so the list must not grow afterwards without another size
     * change.
     */
    private final List<Layer> layers;
    /**
     * One entry for each layer but the last. It is null when there are fewer than two layers and
     * after destroyFramebuffers.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * Vertically flipped coordinates, used only by the last layer, and only when the group holds
     * an even number of layers.
     */
    private final FloatBuffer flipTextureBuffer;

    public GroupLayer() {
        this(null);
    }

    public GroupLayer(List<Layer> layers) {
        this.layers = layers != null ? layers : new ArrayList<Layer>();
        cubeBuffer = toBuffer(FilterViewBinder.PREVIEW_VERTICES);
        textureBuffer = toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        flipTextureBuffer = toBuffer(TextureRotationUtil.getRotation(
                jp.co.cyberagent.android.gpuimage.util.Rotation.NORMAL, false, true));
    }

    /**
     * Direct, native-order buffer of 4 bytes per float, rewound to position 0 so GL reads from the
     * first value.
     */
    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (Layer layer : layers) {
            layer.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (Layer layer : layers) {
            layer.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Old targets are freed before new ones are made at the new size.
        if (frameBuffers != null) {
            destroyFramebuffers();
        }
        for (Layer layer : layers) {
            layer.onOutputSizeChanged(width, height);
        }
        // The last layer needs no target of its own. With three layers two framebuffers are made,
        // and with one layer none are made.
        int count = layers.size() - 1;
        if (count > 0) {
            frameBuffers = new int[count];
            frameBufferTextures = new int[count];
            for (int i = 0; i < count; i++) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameBufferTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
                // Allocates storage only, with no pixels. Linear filtering and edge clamping let
                // later layers sample the texture smoothly without wrapping at the borders.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cube, FloatBuffer texture) {
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        if (layers.isEmpty()) {
            super.onDraw(textureId, cube, texture);
            return;
        }
        // Saves the caller's framebuffer, because the intermediate steps rebind; the last layer
        // draws back into it.
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        // Outputs of the layers drawn so far. The last layer is never added, so an input naming
        // it, a later layer or an outside filter falls back to previous.
        Map<Layer, Integer> outputs = new HashMap<Layer, Integer>();
        int previous = textureId;
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            Layer layer = layers.get(i);
            boolean last = i == size - 1;
            int input = resolveInput(layer, outputs, previous);
            if (layer instanceof TwoInputFilter && ((BaseFilter) layer).secondInput != null) {
                Integer second = outputs.get(((BaseFilter) layer).secondInput);
                ((TwoInputFilter) layer).setSecondTexture(second != null ? second : previous);
            }
            if (last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                // Clears the target to transparent so that no pixels from an earlier frame remain
                // under this layer's draw.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Only the first layer uses the caller's quad and coordinates; later layers read a
            // framebuffer texture with the group's own quad. Example: with two layers the second
            // is last and 2 is even, so it reads flipped coordinates; with three layers the last
            // one reads unflipped.
            if (i == 0) {
                layer.draw(input, cube, texture);
            } else {
                layer.draw(input, cubeBuffer, (last && size % 2 == 0) ? flipTextureBuffer : textureBuffer);
            }
            if (!last) {
                previous = frameBufferTextures[i];
                outputs.put(layer, previous);
            }
        }
    }

    private static int resolveInput(Layer layer, Map<Layer, Integer> outputs, int previous) {
        if (layer instanceof BaseFilter && ((BaseFilter) layer).firstInput != null) {
            Integer first = outputs.get(((BaseFilter) layer).firstInput);
            if (first != null) {
                return first;
            }
        }
        return previous;
    }
}
