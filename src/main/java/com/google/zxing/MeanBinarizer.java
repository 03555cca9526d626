package com.google.zxing;

import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * Turns luminance into black and white: a pixel is black where its luminance is below
 * scale times the mean plus offset times 255. The mean is that of a square around the pixel (a
 * quarter of the image's longer side across) when localMean is set, and of the whole image when
 * not.
 */
public final class MeanBinarizer extends Binarizer {
    public float scale = 1.0f;
    public float offset = 0.0f;
    public boolean localMean = true;

    public MeanBinarizer(LuminanceSource source) {
        super(source);
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) {
        LuminanceSource source = getLuminanceSource();
        int width = getWidth();
        int r = radius();
        int top = Math.max(0, y - r);
        int bottom = Math.min(getHeight(), y + r + 1);
        // prefix[x] sums the columns left of x over the rows of the square
        long[] prefix = new long[width + 1];
        byte[] line = null;
        for (int yy = top; yy < bottom; yy++) {
            line = source.getRow(yy, line);
            for (int x = 0; x < width; x++) {
                prefix[x + 1] += line[x] & 0xff;
            }
        }
        for (int x = 0; x < width; x++) {
            prefix[x + 1] += prefix[x];
        }
        line = source.getRow(y, line);
        if (row == null || row.getSize() < width) {
            row = new BitArray(width);
        } else {
            row.clear();
        }
        for (int x = 0; x < width; x++) {
            int left = Math.max(0, x - r);
            int right = Math.min(width, x + r + 1);
            if (black(line[x] & 0xff, prefix[right] - prefix[left], (right - left) * (bottom - top))) {
                row.set(x);
            }
        }
        return row;
    }

    @Override
    public BitMatrix getBlackMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] pixels = getLuminanceSource().getMatrix();
        int r = radius();
        // Integral image: sums[(y) * (width + 1) + x] sums the pixels above y and left of x
        int stride = width + 1;
        long[] sums = new long[stride * (height + 1)];
        for (int y = 0; y < height; y++) {
            long rowSum = 0;
            for (int x = 0; x < width; x++) {
                rowSum += pixels[y * width + x] & 0xff;
                sums[(y + 1) * stride + x + 1] = sums[y * stride + x + 1] + rowSum;
            }
        }
        BitMatrix matrix = new BitMatrix(width, height);
        for (int y = 0; y < height; y++) {
            int top = Math.max(0, y - r);
            int bottom = Math.min(height, y + r + 1);
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - r);
                int right = Math.min(width, x + r + 1);
                long sum = sums[bottom * stride + right] - sums[top * stride + right]
                        - sums[bottom * stride + left] + sums[top * stride + left];
                if (black(pixels[y * width + x] & 0xff, sum, (right - left) * (bottom - top))) {
                    matrix.set(x, y);
                }
            }
        }
        return matrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        MeanBinarizer binarizer = new MeanBinarizer(source);
        binarizer.scale = scale;
        binarizer.offset = offset;
        binarizer.localMean = localMean;
        return binarizer;
    }

    /**
     * Half the side of the square the mean is taken over; without localMean it covers the whole
     * image.
     */
    private int radius() {
        int side = Math.max(getWidth(), getHeight());
        return localMean ? side / 8 : side;
    }

    private boolean black(int luminance, long sum, int count) {
        return luminance < scale * sum / count + offset * 255;
    }
}
