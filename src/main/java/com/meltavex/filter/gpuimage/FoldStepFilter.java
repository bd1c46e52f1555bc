package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

/**
 * A map filter applied with a level (foldStep), sent as the uniform foldStep scaled to -1..1
 * (a step of 100 is the full map, 0 leaves the image, negative steps go the other way).
 */
public class FoldStepFilter extends TwoInputFilter {
    private int foldStepLocation;
    private int foldStep = 100;

    public FoldStepFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        foldStepLocation = GLES20.glGetUniformLocation(getProgram(), "foldStep");
    }

    @Override
    public void updateUniforms() {
        super.updateUniforms();
        // Sends the kept step again on each uniform update, so the value set before init reaches
        // the program.
        setFoldStep(foldStep);
    }

    public void setFoldStep(int foldStep) {
        this.foldStep = foldStep;
        // Dividing by 100.0f avoids integer division: a step of 50 sends 0.5, -100 sends -1.
        setFloat(foldStepLocation, foldStep / 100.0f);
    }
}
