package com.google.zxing;

/**
 * Keys of the hint map a BarcodeReader is set up with: the barcode types to read (an int[]) and
 * the PointCallback told of points found while decoding.
 */
public enum DecodeHint {
    BARCODE_TYPE,
    NEED_RESULT_POINT_CALLBACK
}
