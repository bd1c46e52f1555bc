package com.meltavex.filter.gpuimage;

import java.util.List;

/**
 * The preset chains: a ChainLayer over a given list of layers.
 */
public class ChainGroupLayer extends ChainLayer {
    /**
     * Adds nothing to ChainLayer; only the type differs.
     */
    public ChainGroupLayer(List<Layer> layers) {
        super(layers);
    }
}
