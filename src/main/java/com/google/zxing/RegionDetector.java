package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;

/**
 * Base of a detector that searches an image around a point: holds the image, its height and its
 * width.
 */
public abstract class RegionDetector {
    public final BitMatrix image;
    public final int height;
    public final int width;

    /**
     * @throws NotFoundException if the initSize square around (x, y) leaves the image
     */
    public RegionDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
        this.image = image;
        this.height = image.height;
        this.width = image.width;
        int half = initSize / 2;
        if (x - half < 0 || y - half < 0 || x + half >= width || y + half >= height) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    public abstract FloatPoint[] detect();

    /**
     * The first black pixel on the segment from (aX, aY) to (bX, bY), or null if there is none.
     * Pixels outside the image count as white.
     */
    public FloatPoint firstBlackPixel(float aX, float aY, float bX, float bY) {
        int steps = Math.max(1, (int) Math.ceil(MathUtils.distance(aX, aY, bX, bY)));
        for (int k = 0; k <= steps; k++) {
            int x = (int) (aX + (bX - aX) * k / steps);
            int y = (int) (aY + (bY - aY) * k / steps);
            if (x >= 0 && y >= 0 && x < width && y < height && image.get(x, y)) {
                return new FloatPoint(x, y);
            }
        }
        return null;
    }
}
