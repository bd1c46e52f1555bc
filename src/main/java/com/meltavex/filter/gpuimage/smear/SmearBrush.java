package com.meltavex.filter.gpuimage.smear;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: the brush, its size (diameter in pixels of the image) and its points.
 */
public class SmearBrush {
    public final BrushType mode;
    public final int size;
    /**
     * GpuFilter reads these in insertion order, which is the order the dabs are painted.
     */
    final List<Point> points = new ArrayList<Point>();

    public SmearBrush(BrushType mode, int size) {
        this.mode = mode;
        this.size = size;
    }

    public void addPoint(Point point) {
        points.add(point);
    }

    /**
     * The last point of the stroke, or null before the first.
     */
    public Point getLastPoint() {
        // Returns the stored Point object itself.
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }
}
