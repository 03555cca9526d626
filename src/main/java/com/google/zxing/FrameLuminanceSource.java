package com.google.zxing;

/**
 * The luminance of a rectangle of a camera frame, read from the frame's Y plane: width and height
 * are the rectangle's, data the frame, dataWidth and dataHeight the frame's size, left and top
 * the rectangle's corner.
 */
public final class FrameLuminanceSource extends LuminanceSource {
    public final int width;
    public final int height;
    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;

    public FrameLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(data, (top + y) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(data, (top + y) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }
}
