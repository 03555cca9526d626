package com.google.zxing;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a barcode of the hinted types from a BinaryImage, through zxing core's MultiFormatReader, and
 * gives it as a ScanResult whose type is the BarcodeFormat ordinal plus one.
 */
public final class BarcodeReader {
    /** The core reader, made by a(Map); null before. */
    public MultiFormatReader reader;
    /** The formats asked for, or null (no hints) for all of them. */
    private Set<BarcodeFormat> formats;

    /**
     * Sets up the reader from hints keyed by DecodeHint: the int[] of types to read and the
     * PointCallback to tell of points found. Types with no BarcodeFormat are left out; if none is
     * left, nothing is read. Null hints read every format.
     */
    public void setHints(Map<DecodeHint, ?> hints) {
        Map<DecodeHintType, Object> coreHints = null;
        formats = null;
        if (hints != null) {
            BarcodeFormat[] all = BarcodeFormat.values();
            formats = EnumSet.noneOf(BarcodeFormat.class);
            for (int type : (int[]) hints.get(DecodeHint.BARCODE_TYPE)) {
                if (type >= 1 && type <= all.length) {
                    formats.add(all[type - 1]);
                }
            }
            coreHints = new EnumMap<>(DecodeHintType.class);
            coreHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            PointCallback callback = (PointCallback) hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                coreHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                        (ResultPointCallback) point -> callback.foundPoint(new FloatPoint(point.getX(), point.getY())));
            }
        }
        reader = new MultiFormatReader();
        reader.setHints(coreHints);
    }

    /**
     * Decodes the bitmap, making its BinaryBitmap first if it has none.
     */
    public ScanResult decode(BinaryImage image) throws NotFoundException {
        // The core reader would try every format when given none
        if (formats != null && formats.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        if (image.bitmap == null) {
            image.bitmap = new BinaryBitmap(image.binarizer);
        }
        Result result = reader.decodeWithState(image.bitmap);
        ResultPoint[] found = result.getResultPoints();
        FloatPoint[] points = null;
        if (found != null) {
            points = new FloatPoint[found.length];
            for (int i = 0; i < found.length; i++) {
                if (found[i] != null) {
                    points[i] = new FloatPoint(found[i].getX(), found[i].getY());
                }
            }
        }
        return new ScanResult(result.getText(), points, result.getBarcodeFormat().ordinal() + 1);
    }

    /**
     * Resets the core reader's state between frames.
     */
    public void reset() {
        reader.reset();
    }
}
