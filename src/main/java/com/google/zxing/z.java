package com.google.zxing;

/**
 * A binarizer and the zxing core BinaryBitmap over it. b is made by d4 on first use; set it to
 * null after changing the binarizer so the next read binarizes again.
 */
public final class z {
    public final Binarizer a;
    public BinaryBitmap b;

    public z(Binarizer binarizer) {
        this.a = binarizer;
    }
}
