package com.meltavex.filter.gpuimage;

/**
 * A single-pass shader filter. Inside a GroupLayer, setFirstInput and setSecondInput take the
 * output of an earlier filter of the group in place of the previous layer's output (first) or
 * as the second texture (second).
 */
public class BaseFilter extends Layer {

    public static final String VERTEX_SHADER = NO_FILTER_VERTEX_SHADER;

    public int programId;

    BaseFilter firstInput;
    BaseFilter secondInput;

    public BaseFilter() {
        super();
    }

    public BaseFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        programId = getProgram();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateUniforms();
    }

    /**
     * Sends the stored parameters; runs once after the program is linked.
     */
    public void updateUniforms() {
    }

    /**
     * Runs on every draw, just before the quad is drawn.
     */
    public void onSetUniforms() {
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        onSetUniforms();
    }

    public void setFirstInput(BaseFilter filter) {
        this.firstInput = filter;
    }

    public void setSecondInput(BaseFilter filter) {
        this.secondInput = filter;
    }

    public BaseFilter getFirstInput() {
        return firstInput;
    }

    public BaseFilter getSecondInput() {
        return secondInput;
    }

    @Override
    public void setFloat(int location, float value) {
        super.setFloat(location, value);
    }

    @Override
    public void setInteger(int location, int value) {
        super.setInteger(location, value);
    }
}
