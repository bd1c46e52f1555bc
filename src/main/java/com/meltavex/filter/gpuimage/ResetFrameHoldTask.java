/*
 * Clears the renderer's frameHold on the GL thread. When built with false, as setFrameHold(false)
 * does, it first sleeps 20 ms, which delays that draw.
 */
package com.meltavex.filter.gpuimage;

class ResetFrameHoldTask implements Runnable {
    final boolean waitBeforeReset;
    final FilterViewBinder renderer;

    ResetFrameHoldTask(FilterViewBinder renderer, boolean waitBeforeReset) {
        this.renderer = renderer;
        this.waitBeforeReset = waitBeforeReset;
    }

    public void run() {
        if(!waitBeforeReset) {
            try {
                Thread.sleep(20);
            } catch (Exception e) {

            }
        }
        this.renderer.frameHold = false;
    }
}
