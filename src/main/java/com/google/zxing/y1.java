package com.google.zxing;

/**
 * Keys of the hint map a d4 is set up with: the barcode types to read (an int[]) and the d5
 * told of points found while decoding.
 */
public enum y1 {
    BARCODE_TYPE,
    NEED_RESULT_POINT_CALLBACK
}
