package com.meltavex.filter.gpuimage;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A drawable GL node: a GPUImage filter that draws its input texture through its own program. A
 * plain Layer passes the image through unchanged.
 */
public class Layer extends GPUImageFilter {

    /**
     * Uses GPUImage's default shaders, hence the pass-through.
     */
    public Layer() {
        super();
    }

    public Layer(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Compiles the program on the GL thread; a second call does nothing.
     */
    public void init() {
        ifNeedInit();
    }

    /**
     * Draws textureId into the bound framebuffer with the given quad and texture coordinates.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Subclasses override draw to prepare extra textures before onDraw; GroupLayer calls draw.
        onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
