package com.google.zxing;

import android.graphics.Rect;

/**
 * One preview frame: the Y bytes in a, width b, height c, the display orientation d and the
 * framing rect g in preview coordinates turned the same way.
 */
public final class PreviewFrame {
    public byte[] a;
    public int b;
    public int c;
    public final int d;
    public boolean e;
    public final Rect g;

    public PreviewFrame(byte[] data, int width, int height, int orientation, Rect framingRect) {
        this.a = data;
        this.b = width;
        this.c = height;
        this.d = orientation;
        this.g = framingRect;
    }

    /**
     * Turns the Y plane clockwise by d the first time, swapping width and height at 90 and 270;
     * later calls do nothing.
     */
    public void a() {
        if (e) {
            return;
        }
        e = true;
        int width = b;
        int height = c;
        byte[] src = a;
        byte[] dst;
        if (d == 90) {
            // (x, y) goes to (height - 1 - y, x) in a frame height wide.
            dst = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    dst[x * height + height - 1 - y] = src[y * width + x];
                }
            }
        } else if (d == 180) {
            dst = new byte[width * height];
            int last = width * height - 1;
            for (int i = 0; i <= last; i++) {
                dst[last - i] = src[i];
            }
        } else if (d == 270) {
            // (x, y) goes to (y, width - 1 - x) in a frame height wide.
            dst = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    dst[(width - 1 - x) * height + y] = src[y * width + x];
                }
            }
        } else {
            return;
        }
        a = dst;
        if (d != 180) {
            b = height;
            c = width;
        }
    }
}
