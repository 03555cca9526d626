package com.google.zxing;

/**
 * A black-and-white image: get(x, y) is true where the pixel is black.
 */
public final class BitMatrix {
    public final int width;
    public final int height;
    private final boolean[][] bits;

    /** Makes an all-white image. */
    public BitMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.bits = new boolean[height][width];
    }

    public boolean get(int x, int y) {
        return bits[y][x];
    }

    /** Makes the pixel black. */
    public void set(int x, int y) {
        bits[y][x] = true;
    }
}
