/*
 * Finds four corner points for a dark region of a BitMatrix around a given centre. The constructor
 * stores the threshold and estimates j from dark run lengths. It then builds a
 * FinderDensityScanner, whose box findCorners grows until the edge densities fall to the
 * threshold, and findCorners then probes each box corner diagonally and extrapolates four points.
 * refineCorners snaps such points with fitCorner, pushes each edge outward by dark-pixel counts,
 * reorders them by edge darkness and finishes with rebuildSharpestCorner. refineCenter and
 * densestAlong search nearby positions, scoring them with ModuleSampler and j.
 */
package com.google.zxing;

import com.google.zxing.common.detector.MathUtils;
import java.util.ArrayList;
import java.util.Collections;

public final class BoundingQuadDetector extends RegionDetector {
  /**
   * findCorners stops growing a side once the density it checks for that side is at or below this
   * value.
   */
  public final float threshold;
  public final FinderDensityScanner densityScanner;
  /**
   * Set only by estimateModuleSize, as the median dark run times 1.2, truncated; refineCenter and
   * densestAlong use it for their sample sizes and step lengths.
   */
  public int j;

  /**
   * Uses a canvas of width/8 centred on the image middle. For example, width 400, height 300 and
   * centerRange 2 give canvas 50, centre (200,150) and threshold 0.072 + 0.0318 = 0.1038. Throws
   * NotFoundException when estimateModuleSize finds no dark run longer than two pixels.
   */
  public BoundingQuadDetector(BitMatrix image, float centerRange) throws NotFoundException {
    this(image, image.width / 8, image.width / 2, image.height / 2, 0.072f + 0.0159f * centerRange);
  }

  public BoundingQuadDetector(BitMatrix image,
            int canvasSize,
            int x, int y,
            float threshold) throws NotFoundException {
    super(image, canvasSize, x, y);
    this.threshold = threshold;
    // This must run before FinderDensityScanner is built because it sets j, which it receives.
    estimateModuleSize(x, y, canvasSize);
    this.densityScanner = new FinderDensityScanner(this, new int[]{x, y}, canvasSize, j);
  }

  /**
   * Static accessor for the width field inherited by the given detector; getHeight below does the
   * same for height.
   */
  public static int getWidth(BoundingQuadDetector detector) {
    return detector.width;
  }

  public static int getHeight(BoundingQuadDetector detector) {
    return detector.height;
  }

  /**
   * Works on four corners. For each corner it takes the dot product of its edges to both
   * neighbours, divided by the length of each edge. The corner with the largest ratio is replaced in
   * place by p + q - opposite. For example, neighbours (0,10) and (10,0) with opposite corner
   * (10,10) give (0,0). The same array is returned.
   */
  public static FloatPoint[] rebuildSharpestCorner(FloatPoint[] corners) {
    // min_cos[k] is the cosine of the angle at corner k between its edges to the next and the
    // previous corner. A right angle gives 0 and a 60-degree corner 0.5, so the largest value
    // marks the narrowest corner.
    float[] min_cos = new float[corners.length];
    // Starting at -1 with a strict comparison, the first corner wins ties. A zero-length edge
    // makes that cosine NaN, which never compares greater, so such a corner is not picked.
    float max_cosine = -1f;
    int maxIdx = 0;
    for (int k = 0; k < corners.length; k++) {
      FloatPoint p1 = corners[(k + 1) % corners.length];
      FloatPoint p0 = corners[k];
      FloatPoint p2 = corners[(k + corners.length - 1) % corners.length];
      float dx1 = p1.a - p0.a;
      float dy1 = p1.b - p0.b;
      float dx2 = p2.a - p0.a;
      float dy2 = p2.b - p0.b;
      float diff = MathUtils.distance(dx1, dy1, 0f, 0f);
      min_cos[k] = (dx1 * dx2 + dy1 * dy2) /
          (diff * MathUtils.distance(dx2, dy2, 0f, 0f));
    }
    for (int k = 0; k < min_cos.length; k++)
      if (max_cosine < min_cos[k]) {
        maxIdx = k;
        max_cosine = min_cos[k];
      }
    // Rebuild the sharpest corner from its two neighbours and the opposite corner
    FloatPoint p = corners[(maxIdx + corners.length - 1) % corners.length];
    FloatPoint q = corners[(maxIdx + corners.length + 1) % corners.length];
    corners[maxIdx] = new FloatPoint(p.a + q.a - corners[(maxIdx + 2) % corners.length].a,
        p.b + q.b - corners[(maxIdx + 2) % corners.length].b);
    return corners;
  }

  @Override
  public final FloatPoint[] detect() {
    throw null;
  }

  // Estimates the module size from the median length of dark runs around the centre
  public final void estimateModuleSize(int x, int y, int canvasSize) throws NotFoundException {
    // Scans every third row from y - canvasSize/2 up to, but not including, y + canvasSize/2, and
    // the same column span around x.
    int[] mid = {x, y};
    ArrayList<Integer> runs = new ArrayList<>();
    for (int rt = mid[1] - canvasSize / 2; rt < mid[1] + canvasSize / 2; rt += 3) {
      int cu = 0;
      boolean bf = true;
      for (int rx = mid[0] - canvasSize / 2; rx < mid[0] + canvasSize / 2; rx++) {
        // A run is recorded only when a light pixel follows a dark one. Runs of one or two pixels
        // are dropped, and a run still open at the end of the row is never recorded.
        if (image.get(rx, rt)) cu++;
        else {
          if (bf) {
            if (cu > 2) runs.add(cu);
            cu = 0;
          }
        }
        // bf holds the previous pixel. It starts true, so a light first pixel only clears cu,
        // which is already 0.
        bf = image.get(rx, rt);
      }
    }
    Collections.sort(runs);
    // This is the median run times 1.2, truncated. For example, runs [3,5,8,9] give 8 * 1.2 = 9.6,
    // so 9. No runs throws NotFoundException.
    if (!runs.isEmpty()) j = (int) (runs.get(runs.size() / 2) * 1.2);
    else throw NotFoundException.getNotFoundInstance();
  }

  /**
   * Mutates the scanner's box arrays and densities in place, so a second call continues from the
   * grown box. Throws NotFoundException when a side reaches the image border or a diagonal probe
   * finds nothing.
   */
  public final FloatPoint[] findCorners() throws NotFoundException {
    FinderDensityScanner box = this.densityScanner;
    boolean left = false;
    boolean right = false;
    boolean bottom = false;
    boolean top = false;
    boolean done = false;

    // Grow the search box edge by edge until the density of every edge
    // has dropped to the threshold
    while (!done) {
      // Left step: moves the x of both left extended corners and then both left inner corners out
      // by one. bottomDensity changes by the change in pixel count over the strip area, and
      // leftDensity and rightDensity become running averages.
      if (!left) {
        if (box.extendedBottomLeft[0] <= 1) throw NotFoundException.getNotFoundInstance();
        box.extendedTopLeft[0]--;
        box.extendedBottomLeft[0]--;
        int before = box.countPixels(new int[]{box.bottomLeft[0], box.extendedBottomLeft[1]}, new int[]{box.topLeft[0], box.extendedTopLeft[1]});
        int after = box.countPixels(box.extendedBottomLeft, box.extendedTopLeft);
        box.topLeft[0]--;
        box.bottomLeft[0]--;
        float area = (box.extendedTopLeft[1] - box.extendedBottomLeft[1] + 1) * (box.topLeft[0] - box.extendedTopLeft[0] + 1);
        box.bottomDensity += (after - before) / area;
        int edge = box.countPixels(box.extendedTopLeft, new int[]{box.extendedTopLeft[0], box.topLeft[1]});
        int span = box.extendedBottomRight[0] - box.extendedTopLeft[0];
        // Running average weighted by span. For example, an old value of 0.2, span 9 and a new
        // column fraction of 0.5 give (0.5 + 1.8) / 10 = 0.23.
        box.leftDensity = (edge / (box.extendedTopLeft[1] - box.topLeft[1] + 1.0) + span * box.leftDensity) / (span + 1);
        edge = box.countPixels(box.extendedBottomLeft, new int[]{box.extendedBottomLeft[0], box.bottomLeft[1]});
        span = box.extendedTopRight[0] - box.extendedBottomLeft[0];
        box.rightDensity = (edge / (box.bottomLeft[1] - box.extendedBottomLeft[1] + 1.0) + span * box.rightDensity) / (span + 1);
      }
      // Each flag is recomputed every pass from a density that later steps also rewrite. A side
      // that had stopped resumes growing if its density rises above the threshold again, and the
      // loop ends only when all four flags hold in the same pass.
      left = box.bottomDensity <= this.threshold;
      if (!right) {
        // Right step mirrors the left one on increasing x and fails once the extended top-right x
        // reaches width - 1.
        if (box.extendedTopRight[0] >= box.context.width - 1) throw NotFoundException.getNotFoundInstance();
        box.extendedBottomRight[0]++;
        box.extendedTopRight[0]++;
        int before = box.countPixels(new int[]{box.topRight[0], box.extendedTopRight[1]}, new int[]{box.bottomRight[0], box.extendedBottomRight[1]});
        int after = box.countPixels(box.extendedTopRight, box.extendedBottomRight);
        box.bottomRight[0]++;
        box.topRight[0]++;
        float area = (box.extendedBottomRight[1] - box.extendedTopRight[1] + 1) * (box.extendedBottomRight[0] - box.bottomRight[0] + 1);
        box.topDensity += (after - before) / area;
        int edge = box.countPixels(box.extendedBottomRight, new int[]{box.extendedBottomRight[0], box.bottomRight[1]});
        int span = box.extendedBottomRight[0] - box.extendedTopLeft[0];
        box.leftDensity = (edge / (box.extendedTopLeft[1] - box.topLeft[1] + 1.0) + span * box.leftDensity) / (span + 1);
        edge = box.countPixels(box.extendedTopRight, new int[]{box.extendedTopRight[0], box.topRight[1]});
        span = box.extendedTopRight[0] - box.extendedBottomLeft[0];
        box.rightDensity = (edge / (box.bottomLeft[1] - box.extendedBottomLeft[1] + 1.0) + span * box.rightDensity) / (span + 1);
      }
      right = box.topDensity <= this.threshold;
      // Bottom step increases the y of extendedBottomRight, extendedTopLeft and their inner
      // corners, and fails at height - 1.
      if (!bottom) {
        if (box.extendedTopLeft[1] >= box.context.height - 1) throw NotFoundException.getNotFoundInstance();
        box.extendedBottomRight[1]++;
        box.extendedTopLeft[1]++;
        int before = box.countPixels(new int[]{box.extendedTopLeft[0], box.topLeft[1]}, new int[]{box.extendedBottomRight[0], box.bottomRight[1]});
        int after = box.countPixels(box.extendedTopLeft, box.extendedBottomRight);
        box.bottomRight[1]++;
        box.topLeft[1]++;
        float area = (box.extendedBottomRight[1] - box.bottomRight[1] + 1) * (box.extendedBottomRight[0] - box.extendedTopLeft[0] + 1);
        box.leftDensity += (after - before) / area;
        int edge = box.countPixels(box.extendedTopLeft, new int[]{box.topLeft[0], box.extendedTopLeft[1]});
        int span = box.extendedTopLeft[1] - box.extendedBottomLeft[1];
        box.bottomDensity = (edge / (box.topLeft[0] - box.extendedTopLeft[0] + 1.0) + span * box.bottomDensity) / (span + 1);
        edge = box.countPixels(box.extendedBottomRight, new int[]{box.bottomRight[0], box.extendedBottomRight[1]});
        box.topDensity = (edge / (box.extendedTopRight[0] - box.topRight[0] + 1.0) + span * box.topDensity) / (span + 1);
      }
      bottom = box.leftDensity <= this.threshold;
      // Top step decreases y on the other pair of corners, and fails once the extended bottom-left
      // y is 1 or less.
      if (!top) {
        if (box.extendedBottomLeft[1] <= 1) throw NotFoundException.getNotFoundInstance();
        box.extendedTopRight[1]--;
        box.extendedBottomLeft[1]--;
        int before = box.countPixels(new int[]{box.extendedBottomLeft[0], box.bottomLeft[1]}, new int[]{box.extendedTopRight[0], box.topRight[1]});
        int after = box.countPixels(box.extendedBottomLeft, box.extendedTopRight);
        box.topRight[1]--;
        box.bottomLeft[1]--;
        float area = (box.topRight[1] - box.extendedTopRight[1] + 1) * (box.extendedTopRight[0] - box.extendedBottomLeft[0] + 1);
        box.rightDensity += (after - before) / area;
        int edge = box.countPixels(box.extendedBottomLeft, new int[]{box.bottomLeft[0], box.extendedBottomLeft[1]});
        int span = box.extendedTopLeft[1] - box.extendedBottomLeft[1];
        box.bottomDensity = (edge / (box.topLeft[0] - box.extendedTopLeft[0] + 1.0) + span * box.bottomDensity) / (span + 1);
        edge = box.countPixels(box.extendedTopRight, new int[]{box.topRight[0], box.extendedTopRight[1]});
        box.topDensity = (edge / (box.extendedTopRight[0] - box.topRight[0] + 1.0) + span * box.topDensity) / (span + 1);
      }
      top = box.rightDensity <= this.threshold;
      done = left && right && bottom && top;
    }

    // Probe origins are the truncated midpoints between inner and extended coordinates. len, the
    // horizontal distance between them, bounds every diagonal search, so a len of 1 or less runs
    // no probe and throws.
    int xt = (box.extendedTopLeft[0] + box.topLeft[0]) / 2;
    int xb = (box.extendedBottomRight[0] + box.bottomRight[0]) / 2;
    int yt = (box.extendedTopLeft[1] + box.topLeft[1]) / 2;
    int yb = (box.extendedBottomLeft[1] + box.bottomLeft[1]) / 2;
    int len = xb - xt;
    FloatPoint tlSample = null;
    FloatPoint blSample = null;
    FloatPoint brSample = null;
    FloatPoint trSample = null;

    // Each loop tries the segment from c pixels along one axis to c pixels along the other,
    // increasing c by one. The segment sweeps diagonally away from that corner point and stops at
    // the first non-null firstBlackPixel result.
    for (int c = 1; tlSample == null && c < len; c++)
      tlSample = firstBlackPixel(xt, yb + c, xt + c, yb);
    if (tlSample == null) throw NotFoundException.getNotFoundInstance();
    for (int c = 1; blSample == null && c < len; c++)
      blSample = firstBlackPixel(xt, yt - c, xt + c, yt);
    if (blSample == null) throw NotFoundException.getNotFoundInstance();
    for (int c = 1; brSample == null && c < len; c++)
      brSample = firstBlackPixel(xb, yt - c, xb - c, yt);
    if (brSample == null) throw NotFoundException.getNotFoundInstance();
    for (int c = 1; trSample == null && c < len; c++)
      trSample = firstBlackPixel(xb, yb + c, xb - c, yb);
    if (trSample == null) throw NotFoundException.getNotFoundInstance();

    // Extrapolate the corners outward from the four diagonal samples
    int scale0 = 25;
    int scale1 = scale0 + 2;
    FloatPoint m0 = new FloatPoint(
        (scale1 * trSample.a - brSample.a - tlSample.a) / scale0,
        (scale1 * trSample.b - brSample.b - tlSample.b) / scale0);
    FloatPoint m1 = new FloatPoint(
        (scale1 * blSample.a - brSample.a - tlSample.a) / scale0,
        (scale1 * blSample.b - brSample.b - tlSample.b) / scale0);
    FloatPoint m2 = new FloatPoint(
        (scale1 * brSample.a - trSample.a - blSample.a) / scale0,
        (scale1 * brSample.b - trSample.b - blSample.b) / scale0);
    FloatPoint m3 = new FloatPoint(
        (scale1 * tlSample.a - trSample.a - blSample.a) / scale0,
        (scale1 * tlSample.b - trSample.b - blSample.b) / scale0);
    // Returned in the order extrapolated from tlSample, blSample, brSample, trSample.
    return new FloatPoint[]{m3, m1, m2, m0};
  }

  /**
   * Tries a grid of offsets from -j/2 to j/2 and keeps the one with the highest first
   * ModuleSampler score. For example, j=10 gives step 2 and offsets -5, -3, -1, 1, 3, 5, so offset
   * 0 itself is not sampled. The input centre is returned unless some score exceeds 0, and ties
   * keep the earlier offset.
   */
  public final FloatPoint refineCenter(FloatPoint center) {
    FloatPoint best = center;
    float s_col = 0;
    int step = Math.max(2, j / 5);
    for (int adjX = -j / 2; adjX <= j / 2; adjX += step)
      for (int adjY = -j / 2; adjY <= j / 2; adjY += step) {
        FloatPoint refinePoint = new FloatPoint(center.a + adjX, center.b + adjY);
        float[] refine = ModuleSampler.sample(image, refinePoint, j);
        if (refine[0] > s_col) {
          best = refinePoint;
          s_col = refine[0];
        }
      }
    return best;
  }

  /**
   * Expects exactly four points. It snaps each one with fitCorner, shifts each edge in turn, picks
   * an ordering from dark-pixel counts and rebuilds the narrowest corner.
   */
  public final FloatPoint[] refineCorners(FloatPoint[] m) {
    FloatPoint m0 = m[0];
    FloatPoint m1 = m[1];
    FloatPoint m2 = m[2];
    FloatPoint m3 = m[3];
    FloatPoint n0 = fitCorner(m0, m3, m1);
    FloatPoint n1 = fitCorner(m3, m2, m0);
    FloatPoint n2 = fitCorner(m2, m3, m1);
    FloatPoint n3 = fitCorner(m1, m2, m0);
    FloatPoint[] q = new FloatPoint[]{n0, n1, n2, n3};
    boolean[] complete = {false, false, false, false};
    int len = q.length;
    float[] xc = new float[len];
    float[] yc = new float[len];
    // (xc[i], yc[i]) is the unit step from q[i] toward the previous corner, computed once before
    // any corner moves.
    for (int i = 0; i < len; i++) {
      FloatPoint curr = q[i];
      FloatPoint prev = q[(i + len - 1) % len];
      float diff = FloatPoint.distance(curr, prev);
      yc[i] = (prev.b - curr.b) / diff;
      xc[i] = (prev.a - curr.a) / diff;
    }
    // qi carries the fractional movement of each edge, qf holds copies of the corners that move in
    // whole pixels, fing holds the best count per edge and qw holds the final shift lengths.
    float[][] qi = { new float[]{0f, 0f}, new float[]{0f, 0f},
                     new float[]{0f, 0f}, new float[]{0f, 0f}};
    int[] fing = {0, 0, 0, 0};
    int[] qw = new int[len];
    float[][] qf = new float[len][2];
    for (int i = 0; i < len; i++) qf[i] = new float[]{q[i].a, q[i].b};
    // Push each edge outward while the number of dark pixels on it keeps growing
    for (int k = 0; k < len; k++) {
      int cnt = 0;
      while (!complete[k]) {
        cnt++;
        qi[k][0] += xc[k];
        qi[k][1] += yc[k];
        // Both endpoints of edge k move one pixel together once the carry exceeds 1 strictly. A
        // unit component of 1 first moves on the second step, then on every step.
        if (qi[k][0] > 1.0f) {
          qi[k][0]--;
          qf[k][0]++;
          qf[(k + 1) % len][0]++;
        }
        if (qi[k][0] < -1.0f) {
          qi[k][0]++;
          qf[k][0]--;
          qf[(k + 1) % len][0]--;
        }
        if (qi[k][1] > 1.0f) {
          qi[k][1]--;
          qf[k][1]++;
          qf[(k + 1) % len][1]++;
        }
        if (qi[k][1] < -1.0f) {
          qi[k][1]++;
          qf[k][1]--;
          qf[(k + 1) % len][1]--;
        }
        int x = (int) qf[k][0];
        int y = (int) qf[k][1];
        int xEnd = (int) qf[(k + 1) % len][0];
        int yEnd = (int) qf[(k + 1) % len][1];
        boolean steep = Math.abs(yEnd - y) > Math.abs(xEnd - x);
        // walk along the longer axis, which is kept in y
        if (!steep) {
          int t = y;
          y = x;
          x = t;
          t = yEnd;
          yEnd = xEnd;
          xEnd = t;
        }
        int dy = Math.abs(yEnd - y);
        int dx = Math.abs(xEnd - x);
        int err = -dy / 2;
        int xstep = x < xEnd ? 1 : -1;
        int ystep = y < yEnd ? 1 : -1;
        int cu = 0;
        // Bresenham walk along the major axis. The end pixel is not counted, and a zero-length
        // edge counts 0.
        for (; y != yEnd; y += ystep) {
          if (image.get(steep ? x : y, steep ? y : x)) cu++;
          err = err + dx;
          if (err > 0) {
            if (x == xEnd) break;
            x += xstep;
            err -= dy;
          }
        }
        int fi = fing[k];
        // An equal count keeps pushing and only a strict drop stops the edge. The corner pair is
        // then moved by the truncated distance qw that qf travelled, in the direction of the push.
        if (cu >= fi) fing[k] = cu;
        else {
          complete[k] = true;
          FloatPoint p = q[k];
          float[] t = qf[k];
          qw[k] = (int) MathUtils.distance(p.a, p.b, t[0], t[1]);
          FloatPoint precedes = q[(k + len - 1) % len];
          // With four corners (k + 3) % len is the preceding corner. The shift therefore runs from
          // q[k] towards it, scaled by qw over FloatPoint.distance.
          FloatPoint reference = q[(k + 3) % len];
          float v = FloatPoint.distance(precedes, q[k]);
          FloatPoint u = q[k];
          int xd = (int) (qw[k] * (reference.a - u.a) / v);
          int yd = (int) (qw[k] * (reference.b - u.b) / v);
          q[k] = new FloatPoint(q[k].a + xd, q[k].b + yd);
          q[(k + 1) % len] = new FloatPoint(q[(k + 1) % len].a + xd,
              q[(k + 1) % len].b + yd);
        }
        // After 500 steps without a drop, q is left unchanged for this edge.
        if (cnt > 500) complete[k] = true;
      }
      // Resyncs qf for both corners from q, so the next edge starts from any shifted corner and
      // unfinished pixel moves are discarded.
      for (int i = k; i <= k + 1; i++) qf[i % len] = new float[]{q[i % len].a, q[i % len].b};
    }
    FloatPoint pointA = q[0];
    FloatPoint pointB = q[1];
    FloatPoint pointC = q[2];
    FloatPoint tqlPoint = q[3];
    // Dark counts on edges AB, BC, CD and DA, each walked from its first point.
    int tlq = countDarkPixels(pointA, pointB);
    int trq = countDarkPixels(pointB, pointC);
    int brq = countDarkPixels(pointC, tqlPoint);
    int blq = countDarkPixels(tqlPoint, pointA);
    // The rotations put the darkest edge between q[1] and q[2], and ties favour the earlier edge
    // in the order AB, BC, CD, DA. For example, counts 5, 9, 3, 7 give [A,B,C,D].
    q[0] = tqlPoint;
    q[1] = pointA;
    q[2] = pointB;
    q[3] = pointC;
    if (tlq < trq) {
      q[0] = pointA;
      q[1] = pointB;
      q[2] = pointC;
      q[3] = tqlPoint;
      tlq = trq;
    }
    if (tlq < brq) {
      q[0] = pointB;
      q[1] = pointC;
      q[2] = tqlPoint;
      q[3] = pointA;
    } else {
      brq = tlq;
    }
    if (brq < blq) {
      q[0] = pointC;
      q[1] = tqlPoint;
      q[2] = pointA;
      q[3] = pointB;
    }
    pointA = q[0];
    pointB = q[1];
    pointC = q[2];
    tqlPoint = q[3];
    // Compares the two edges next to the darkest one. If q1-to-q0 is darker, the order is kept;
    // otherwise it rotates one place. After the swaps, the result is [q1,q0,q3,q2] or
    // [q2,q1,q0,q3] in terms of the order before this comparison.
    int tgz = countDarkPixels(pointB, pointA);
    int ign = countDarkPixels(pointC, tqlPoint);
    if (tgz > ign) {
      q[0] = pointA;
      q[1] = pointB;
      q[2] = pointC;
      q[3] = tqlPoint;
    } else {
      q[0] = pointB;
      q[1] = pointC;
      q[2] = tqlPoint;
      q[3] = pointA;
    }
    FloatPoint u = q[2];
    q[2] = q[3];
    q[3] = u;
    u = q[1];
    q[1] = q[0];
    q[0] = u;
    // rebuildSharpestCorner replaces the narrowest corner in place.
    return rebuildSharpestCorner(q);
  }

  // Counts the dark pixels on the line between two points
  public final int countDarkPixels(FloatPoint p0, FloatPoint p1) {
    // Endpoints are truncated to ints. The end pixel is never counted, so counting from p to q can
    // differ from counting from q to p, and identical points give 0.
    int x0 = (int) p0.a;
    int y0 = (int) p0.b;
    int x1 = (int) p1.a;
    int y1 = (int) p1.b;
    boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
    if (steep) {
      int t0 = x0;
      int t1 = x1;
      x0 = y0;
      x1 = y1;
      y0 = t0;
      y1 = t1;
    }
    int dx = Math.abs(x1 - x0);
    int dy = Math.abs(y1 - y0);
    int err = -dx / 2;
    int y = y0;
    int ystep = y0 < y1 ? 1 : -1;
    int xstep = x0 < x1 ? 1 : -1;
    int cu = 0;
    for (int x = x0; x != x1; x += xstep) {
      if (image.get(steep ? y : x, steep ? x : y)) cu++;
      err += dy;
      if (err > 0) {
        if (y == y1) break;
        y += ystep;
        err -= dx;
      }
    }
    return cu;
  }

  // Samples along the direction from the first point to the second and keeps the densest position
  public final FloatPoint densestAlong(FloatPoint from, FloatPoint to) {
    // Positions walk beyond to along p, at k from 0 to below 4j in steps of max(j/4, 2); for
    // example, j=8 gives 16 positions, k = 0, 2, ..., 30.
    FloatPoint p = FloatPoint.direction(from, to);
    float density = 0;
    float w = 0;
    FloatPoint retval = to;
    // A position is skipped when pt + 2j·p or pt - j·p lies outside 0..image.width by 0..image.height. The
    // destination is returned if no score exceeds 0.
    for (int k = 0; k < j * 4; k += Math.max(j / 4, 2)) {
      FloatPoint pt = new FloatPoint(to.a + (p.a * k), to.b + (p.b * k));
      float[] samplePoint = {
          pt.a + (p.a * j * 2),
          pt.b + (p.b * j * 2),
      };
      if (samplePoint[1] < 0 || samplePoint[1] >= image.height ||
          samplePoint[0] < 0 || samplePoint[0] >= image.width) continue;
      samplePoint = new float[]{
          pt.a - (p.a * j),
          pt.b - (p.b * j),
      };
      if (samplePoint[1] < 0 || samplePoint[1] >= image.height ||
          samplePoint[0] < 0 || samplePoint[0] >= image.width) continue;
      FloatPoint sampletop = new FloatPoint(pt.a + (p.a * j),
          pt.b + (p.b * j));
      FloatPoint samplebottom = new FloatPoint(pt.a - (p.a * j),
          pt.b - (p.b * j));
      float[] fillscore = ModuleSampler.sample(image, pt, j);
      float fillblock = fillscore[0];
      float[] sampletopscore = ModuleSampler.sample(image, sampletop, j);
      float sampletopavg = sampletopscore[1];
      float[] samplebottomscore = ModuleSampler.sample(image, samplebottom, j);
      // Score is element 0 at pt times element 1 at pt + j·p times element 0 at pt - j·p. Because
      // it must exceed a density that starts at 0, a zero factor rules the position out.
      w = fillblock * sampletopavg * samplebottomscore[0];
      if (w > density) {
        density = w;
        retval = pt;
      }
    }
    return retval;
  }

  // Moves the corner along its two edges until both checks succeed, then back until both fail
  public final FloatPoint fitCorner(FloatPoint in_a, FloatPoint in_b, FloatPoint in_c) {
    float extend = 10f;
    float[] a = {in_a.a, in_a.b};
    float[] b = {in_b.a, in_b.b};
    float[] c = {in_c.a, in_c.b};
    // b1 and b2 lie one tenth of the way from a toward b and toward c. For example, a=(0,0),
    // b=(100,0) and c=(0,50) give b1=(10,0) and b2=(0,5).
    float[] b1 = {(b[0] / extend) + (9 * a[0] / extend), (b[1] / extend) + (9 * a[1] / extend)};
    float[] b2 = {(c[0] / extend) + (9 * a[0] / extend), (c[1] / extend) + (9 * a[1] / extend)};
    boolean firstDone = false;
    boolean secondDone = false;
    boolean complete = false;
    int cnt = 0;
    // Unit step vectors from a toward b and toward c, accumulated as fractional carries in c1 and
    // c2.
    float distB = MathUtils.distance(in_b.a, in_b.b, in_a.a, in_a.b);
    float dyB = (b[1] - a[1]) / distB;
    float dxB = (b[0] - a[0]) / distB;
    float distC = MathUtils.distance(in_c.a, in_c.b, in_a.a, in_a.b);
    float dyC = (c[1] - a[1]) / distC;
    float dxC = (c[0] - a[0]) / distC;
    float[] c1 = {0, 0};
    float[] c2 = {0, 0};
    while (!complete) {
      cnt++;
      // Whole-pixel moves shift a, b1 and b2 together, so the short probe segments travel with the
      // corner. Moving toward b ends on the probe toward c (b2), and moving toward c ends on the
      // probe toward b (b1).
      if (!firstDone) {
        c1[0] += dxB;
        c1[1] += dyB;
        if (c1[0] > 1) {
          c1[0]--;
          a[0]++;
          b1[0]++;
          b2[0]++;
        }
        if (c1[0] < -1) {
          c1[0]++;
          a[0]--;
          b1[0]--;
          b2[0]--;
        }
        if (c1[1] > 1) {
          c1[1]--;
          a[1]++;
          b1[1]++;
          b2[1]++;
        }
        if (c1[1] < -1) {
          c1[1]++;
          a[1]--;
          b1[1]--;
          b2[1]--;
        }
        if (firstBlackPixel(a[0], a[1], b2[0], b2[1]) != null) firstDone = true;
      }
      if (!secondDone) {
        c2[0] += dxC;
        c2[1] += dyC;
        if (c2[0] > 1) {
          c2[0]--;
          a[0]++;
          b1[0]++;
          b2[0]++;
        }
        if (c2[0] < -1) {
          c2[0]++;
          a[0]--;
          b1[0]--;
          b2[0]--;
        }
        if (c2[1] > 1) {
          c2[1]--;
          a[1]++;
          b1[1]++;
          b2[1]++;
        }
        if (c2[1] < -1) {
          c2[1]++;
          a[1]--;
          b1[1]--;
          b2[1]--;
        }
        if (firstBlackPixel(a[0], a[1], b1[0], b1[1]) != null) secondDone = true;
      }
      if (firstDone && secondDone) complete = true;
      // Each phase is capped at 500 iterations, so the corner may stop without its check being
      // met.
      if (cnt > 500) complete = true;
    }
    // The second phase keeps the carries left in c1 and c2 and steps in reverse until each probe
    // returns null.
    int cnt2 = 0;
    firstDone = false;
    secondDone = false;
    complete = false;
    while (!complete) {
      cnt2++;
      if (!firstDone) {
        c1[0] -= dxB;
        c1[1] -= dyB;
        if (c1[0] > 1) {
          c1[0]--;
          a[0]++;
          b1[0]++;
          b2[0]++;
        }
        if (c1[0] < -1) {
          c1[0]++;
          a[0]--;
          b1[0]--;
          b2[0]--;
        }
        if (c1[1] > 1) {
          c1[1]--;
          a[1]++;
          b1[1]++;
          b2[1]++;
        }
        if (c1[1] < -1) {
          c1[1]++;
          a[1]--;
          b1[1]--;
          b2[1]--;
        }
        if (firstBlackPixel(a[0], a[1], b2[0], b2[1]) == null) firstDone = true;
      }
      if (!secondDone) {
        c2[0] -= dxC;
        c2[1] -= dyC;
        if (c2[0] > 1) {
          c2[0]--;
          a[0]++;
          b1[0]++;
          b2[0]++;
        }
        if (c2[0] < -1) {
          c2[0]++;
          a[0]--;
          b1[0]--;
          b2[0]--;
        }
        if (c2[1] > 1) {
          c2[1]--;
          a[1]++;
          b1[1]++;
          b2[1]++;
        }
        if (c2[1] < -1) {
          c2[1]++;
          a[1]--;
          b1[1]--;
          b2[1]--;
        }
        if (firstBlackPixel(a[0], a[1], b1[0], b1[1]) == null) secondDone = true;
      }
      if (firstDone && secondDone) complete = true;
      if (cnt2 > 500) complete = true;
    }
    // Coordinates change only by whole pixels, so the fractional part of in_a survives in the
    // result.
    return new FloatPoint(a[0], a[1]);
  }

}
