package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;

/**
 * A point in an image: x in a, y in b.
 */
public final class c5 {
    public final float a;
    public final float b;

    public c5(float x, float y) {
        this.a = x;
        this.b = y;
    }

    /**
     * The unit vector pointing from one point towards the other.
     */
    public static c5 a(c5 from, c5 to) {
        float distance = b(from, to);
        return new c5((to.a - from.a) / distance, (to.b - from.b) / distance);
    }

    public static float b(c5 p, c5 q) {
        return MathUtils.distance(p.a, p.b, q.a, q.b);
    }
}
