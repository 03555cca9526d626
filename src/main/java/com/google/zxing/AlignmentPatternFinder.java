package com.google.zxing;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of an alignment pattern search in an area of an image: checks run counts and keeps
 * the possible centres found so far.
 */
public final class AlignmentPatternFinder {
    public final BitMatrix image;
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final List<AlignmentPattern> possibleCenters = new ArrayList<>();
    private final float moduleSize;
    private final ResultPointCallback callback;

    public AlignmentPatternFinder(BitMatrix image, int startX, int startY, int width, int height,
                                  float moduleSize, ResultPointCallback callback) {
        this.image = image;
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.callback = callback;
    }

    /** Whether each of the white, black and white runs is within half a module of moduleSize. */
    public boolean foundPatternCross(int[] counts) {
        for (int count : counts) {
            if (Math.abs(moduleSize - count) >= moduleSize / 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the centre of the runs that end at x vertically. Returns the pattern if one close to
     * it was already seen; else keeps it, tells the callback and returns null.
     */
    public AlignmentPattern handlePossibleCenter(int y, int x, int[] counts) {
        float centerX = x - counts[2] - counts[1] / 2f;
        float centerY = crossCheckVertical(y, (int) centerX);
        if (Float.isNaN(centerY)) {
            return null;
        }
        AlignmentPattern pattern =
            new AlignmentPattern(centerX, centerY, (counts[0] + counts[1] + counts[2]) / 3f);
        for (AlignmentPattern seen : possibleCenters) {
            if (seen.aboutEquals(centerX, centerY)) {
                return pattern;
            }
        }
        possibleCenters.add(pattern);
        if (callback != null) {
            callback.foundPossibleResultPoint(pattern);
        }
        return null;
    }

    // Measures the white, black and white runs of column x around row y; the centre of the black
    // run, or NaN if the runs do not fit the module size.
    private float crossCheckVertical(int y, int x) {
        int[] counts = new int[3];
        int i = y;
        while (i >= 0 && image.get(x, i)) {
            counts[1]++;
            i--;
        }
        while (i >= 0 && !image.get(x, i)) {
            counts[0]++;
            i--;
        }
        i = y + 1;
        while (i < image.height && image.get(x, i)) {
            counts[1]++;
            i++;
        }
        while (i < image.height && !image.get(x, i)) {
            counts[2]++;
            i++;
        }
        return foundPatternCross(counts) ? i - counts[2] - counts[1] / 2f : Float.NaN;
    }
}
