package com.google.zxing;

/**
 * An alignment pattern's centre and its estimated module size.
 */
public final class AlignmentPattern extends ResultPoint {
    public final float moduleSize;

    public AlignmentPattern(float x, float y, float moduleSize) {
        super(x, y);
        this.moduleSize = moduleSize;
    }

    /** Whether (x, y) lies within one module of this centre on both axes. */
    public boolean aboutEquals(float x, float y) {
        return Math.abs(x - getX()) <= moduleSize && Math.abs(y - getY()) <= moduleSize;
    }
}
