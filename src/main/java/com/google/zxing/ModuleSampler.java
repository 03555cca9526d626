package com.google.zxing;

/**
 * Samples the square of pixels around a point.
 */
public final class ModuleSampler {

    private ModuleSampler() {
    }

    /**
     * Returns the share of black pixels ([0]) and of white ones ([1]) in the size-by-size square
     * centred on the point. The square is clipped to the image; pixels outside it count as neither.
     */
    public static float[] sample(BitMatrix image, FloatPoint center, int size) {
        int left = (int) center.a - size / 2;
        int top = (int) center.b - size / 2;
        int black = 0;
        int white = 0;
        for (int y = Math.max(0, top); y < Math.min(image.height, top + size); y++) {
            for (int x = Math.max(0, left); x < Math.min(image.width, left + size); x++) {
                if (image.get(x, y)) {
                    black++;
                } else {
                    white++;
                }
            }
        }
        float area = (float) size * size;
        return new float[]{black / area, white / area};
    }
}
