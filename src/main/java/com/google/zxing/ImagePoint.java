package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;

/**
 * A point in an image: x in a, y in b.
 */
public final class ImagePoint {
    public final float a;
    public final float b;

    public ImagePoint(float x, float y) {
        this.a = x;
        this.b = y;
    }

    /**
     * The unit vector pointing from one point towards the other.
     */
    public static ImagePoint direction(ImagePoint from, ImagePoint to) {
        float distance = distance(from, to);
        return new ImagePoint((to.a - from.a) / distance, (to.b - from.b) / distance);
    }

    public static float distance(ImagePoint p, ImagePoint q) {
        return MathUtils.distance(p.a, p.b, q.a, q.b);
    }
}
