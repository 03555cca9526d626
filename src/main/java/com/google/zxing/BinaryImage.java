package com.google.zxing;

/**
 * A binarizer and the zxing core BinaryBitmap over it. b is made by BarcodeReader on first use; set it to
 * null after changing the binarizer so the next read binarizes again.
 */
public final class BinaryImage {
    public final Binarizer a;
    public BinaryBitmap b;

    public BinaryImage(Binarizer binarizer) {
        this.a = binarizer;
    }
}
