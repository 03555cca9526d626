package com.google.zxing;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by pixel count, largest first.
 */
public final class PreviewSizeComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return Integer.compare(b.width * b.height, a.width * a.height);
    }
}
