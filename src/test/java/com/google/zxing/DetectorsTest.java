package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DetectorsTest {

    /** Makes the w-by-h rectangle at (x, y) black. */
    private static void fill(BitMatrix image, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                image.set(i, j);
            }
        }
    }

    @Test
    public void boundingQuadLiesOnCodeAtCentre() throws NotFoundException {
        // 20 x 20 modules of 4 px from (60, 60) to (140, 140): a dark border, a checkerboard inside.
        BitMatrix image = new BitMatrix(200, 200);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 20; x++) {
                if (x == 0 || y == 0 || x == 19 || y == 19 || (x + y) % 2 == 0) {
                    fill(image, 60 + 4 * x, 60 + 4 * y, 4, 4);
                }
            }
        }
        BoundingQuadDetector detector = new BoundingQuadDetector(image, 2f);
        FloatPoint[] corners = detector.refineCorners(detector.findCorners());

        assertEquals(4, corners.length);
        boolean[] matched = new boolean[4];
        int[][] expected = {{60, 60}, {140, 60}, {140, 140}, {60, 140}};
        for (FloatPoint corner : corners) {
            for (int k = 0; k < 4; k++) {
                // within two modules
                if (!matched[k] && FloatPoint.distance(corner, new FloatPoint(expected[k][0], expected[k][1])) < 8) {
                    matched[k] = true;
                }
            }
        }
        for (boolean m : matched) {
            assertTrue(java.util.Arrays.toString(matched), m);
        }
    }

    @Test
    public void detectorNeedsItsSquareInsideTheImage() {
        BitMatrix image = new BitMatrix(100, 100);
        fill(image, 0, 0, 100, 100);
        try {
            new BoundingQuadDetector(image, 40, 10, 50, 0.1f);
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void densitiesMatchBandsAroundSquare() throws NotFoundException {
        // Black where x >= 60 or y >= 63, and a block inside the square for the detector's runs.
        BitMatrix image = new BitMatrix(100, 100);
        fill(image, 45, 45, 10, 10);
        fill(image, 60, 0, 40, 100);
        fill(image, 0, 63, 100, 37);
        BoundingQuadDetector detector = new BoundingQuadDetector(image, 20, 50, 50, 0.1f);

        // The square spans 40..60 on both axes, its bands reach 5 px further: 6 by 31 pixels each.
        FinderDensityScanner scanner =
            new FinderDensityScanner(detector, new int[]{50, 50}, 20, 5);
        assertEquals(1.0, scanner.topDensity, 1e-6); // x in 60..65
        assertEquals(18 / 186.0, scanner.bottomDensity, 1e-6); // x in 35..40
        assertEquals(111 / 186.0, scanner.leftDensity, 1e-6); // y in 60..65
        assertEquals(36 / 186.0, scanner.rightDensity, 1e-6); // y in 35..40
    }

    @Test
    public void gridFinderFitsStraightEdge() throws NotFoundException {
        // Dark from x = 16 + (y - 20) / 5 rightwards, i.e. x = 12 + 0.2 y.
        BitMatrix image = new BitMatrix(100, 100);
        for (int y = 0; y < 100; y++) {
            fill(image, 16 + (y - 20) / 5, y, 60, 1);
        }
        FloatPoint origin = new FloatPoint(10, 20);
        ModuleGridFinder finder =
            new ModuleGridFinder(image, origin, new FloatPoint(1, 0), new FloatPoint(0, 1), 10, 4);
        assertTrue(finder.line.flipped);
        assertEquals(12, finder.line.intercept, 1);
        assertEquals(0.2, finder.line.slope, 0.05);
        assertTrue("error " + finder.error, finder.error < 1);

        // A blob before the edge gives candidates found early along the first axis; they are
        // dropped before the fit.
        fill(image, 12, 27, 4, 8);
        finder = new ModuleGridFinder(image, origin, new FloatPoint(1, 0), new FloatPoint(0, 1), 10, 4);
        assertEquals(12, finder.line.intercept, 1);
        assertEquals(0.2, finder.line.slope, 0.05);
    }

    @Test
    public void alignmentPatternFoundNearEstimateOnly() throws NotFoundException {
        BitMatrix image = new BitMatrix(100, 100);
        // Alignment pattern of 4 px modules centred on (60, 50)
        fill(image, 50, 40, 20, 4);
        fill(image, 50, 56, 20, 4);
        fill(image, 50, 44, 4, 12);
        fill(image, 66, 44, 4, 12);
        fill(image, 58, 48, 4, 4);
        // Tall bars that match the pattern across but not down
        for (int x = 20; x < 40; x += 8) {
            fill(image, x, 60, 4, 30);
        }
        AlignmentLocator locator = new AlignmentLocator(image);

        AlignmentPattern pattern = locator.findAlignmentPattern(4, 57, 53, 4);
        assertEquals(60, pattern.getX(), 1);
        assertEquals(50, pattern.getY(), 1);
        try {
            locator.findAlignmentPattern(4, 30, 75, 4);
            fail();
        } catch (NotFoundException expected) {
        }
    }
}
