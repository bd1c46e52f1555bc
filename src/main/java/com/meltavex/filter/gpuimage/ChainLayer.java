package com.meltavex.filter.gpuimage;

import java.util.List;

/**
 * A plain chain of layers, each drawn on the previous one's output. An empty chain passes the
 * image through.
 */
public class ChainLayer extends GroupLayer {
    public ChainLayer() {
        super();
    }

    /**
     * The list is passed to GroupLayer as given.
     */
    public ChainLayer(List<Layer> layers) {
        super(layers);
    }
}
