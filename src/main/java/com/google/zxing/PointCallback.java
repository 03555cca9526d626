package com.google.zxing;

/**
 * Told of each point found while decoding.
 */
public interface PointCallback {
    void foundPoint(FloatPoint point);
}
