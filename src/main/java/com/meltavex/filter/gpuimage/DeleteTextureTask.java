/*
 * Deletes the renderer's current GL texture on the GL thread once deleteTexture queues it, then
 * sets textureId to -1, meaning no texture.
 */
package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

class DeleteTextureTask implements Runnable {
    final FilterViewBinder renderer;

    DeleteTextureTask(FilterViewBinder renderer) {
        this.renderer = renderer;
    }

    public void run() {
        int[] textures = new int[1];
        textures[0] = renderer.textureId;
        GLES20.glDeleteTextures(1, textures, 0);
        this.renderer.textureId = -1;
    }
}
