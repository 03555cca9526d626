package com.google.zxing;

/**
 * A decoded barcode: its text, the points where it was found and its type.
 */
public final class ScanResult {
    public String text;
    public final FloatPoint[] points;
    public int type;

    public ScanResult(String text, FloatPoint[] points, int type) {
        this.text = text;
        this.points = points;
        this.type = type;
    }
}
