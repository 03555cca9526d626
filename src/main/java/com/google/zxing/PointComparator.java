package com.google.zxing;

import java.util.Comparator;

/**
 * Orders a ModuleGridFinder's candidates by how far along its first axis from the origin each
 * was found.
 */
public final class PointComparator implements Comparator<FloatPoint> {
    private final ModuleGridFinder finder;

    public PointComparator(ModuleGridFinder finder) {
        this.finder = finder;
    }

    @Override
    public int compare(FloatPoint p, FloatPoint q) {
        return Float.compare(along(p), along(q));
    }

    private float along(FloatPoint p) {
        return (p.a - finder.origin.a) * finder.xAxis.a + (p.b - finder.origin.b) * finder.xAxis.b;
    }
}
