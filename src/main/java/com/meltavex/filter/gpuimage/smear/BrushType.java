package com.meltavex.filter.gpuimage.smear;

/**
 * The smear brushes: oil paint, eraser (brings the original back), colour splash (grey), two
 * gingham patterns and mosaic.
 */
public enum BrushType {
    /**
     * A constant with no case in GpuFilter.effect paints the source, like Eraser.
     */
    OilPaintPen, Eraser, Splash, Gingham, Gingham2, Mosaic
}
