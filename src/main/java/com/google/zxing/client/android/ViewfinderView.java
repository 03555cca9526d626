/*
 * An overlay for the camera preview that darkens everything outside the framing rectangle, draws a
 * pulsing horizontal laser line through its middle and marks the points reported through
 * foundPoint. Points collect in possibleResultPoints under that list's lock. Each draw swaps it
 * with lastPossibleResultPoints, so fresh points appear as full-size dots and the previous draw's
 * points once more as smaller, fainter ones. While the laser is enabled and both framing
 * rectangles exist, each draw schedules a redraw of the frame area 80 ms later.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.FloatPoint;
import com.google.zxing.client.android.oldcamera.CameraManager;
import com.google.zxing.PointCallback;
import com.google.zxing.ScannerCamera;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View implements PointCallback {
    /**
     * One alpha step per draw: at 80 ms per draw, a full pulse of the laser takes 640 ms.
     */
    public static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    public final Paint paint;
    public List possibleResultPoints;
    public List lastPossibleResultPoints;
    public ScannerCamera cameraManager;
    /**
     * 4 dp in pixels, for example 12 px at density 3.0; fresh points are drawn with this radius
     * and older ones with half of it.
     */
    public final int pointSize;
    public boolean laserEnabled;
    public final int maskColor;
    public final int laserColor;
    public final int resultPointColor;
    public int scannerAlpha;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.laserEnabled = true;
        this.possibleResultPoints = new ArrayList(5);
        this.lastPossibleResultPoints = new ArrayList(5);
        this.pointSize = (int) getFourDpInPixels(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskColor = 1610612736;
        this.laserColor = -3407872;
        this.resultPointColor = -1063662592;
        this.scannerAlpha = 0;
    }

    public static float getFourDpInPixels(Context context) {
        return context.getResources().getDisplayMetrics().density * 4.0f;
    }

    @Override
    public final void foundPoint(FloatPoint point) {
        List points = this.possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Keep the list short by dropping the oldest points
            if (size > 20) {
                points.subList(0, size - 10).clear();
            }
        }
    }

    public Rect getFrame() {
        // The cast means setCameraManager must be given a CameraManager, and onDraw relies on the
        // same cast.
        return ((CameraManager) this.cameraManager).getFramingRect();
    }

    public final void onDraw(Canvas canvas) {
        ScannerCamera cameraManager = this.cameraManager;
        if (cameraManager == null) {
            return;
        }
        Rect framingRect = ((CameraManager) cameraManager).getFramingRect();
        if (framingRect == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = this.paint;
        paint.setColor(this.maskColor);
        // Four rectangles cover the screen above, left of, right of and below the frame, treating
        // its right and bottom edges as inside (+1).
        float right = width;
        canvas.drawRect(0.0f, 0.0f, right, framingRect.top, paint);
        canvas.drawRect(0.0f, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, right, framingRect.bottom + 1, paint);
        canvas.drawRect(0.0f, framingRect.bottom + 1, right, height, paint);
        if (!this.laserEnabled) {
            return;
        }
        paint.setColor(this.laserColor);
        paint.setAlpha(SCANNER_ALPHA[this.scannerAlpha]);
        // The alpha index wraps from 7 back to 0.
        this.scannerAlpha = (this.scannerAlpha + 1) % 8;
        int middle = (framingRect.height() / 2) + framingRect.top;
        // The laser is a 3 px band from middle - 1 to middle + 2, inset from the frame's sides.
        canvas.drawRect(framingRect.left + 2, middle - 1, framingRect.right - 1, middle + 2, paint);
        Rect framingRectInPreview = ((CameraManager) this.cameraManager).getFramingRectInPreview();
        if (framingRectInPreview == null) {
            return;
        }
        // Points are in preview coordinates and are scaled to the view: a 200 px preview rectangle
        // shown in a 600 px frame gives scaleX 3, so x = 50 lands at frameLeft + 150.
        float scaleX = (float) framingRect.width() / framingRectInPreview.width();
        float scaleY = (float) framingRect.height() / framingRectInPreview.height();
        List currentPoints = this.possibleResultPoints;
        List lastPoints = this.lastPossibleResultPoints;
        int frameLeft = framingRect.left;
        int frameTop = framingRect.top;
        if (!lastPoints.isEmpty()) {
            paint.setAlpha(80);
            paint.setColor(this.resultPointColor);
            synchronized (lastPoints) {
                float lastRadius = this.pointSize / 2.0f;
                for (FloatPoint point : (List<FloatPoint>) lastPoints) {
                    canvas.drawCircle(frameLeft + ((int) (point.a * scaleX)), frameTop + ((int) (point.b * scaleY)), lastRadius, paint);
                }
            }
        }
        // The previous points are cleared after being drawn. If new points exist, the two lists
        // swap, so the next foundPoint calls fill the emptied list and this draw's points become
        // the faint set. With no new points, no swap happens and the faint set stays empty.
        this.lastPossibleResultPoints.clear();
        if (!currentPoints.isEmpty()) {
            this.possibleResultPoints = this.lastPossibleResultPoints;
            this.lastPossibleResultPoints = currentPoints;
            paint.setAlpha(160);
            paint.setColor(this.resultPointColor);
            synchronized (currentPoints) {
                for (FloatPoint point : (List<FloatPoint>) currentPoints) {
                    canvas.drawCircle(frameLeft + ((int) (point.a * scaleX)), frameTop + ((int) (point.b * scaleY)), this.pointSize, paint);
                }
            }
        }
        int radius = this.pointSize;
        // Only the frame area, widened by pointSize on each side so dots on the edge are redrawn,
        // is invalidated.
        postInvalidateDelayed(80L, framingRect.left - radius, framingRect.top - radius, framingRect.right + radius, framingRect.bottom + radius);
    }

    public void setCameraManager(ScannerCamera cameraManager) {
        this.cameraManager = cameraManager;
    }
}
