package com.meltavex.filter.gpuimage;

import android.opengl.GLES20;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A single-pass shader filter. Inside a GroupLayer, setFirstInput and setSecondInput take the
 * output of an earlier filter of the group in place of the previous layer's output (first) or
 * as the second texture (second).
 */
public class BaseFilter extends Layer {

    public static final String VERTEX_SHADER = NO_FILTER_VERTEX_SHADER;

    /**
     * Copied from getProgram() in onInit; it stays 0 until then.
     */
    public int programId;

    BaseFilter firstInput;
    BaseFilter secondInput;

    /**
     * Named float uniforms, sent on every draw (1 to 4 values each).
     */
    private final Map<String, float[]> parameters = new LinkedHashMap<String, float[]>();
    /**
     * Once setTexelSize has taken effect, output size changes no longer overwrite the texel
     * uniforms.
     */
    private boolean texelSizeFixed;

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
        // Runs after the superclass has finished initialising, so the program is linked when the
        // parameters are sent.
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

    /**
     * Stores a float uniform (or vec2..vec4) by name; it is sent on every draw.
     */
    protected void setParameter(String name, float... values) {
        synchronized (parameters) {
            // The values are cloned, so a caller changing its array afterwards does not change the
            // stored value.
            parameters.put(name, values.clone());
        }
    }

    /**
     * Fixes the uniforms texelWidth and texelHeight to one pixel of a w x h image; without it they
     * follow the output size.
     */
    protected void setTexelSize(int width, int height) {
        // Zero or negative sizes are ignored, since 1.0f / 0 would give an infinite texel size.
        if (width > 0 && height > 0) {
            texelSizeFixed = true;
            setParameter("texelWidth", 1.0f / width);
            setParameter("texelHeight", 1.0f / height);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (!texelSizeFixed && width > 0 && height > 0) {
            setParameter("texelWidth", 1.0f / width);
            setParameter("texelHeight", 1.0f / height);
        }
    }

    protected float[] getParameter(String name) {
        synchronized (parameters) {
            return parameters.get(name);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        synchronized (parameters) {
            for (Map.Entry<String, float[]> entry : parameters.entrySet()) {
                // The location is looked up by name on every draw. A name the shader does not
                // declare gives -1, and GL ignores uniform calls at -1.
                int location = GLES20.glGetUniformLocation(getProgram(), entry.getKey());
                float[] v = entry.getValue();
                switch (v.length) {
                    case 1: GLES20.glUniform1f(location, v[0]); break;
                    case 2: GLES20.glUniform2f(location, v[0], v[1]); break;
                    case 3: GLES20.glUniform3f(location, v[0], v[1], v[2]); break;
                    // Arrays longer than four send only their first four values.
                    default: GLES20.glUniform4f(location, v[0], v[1], v[2], v[3]); break;
                }
            }
        }
        // Runs after the stored parameters are sent, so a subclass can override any of them here.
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
