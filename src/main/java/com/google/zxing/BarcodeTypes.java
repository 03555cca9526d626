package com.google.zxing;

/**
 * Names of barcode types. Type n is the zxing core BarcodeFormat of ordinal n - 1.
 */
public final class BarcodeTypes {

    /**
     * The BarcodeFormat name of the type, or the number itself for a type with no format.
     */
    public static String name(int type) {
        BarcodeFormat[] formats = BarcodeFormat.values();
        if (type < 1 || type > formats.length) {
            return String.valueOf(type);
        }
        return formats[type - 1].name();
    }
}
