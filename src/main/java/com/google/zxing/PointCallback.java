package com.google.zxing;

/**
 * Told of each point found while decoding.
 */
public interface PointCallback {
    void a(ImagePoint point);
}
