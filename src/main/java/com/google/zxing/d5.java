package com.google.zxing;

/**
 * Told of each point found while decoding.
 */
public interface d5 {
    void a(c5 point);
}
