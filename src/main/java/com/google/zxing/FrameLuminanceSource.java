package com.google.zxing;

/**
 * The luminance of a rectangle of a camera frame, read from the frame's Y plane. a and b are the
 * rectangle's width and height, c the frame data, d and e the frame's width and height, f and g
 * the rectangle's left and top.
 */
public final class FrameLuminanceSource extends LuminanceSource {
    public final int a;
    public final int b;
    public final byte[] c;
    public final int d;
    public final int e;
    public final int f;
    public final int g;

    public FrameLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        this.a = width;
        this.b = height;
        this.c = data;
        this.d = dataWidth;
        this.e = dataHeight;
        this.f = left;
        this.g = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (row == null || row.length < a) {
            row = new byte[a];
        }
        System.arraycopy(c, (g + y) * d + f, row, 0, a);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = new byte[a * b];
        for (int y = 0; y < b; y++) {
            System.arraycopy(c, (g + y) * d + f, matrix, y * a, a);
        }
        return matrix;
    }
}
