package com.google.zxing;

import android.graphics.Rect;

/**
 * One preview frame: the Y bytes, their width and height, the display orientation and the framing
 * rect in preview coordinates turned the same way.
 */
public final class PreviewFrame {
    public byte[] data;
    public int width;
    public int height;
    public final int orientation;
    public boolean rotated;
    public final Rect framingRect;

    public PreviewFrame(byte[] data, int width, int height, int orientation, Rect framingRect) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.framingRect = framingRect;
    }

    /**
     * Turns the Y plane clockwise by orientation the first time, swapping width and height at 90 and 270;
     * later calls do nothing.
     */
    public void rotate() {
        if (rotated) {
            return;
        }
        rotated = true;
        int width = this.width;
        int height = this.height;
        byte[] src = data;
        byte[] dst;
        if (orientation == 90) {
            // (x, y) goes to (height - 1 - y, x) in a frame height wide.
            dst = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    dst[x * height + height - 1 - y] = src[y * width + x];
                }
            }
        } else if (orientation == 180) {
            dst = new byte[width * height];
            int last = width * height - 1;
            for (int i = 0; i <= last; i++) {
                dst[last - i] = src[i];
            }
        } else if (orientation == 270) {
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
        data = dst;
        if (orientation != 180) {
            this.width = height;
            this.height = width;
        }
    }
}
