package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;

/**
 * A point in an image: x in a, y in b.
 */
public final class FloatPoint {
    public final float a;
    public final float b;

    public FloatPoint(float x, float y) {
        this.a = x;
        this.b = y;
    }

    /**
     * The unit vector pointing from one point towards the other.
     */
    public static FloatPoint direction(FloatPoint from, FloatPoint to) {
        float distance = distance(from, to);
        return new FloatPoint((to.a - from.a) / distance, (to.b - from.b) / distance);
    }

    public static float distance(FloatPoint p, FloatPoint q) {
        return MathUtils.distance(p.a, p.b, q.a, q.b);
    }
}
