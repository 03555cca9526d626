package com.google.zxing;

/**
 * A decoded barcode: its text, the points where it was found and its type.
 */
public final class ScanResult {
    public String a;
    public final ImagePoint[] b;
    public int c;

    public ScanResult(String text, ImagePoint[] points, int type) {
        this.a = text;
        this.b = points;
        this.c = type;
    }
}
