package com.meltavex.filter.gpuimage;

import android.content.Context;

/**
 * Holds the context whose resources the filters are loaded from.
 */
public class ResourceLoader {
    private final Context context;

    /**
     * Stores the given context as is, without checking it for null.
     */
    public ResourceLoader(Context context) {
        this.context = context;
    }
}
