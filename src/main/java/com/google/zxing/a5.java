package com.google.zxing;

/**
 * A decoded barcode: its text, the points where it was found and its type.
 */
public final class a5 {
    public String a;
    public final c5[] b;
    public int c;

    public a5(String text, c5[] points, int type) {
        this.a = text;
        this.b = points;
        this.c = type;
    }
}
