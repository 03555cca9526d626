package com.google.zxing;

/**
 * A fitted line: y = intercept + slope * x, or x as a function of y when flipped.
 */
public final class Line {
    public final double intercept;
    public final double slope;
    public final boolean flipped;

    public Line(double intercept, double slope, boolean flipped) {
        this.intercept = intercept;
        this.slope = slope;
        this.flipped = flipped;
    }
}
