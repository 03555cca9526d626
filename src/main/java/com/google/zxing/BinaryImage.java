package com.google.zxing;

/**
 * A binarizer and the zxing core BinaryBitmap over it. bitmap is made by BarcodeReader on first
 * use; set it to null after changing the binarizer so the next read binarizes again.
 */
public final class BinaryImage {
    public final Binarizer binarizer;
    public BinaryBitmap bitmap;

    public BinaryImage(Binarizer binarizer) {
        this.binarizer = binarizer;
    }
}
