package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Samples a grid of points spanned by two axes, collects candidate points in selected
 * columns and fits a line through them.
 */
public final class ModuleGridFinder {
  
  public final BitMatrix image;
  public final FloatPoint origin;
  public final FloatPoint xAxis;
  public final FloatPoint yAxis;
  public final int dimension;
  public final int moduleSize;
  public final FloatPoint[][] gridPoints;
  public final float[][] gridValues;
  public final ArrayList candidates = new ArrayList();
  public final Line line;
  public final double error;

  /**
   * Samples the grid spanned by the two axes from the origin and fits a line through
   * the candidate points found in it.
   * @param origin           start point of the grid.
   * @param xTransitionPoint direction of the first grid axis.
   * @param yTransitionPoint direction of the second grid axis.
   * @param size             number of cells along the second axis.
   * @param moduleSize       module size used to space and sample the grid.
   * @throws NotFoundException if fewer than three candidates are found.
   */
  public ModuleGridFinder(BitMatrix image,
                   FloatPoint origin,
                   FloatPoint xTransitionPoint,
                   FloatPoint yTransitionPoint,
                   int size,
                   int moduleSize) throws NotFoundException {
    this.image = image;
    this.origin = origin;
    this.dimension = 3;
    this.moduleSize = moduleSize;
    this.xAxis = xTransitionPoint;
    this.yAxis = yTransitionPoint;
    // The grid has four cells of three sub-samples across (12 rows) and size cells of three along
    // the second axis; size 10 gives 12 x 30.
    int r = size * dimension;
    gridValues = new float[4 * dimension][r];
    gridPoints = new FloatPoint[4 * dimension][r];
    buildGrid(size);
    scanCandidates(4 * dimension, r);
    if (candidates.size() >= 3) {
      line = fitLine();
      error = computeError();
    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Computes the distances (in pixels) of the candidate points from the fitted line.
   * @return the mean distance of all candidates from the fitted line.
   */
  public final double computeError() {
    FloatPoint p0;
    FloatPoint p1;
    // A flipped line gives x as a function of y, so the two reference points are taken at y = 0
    // and y = 100.
    if (line.flipped) {
      p0 = new FloatPoint((float) line.intercept, 0);
      p1 = new FloatPoint((float) (line.intercept + 100 * line.slope), 100);
    } else {
      p0 = new FloatPoint(0, (float) line.intercept);
      p1 = new FloatPoint(100, (float) (line.intercept + 100 * line.slope));
    }
    // The reference points always differ by 100 in one coordinate, so d is never zero.
    float d = MathUtils.distance(p0.a, p0.b, p1.a, p1.b);
    double error = 0;
    for (int i = 0, length = candidates.size(); i < length; i++) {
      FloatPoint p = (FloatPoint) candidates.get(i);
      float a = p1.a - p0.a;
      float b = p1.b - p0.b;
      float c = p.a - p0.a;
      // The cross product divided by the segment length is the perpendicular distance of p from
      // the line.
      float e = Math.abs(a * (p.b - p0.b) - b * c) / d;
      error += e / length;
    }
    return error;
  }

  /**
   * Sorts the candidates and fits a line to those between the first fifth and 90% of
   * the list by a linear least squares regression.
   * @return a line.
   */
  public final Line fitLine() {
    Collections.sort(candidates, new PointComparator(this));
    // When the second axis is mostly vertical, x is regressed on y so a steep line keeps a finite
    // slope.
    boolean flip = Math.abs(yAxis.b) > 0.5;
    // Only the middle of the sorted list is used: 10 candidates give indices 2..8 (n = 7); 3 give
    // indices 0..1.
    int l = candidates.size() / 5;
    int r = (int) (candidates.size() * 0.90);
    double sx = 0;
    double sy = 0;
    double sxy = 0;
    double sxx = 0;
    for (int i = l, n = r - l; i < r; i++) {
      FloatPoint p = (FloatPoint) candidates.get(i);
      float x = flip ? p.b : p.a;
      float y = flip ? p.a : p.b;
      // Dividing by n while summing makes these means directly.
      sx += x / n;
      sy += y / n;
      sxy += x * y / n;
      sxx += x * x / n;
    }
    // The slope is cov(x, y) / var(x), and the intercept puts the line through the mean point.
    double slope = (sxy - sx * sy) / (sxx - sx * sx);
    double intercept = sy - slope * sx;
    return new Line(intercept, slope, flip);
  }

  /**
   * Fills the grid with points offset from the origin along both axes, spaced by
   * 1.1 times the module size.
   */
  public final void buildGrid(int size) {
    for (int q = 0; q < 4; q++) {
      for (int x = 0; x < size; x++) {
        for (int i = 0; i < dimension; i++) {
          for (int y = 0; y < dimension; y++) {
            // Samples start half a cell in and step by a third of a cell; q = 1, i = 2 gives u =
            // 2.5 + 0.667 = 2.167 cells.
            float u = i / (float) dimension + (q + 0.5f);
            float v = y / (float) dimension + (x + 0.5f);
            gridPoints[q * dimension + i][x * dimension + y] = new FloatPoint(
                origin.a + u * xAxis.a * moduleSize * 1.1f + v * yAxis.a * moduleSize * 1.1f, // ENLARGE!
                origin.b + u * xAxis.b * moduleSize * 1.1f + v * yAxis.b * moduleSize * 1.1f);
          }
        }
      }
    }
  }

  /**
   * Scans the columns in the ranges 5%..35% and 65%..95% of the grid width for
   * candidate points.
   * 
   * @param rowCount    Number of rows to scan
   * @param columnCount Number of columns to scan
   */
  public final void scanCandidates(int rowCount, int columnCount) {
    final int start = columnCount / 20;
    // The step is at least 1, so the loops still advance when columnCount is below 20.
    final int end = Math.max(1, start);
    // With 30 columns, start and step are 1, so columns 1..10 and then 19..28 are scanned.
    for (int col = start; col < columnCount * 0.35; col += end) {
      findCandidate(rowCount, col);
    }
    for (int col = (int) (columnCount * 0.65); col < columnCount * 0.95; col += end) {
      findCandidate(rowCount, col);
    }
  }

  /**
   * Walks along the given column and adds the first point whose sampled value is
   * above 0.6 and above the previous sample to the list of candidates.
   * 
   * @param rowCount    Number of rows to look at.
   * @param col         Column to scan
   */
  public final void findCandidate(int rowCount, int col) {
    // Starting at 1 means the first row qualifies only if its sample exceeds 1.
    float lastLevel = 1;
    for (int row = 0; row < rowCount; row++) {
      FloatPoint p = gridPoints[row][col];
      float t = ModuleSampler.sample(image, p, moduleSize)[0];
      // Values are stored only up to the row where a candidate is found.
      gridValues[row][col] = t;
      if (t > 0.6f) {
        if (t > lastLevel) {
          candidates.add(new FloatPoint(
              constrain(image.width, p.a),
              constrain(image.height, p.b)));
          break;
        }
      }
      lastLevel = t;
    }
  }

  /**
   * Constrain x to the range of 0..max-1.
   * @return constrained x value.
   */
  private float constrain(float max, float x) {
    // If max is 0 or below, the result is 0, because the lower bound is applied last.
    if (x >= max) {
      x = max - 1;
    }
    if (x < 0) {
      x = 0; 
    }
    return x;
  }
  
}
