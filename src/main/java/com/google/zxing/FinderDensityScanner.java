/*
 * Measures how dense black pixels are in four strips, cornerSize wide, that frame the square of
 * side finderSize around a finder center, and stores each as a fraction in the four density
 * fields. The constructor derives the inner and outer corners, rejects frames that reach the image
 * edges, then sums countPixels over axis-aligned lines across each strip and divides by that
 * strip's pixel area.
 */
package com.google.zxing;

/**
 * Measures the density of black pixels in the four bands that surround a square
 * around a finder center.
 */
public final class FinderDensityScanner {

  public final BoundingQuadDetector context;
  public double topDensity;
  public double bottomDensity;
  public double leftDensity;
  public double rightDensity;
  
  public final int[] topLeft;
  public final int[] bottomRight;
  public final int[] bottomLeft;
  public final int[] topRight;
  public final int[] extendedTopLeft;
  public final int[] extendedBottomRight;
  public final int[] extendedBottomLeft;
  public final int[] extendedTopRight;
  
  public FinderDensityScanner(
      BoundingQuadDetector context,
      int[] finderCenter, 
      int finderSize, 
      int cornerSize) throws NotFoundException {
    this.context = context;
    // Example: center (50,50), finderSize 20 and cornerSize 4 give s=10, inner corners at x 40/60
    // and y 40/60, and outer corners at x 36/64 and y 36/64.
    int s = finderSize / 2;
    topLeft = new int[] { finderCenter[0] - s, finderCenter[1] + s };
    bottomRight = new int[] { finderCenter[0] + s, finderCenter[1] + s };
    bottomLeft = new int[] { finderCenter[0] - s, finderCenter[1] - s };
    topRight = new int[] { finderCenter[0] + s, finderCenter[1] - s };
    extendedTopLeft = new int[] {topLeft[0] - cornerSize, topLeft[1] + cornerSize};
    extendedBottomRight = new int[] {bottomRight[0] + cornerSize, bottomRight[1] + cornerSize};
    extendedBottomLeft = new int[] {bottomLeft[0] - cornerSize, bottomLeft[1] - cornerSize};
    extendedTopRight = new int[] {topRight[0] + cornerSize, topRight[1] - cornerSize};
    if (cornerSize <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // The other extended corners share their coordinates with these two, so bounding the largest
    // and smallest values keeps every sampled pixel within 1..width-1 and 1..height-1.
    if (extendedBottomRight[0] >= BoundingQuadDetector.getWidth(context)
        || extendedBottomRight[1] >= BoundingQuadDetector.getHeight(context)) {
      throw NotFoundException.getNotFoundInstance();
    }
    if (extendedBottomLeft[0] <= 0 || extendedBottomLeft[1] <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    // Columns from the inner to the outer high-x edge, each spanning the full outer height; in the
    // example x 60..64 by y 36..64, an area of 5*29=145.
    int top = 0;
    int dx = extendedBottomRight[0] - bottomRight[0];
    for (int i = 0; i <= dx; i++) {
      top += countPixels(
          new int[] {bottomRight[0] + i, extendedBottomRight[1]}, 
          new int[] {topRight[0] + i, extendedTopRight[1]});
    }
    topDensity = ((float) top) / ((dx + 1) * (extendedBottomRight[1] - extendedTopRight[1] + 1));

    // Same shape on the low-x side, x 36..40 in the example, though the result is stored in
    // bottomDensity.
    int left = 0;
    int dy = topLeft[0] - extendedTopLeft[0];
    for (int i = 0; i <= dy; i++) {
      left += countPixels(
          new int[] {extendedTopLeft[0] + i, extendedTopLeft[1] }, 
          new int[] {extendedBottomLeft[0] + i, extendedBottomLeft[1]});
    }
    bottomDensity = ((float) left) / ((dy + 1) * (extendedTopLeft[1] - extendedBottomLeft[1] + 1));
    
    // Rows from the inner to the outer high-y edge, each spanning the full outer width, so the
    // corner squares are counted in two strips.
    int bottom = 0;
    int dy1 = extendedBottomRight[1] - bottomRight[1];
    for (int i = 0; i <= dy1; i++) {
      bottom += countPixels(
          new int[] {extendedTopLeft[0], bottomRight[1] + i},
          new int[] {extendedBottomRight[0], bottomRight[1] + i});
    }
    leftDensity = ((float) bottom) / ((dy1 + 1) * (extendedBottomRight[0] - extendedTopLeft[0] + 1));

    // Rows on the low-y side, y 36..40 in the example, stored in rightDensity.
    int right = 0;
    int dx1 = bottomLeft[1] - extendedBottomLeft[1];
    for (int i = 0; i <= dx1; i++) {
      right += countPixels(
          new int[] {extendedBottomLeft[0], extendedTopRight[1] + i},
          new int[] {extendedTopRight[0], extendedTopRight[1] + i});
    }
    int dy2 = extendedTopRight[0] - extendedBottomLeft[0] + 1;
    rightDensity = ((float) right) / ((topRight[1] - extendedTopRight[1] + 1) * dy2);
  }
  
  /**
   * Count black pixels along the line from A to B, including the end points.
   *  
   * @param a one end of the line
   * @param b other end of the line
   * @return the number of black pixels on the line
   * @throws NotFoundException if the line is neither horizontal nor vertical
   */
  public final int countPixels(int[] a, int[] b) throws NotFoundException {
    final int x1 = a[0];
    final int y1 = a[1];
    final int x2 = b[0];
    final int y2 = b[1];
    final int dx = Math.abs(x2 - x1);
    final int dy = Math.abs(y2 - y1);
    // Only axis-aligned lines are supported; a single point, with dx and dy both 0, takes the
    // vertical branch and counts one pixel.
    if (dx != 0 && dy != 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    int result = 0;
    if (dx == 0) {
      int y = Math.min(y2, y1);
      int ey = Math.max(y2, y1);
      for (int i = y; i <= ey; i++) {
        result += context.image.get(a[0], i) ? 1 : 0;
      }
    } else {
      int x = Math.min(x2, x1);
      int ex = Math.max(b[0], a[0]);
      for (int i = x; i <= ex; i++) {
        result += context.image.get(i, a[1]) ? 1 : 0;
      }
    }
    return result;
  }
   
}
