/*
 * Swaps the renderer's filter on the GL thread. The new filter is installed and the old one
 * destroyed. The new one is then initialized, its program is bound, and it is given the last
 * surface size from onSurfaceChanged, which is 0 x 0 if that has not run yet.
 */
package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

class SetFilterTask implements Runnable {
    final Layer newFilter;
    final FilterViewBinder renderer;

    SetFilterTask(FilterViewBinder renderer, Layer newFilter) {
        this.renderer = renderer;
        this.newFilter = newFilter;
    }

    public void run() {
        Layer oldFilter = this.renderer.filter;
        this.renderer.filter = this.newFilter;
        if (oldFilter != null) {
            oldFilter.destroy();
        }

        this.renderer.filter.init();
        GLES20.glUseProgram(renderer.filter.getProgram());
        this.renderer.filter.onOutputSizeChanged(this.renderer.surfaceWidth, this.renderer.surfaceHeight);
        Log.d("lin.wei", "GPUImageRenderNew setFilter mOutputHeight= " + this.renderer.surfaceHeight);
    }
}
