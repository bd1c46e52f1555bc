package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/**
 * Lays a texture over the input by its alpha, mixed in by the mix (1 by default): TextureFilter's
 * shader.
 */
public class TextureBlendFilter extends TwoInputFilter {

    /**
     * Same shader as TextureFilter, but built on TwoInputFilter's texture slots.
     */
    static final String SHADER = TextureFilter.SHADER;

    public TextureBlendFilter() {
        super(SHADER);
        // Full mix, so the texture shows at its own alpha.
        setMix(1.0f);
    }

    public void setTexture(Bitmap texture) {
        setBitmap(texture);
    }

    public void setMix(float mix) {
        setParameter("mixturePercent", mix);
    }
}
