package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

/**
 * A two-input filter whose shader blends by the uniform mixturePercent (0 keeps the input, 1 gives
 * the full effect).
 */
public class MixtureFilter extends TwoInputFilter {
    private int mixtureLocation;
    private float mixturePercent = 1.0f;

    public MixtureFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // A shader without mixturePercent gives location -1, and GL ignores sets to it.
        mixtureLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Sends the kept value on every uniform update, so the default 1 applies without a call.
        setMixturePercent(mixturePercent);
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
        setFloat(mixtureLocation, mixturePercent);
    }
}
