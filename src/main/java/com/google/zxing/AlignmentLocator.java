package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;

/**
 * This class locates Alignment Pattern symbols in the provided BitMatrix image.
 */
public final class AlignmentLocator {
  
  public ResultPointCallback callback;
  public final BitMatrix image;

  /**
   * <p>Creates a AlignmentLocator instance using the image.</p>
   *
   * @param image image to search
   */
  public AlignmentLocator(BitMatrix image) {
    this.image = image;
  }

  /**
   * Finds an alignment pattern at or around the given estimate.
   *
   * @param estError estimated module size
   * @param estAlignmentX estimate of X point where alignment pattern should be found
   * @param estAlignmentY estimate of Y point where alignment pattern should be found
   * @param allowanceFactor number of module sizes in all directions to search from the center
   * @return {@link AlignmentPattern} if found
   * @throws NotFoundException if the search area is too small or no pattern is found.
   */
  public final AlignmentPattern findAlignmentPattern(float estError, int estAlignmentX, int estAlignmentY,
      float allowanceFactor) throws NotFoundException {
    // Look for an alignment pattern (3 modules in size) around where it
    // should be
    int allowance = (int) (allowanceFactor * estError);
    
    // The search window is clipped to the image; allowance is truncated to whole pixels.
    int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);
    int alignmentAreaRightX = Math.min(image.width - 1, estAlignmentX + allowance);
    // The window must be at least three module sizes wide to hold the pattern.
    if (alignmentAreaRightX - alignmentAreaLeftX < estError * 3) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);
    int alignmentAreaBottomY = Math.min(image.height - 1, estAlignmentY + allowance);
    if (alignmentAreaBottomY - alignmentAreaTopY < estError * 3) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    AlignmentPatternFinder alignmentScanner = 
        new AlignmentPatternFinder(image, 
                                   alignmentAreaLeftX, 
                                   alignmentAreaTopY, 
                                   alignmentAreaRightX - alignmentAreaLeftX, 
                                   alignmentAreaBottomY - alignmentAreaTopY, 
                                   estError, 
                                   callback);
    
    int startX = alignmentScanner.startX;
    int iterations = alignmentScanner.height;
    int maxX = startX + alignmentScanner.width;
    int centerY = alignmentScanner.startY + iterations / 2;
    int[] countRef = new int[3];

    int j = 0;
    for (int iGen = 0; iGen < iterations; iGen++) {
      // Search from middle outwards
      int i = ((iGen & 0x01) == 0 ? ((iGen + 1) / 2) : -((iGen + 1) / 2));
      int y = centerY + i;
      // Reset the run counts for this row
      countRef[0] = 0;
      countRef[1] = 0;
      countRef[2] = 0;
      // Find first filled pixel starting from left
      int x = startX;
      // Leading white pixels are skipped, so the first black run has no white run counted before
      // it.
      while (x < maxX && !alignmentScanner.image.get(x, y)) {
        x++;
      }
      j = 0;
      // countRef[1] counts a black run, and countRef[0] and countRef[2] count the white runs
      // around it; j is the run being counted.
      while (x < maxX) {
        if (alignmentScanner.image.get(x, y)) {
          if (j == 1) {
            countRef[1]++;
          }
          else if (j == 2) {
            if (alignmentScanner.foundPatternCross(countRef)) {
              AlignmentPattern a = alignmentScanner.handlePossibleCenter(y, x, countRef);
              if (a != null) {
                return a;
              }
            }
            // After a failed check, the trailing white run becomes the leading white run and this
            // pixel starts a new black run.
            countRef[0] = countRef[2];
            countRef[1] = 1;
            countRef[2] = 0;
            j = 1;
          } else {
            // This is reached only with j == 0 and moves to the black run.
            countRef[++j]++;
          }
        } else {
          if (j == 1) {
            j++;
          }
          countRef[j]++;
        }
        x++;
      }
      // Check the runs that reach the right edge
      if (alignmentScanner.foundPatternCross(countRef)) {
        AlignmentPattern a = alignmentScanner.handlePossibleCenter(y, maxX, countRef);
        if (a != null) {
          return a;
        }
      }
    }
    
    if (alignmentScanner.possibleCenters.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    // If no row returned a pattern, the first stored possible center is used.
    return alignmentScanner.possibleCenters.get(0);
  }

  /**
   * Estimates module size (pixels per module)
   *
   * @param p1 known point in QR code to determine distances between
   * @param p2 another known point
   * @return estimated module size in pixels
   */
  public final float estimateModuleSize(FloatPoint p1, FloatPoint p2) {
    float abm = measureCrossSpan((int) p1.a, (int) p1.b, (int) p2.a, (int) p2.b);
    float bam = measureCrossSpan((int) p2.a, (int) p2.b, (int) p1.a, (int) p1.b);
    // Each span covers seven modules, so two spans divide by 14; if one is NaN the other alone is
    // used, and if both are NaN the result is NaN.
    return Float.isNaN(abm) ? bam / 7 
           : (Float.isNaN(bam) ? abm / 7 
           : (abm + bam) / 14);
  }
  
  /**
   * Measures the runs from (x, y) towards (ox, oy) and in the opposite direction,
   * with the opposite end clipped to the image.
   * @return the sum of both measurements minus one.
   */
  public final float measureCrossSpan(int x, int y, int ox, int oy) {
    float m1 = measureRun(x, y, ox, oy);
    float factor = 1;
    // The opposite end mirrors (ox, oy) through (x, y).
    int otherX = x - (ox - x);
    // If the otherX is beyond the other image edge, scale it out
    // so that it inside the image.
    if (otherX < 0) {
      // Clipping shortens the run proportionally: x = 10, ox = 30 gives otherX = -10, factor 0.5,
      // otherX = 0, and the y offset is halved too.
      factor = ((float) x) / ((float) (x - otherX));
      otherX = 0;
    } else if (otherX >= image.width) {
      factor = ((float) (image.width - 1 - x)) / ((float) (otherX - x));
      otherX = image.width - 1;
    }
    int otherY = (int) (y - (oy - y) * factor);
    factor = 1;
    if (otherY < 0) {
      factor = ((float) y) / ((float) (y - otherY));
      otherY = 0;
    } else if (otherY >= image.height) {
      factor = ((float) (image.height - 1 - y)) / ((float) (otherY - y));
      otherY = image.height - 1;
    }
    // X is rescaled by the y clipping factor so both ends stay on one line.
    otherX = (int) (x + (otherX - x) * factor);
    m1 += measureRun(x, y, otherX, otherY);
    // The start pixel is counted by both runs, so one is subtracted.
    return m1 - 1;
  }
  
  /**
   * Walks from (x, y) towards (ox, oy), watching for black, white and black runs.
   * @return the distance to the end of the second run, or NaN if it is not reached.
   */
  public final float measureRun(int x, int y, int ox, int oy) {
    // Steep lines swap x and y so the loop always steps along the major axis; the distance is
    // unaffected because both ends are swapped.
    boolean steep = Math.abs(oy - y) > Math.abs(ox - x);
    if (steep) {
      int temp = x;
      x = y;
      y = temp;
      temp = ox;
      ox = oy;
      oy = temp;
    }

    int dx = Math.abs(ox - x);
    int dy = Math.abs(oy - y);
    int error = -dx / 2;
    int currentY = y;
    int xstep = x < ox ? 1 : -1;
    int ystep = y < oy ? 1 : -1;
    int state = 0; // In black pixels, looking for white, first or second time
    // State 0 is the first black run, 1 the white run and 2 the second black run; the next white
    // pixel ends the walk.
    for (int currentX = x; currentX != ox + xstep; currentX += xstep) {
      int realX = steep ? currentY : currentX;
      int realY = steep ? currentX : currentY;
      boolean pixel = image.get(realX, realY);
      if ((state == 1) == pixel) { // In white pixels, looking for black, or on corner
        if (state == 2) { 
          return MathUtils.distance(currentX, currentY, x, y);
        }
        state++;
      }
      error += dy;
      if (error > 0) {
        // The walk stops early once y has reached the end row.
        if (currentY == oy) {
          break;
        }
        currentY += ystep;
        error -= dx;
      }
    }
    // If the end is reached during the second black run, the run is measured to one step past the
    // end.
    if (state == 2) {
      return MathUtils.distance(ox + xstep, oy, x, y);
    }
    return Float.NaN;
  }
}
