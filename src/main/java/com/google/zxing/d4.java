package com.google.zxing;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a barcode of the hinted types from a z, through zxing core's MultiFormatReader, and
 * gives it as an a5 whose type is the BarcodeFormat ordinal plus one.
 */
public final class d4 {
    /** The core reader, made by a(Map); null before. */
    public MultiFormatReader b;
    /** The formats asked for, or null (no hints) for all of them. */
    private Set<BarcodeFormat> formats;

    /**
     * Sets up the reader from hints keyed by y1: the int[] of types to read and the d5 to tell of
     * points found. Types with no BarcodeFormat are left out; if none is left, nothing is read.
     * Null hints read every format.
     */
    public void a(Map<y1, ?> hints) {
        Map<DecodeHintType, Object> coreHints = null;
        formats = null;
        if (hints != null) {
            BarcodeFormat[] all = BarcodeFormat.values();
            formats = EnumSet.noneOf(BarcodeFormat.class);
            for (int type : (int[]) hints.get(y1.BARCODE_TYPE)) {
                if (type >= 1 && type <= all.length) {
                    formats.add(all[type - 1]);
                }
            }
            coreHints = new EnumMap<>(DecodeHintType.class);
            coreHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            d5 callback = (d5) hints.get(y1.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                coreHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                        (ResultPointCallback) point -> callback.a(new c5(point.getX(), point.getY())));
            }
        }
        b = new MultiFormatReader();
        b.setHints(coreHints);
    }

    /**
     * Decodes the bitmap, making its BinaryBitmap first if it has none.
     */
    public a5 a(z image) throws NotFoundException {
        // The core reader would try every format when given none
        if (formats != null && formats.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        if (image.b == null) {
            image.b = new BinaryBitmap(image.a);
        }
        Result result = b.decodeWithState(image.b);
        ResultPoint[] found = result.getResultPoints();
        c5[] points = null;
        if (found != null) {
            points = new c5[found.length];
            for (int i = 0; i < found.length; i++) {
                if (found[i] != null) {
                    points[i] = new c5(found[i].getX(), found[i].getY());
                }
            }
        }
        return new a5(result.getText(), points, result.getBarcodeFormat().ordinal() + 1);
    }

    /**
     * Resets the core reader's state between frames.
     */
    public void a() {
        b.reset();
    }
}
