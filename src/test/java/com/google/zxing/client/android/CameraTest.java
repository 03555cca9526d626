/*
 * Tests the camera path of the scanner: the camera opening and being released, a delivered frame
 * travelling through decoding to a broadcast and a thumbnail, and how PreviewFrame turns its data.
 * Frames come from the PictureCamera helpers, through ScannerTest's open and show. The main
 * looper's clock is moved by hand, so the pause before the next preview request can be measured.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.PreviewFrame;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.PictureCamera;

public class CameraTest extends ScannerTest {

    @Test
    public void startOpensCameraAndStopReleasesIt() {
        open(12);
        Camera camera = scanner.cameraManager.camera;
        assertSame(scanner.cameraManager.surfaceView, ((ViewGroup) scanner.findViewById(R.id.main_layout)).getChildAt(0));
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview callback must hold the decode thread's own handler, or frames would never
        // reach decoding.
        assertSame(scanner.handler.decodeThread.handler, scanner.cameraManager.previewCallback.previewHandler);
        controller.pause().stop();
        // The camera is released by the time stop returns, before destroy runs.
        assertTrue(shadowOf(camera).isReleased());
        controller.destroy();
    }

    @Test
    public void frameReachesResultWithHalfSizeThumbnail() throws Exception {
        // animations would move the clock on
        ShadowChoreographer.setPaused(true);
        open(8);
        Camera camera = scanner.cameraManager.camera;
        // bars across the screen: rows of the unturned frame cross none
        assertTrue(show(picture(BarcodeFormat.EAN_13, "4006381333931"), () -> !received().isEmpty()));
        assertEquals("4006381333931;", received());
        Rect crop = scanner.cameraManager.getFramingRectInPreview();
        Bitmap thumbnail = ((BitmapDrawable) scanner.resultImageView.getDrawable()).getBitmap();
        // The thumbnail samples every second pixel of the framing rect in both directions, as the
        // loop below checks pixel by pixel.
        assertEquals(crop.width() / 2, thumbnail.getWidth());
        assertEquals(crop.height() / 2, thumbnail.getHeight());
        // The frame is rebuilt from the same picture at the 640x480 preview size and turned 90
        // degrees, so its bytes match what the scanner decoded.
        PreviewFrame frame = new PreviewFrame(PictureCamera.frame(picture(BarcodeFormat.EAN_13, "4006381333931"), camera), 640, 480, 90, crop);
        frame.rotate();
        for (int y = 0; y < thumbnail.getHeight(); y++) {
            for (int x = 0; x < thumbnail.getWidth(); x++) {
                // Thumbnail pixel (x, y) comes from rotated-frame pixel (crop.left + 2x, crop.top
                // + 2y); for example, thumbnail (3, 1) reads column crop.left + 6 of row crop.top
                // + 2.
                int grey = frame.data[(crop.top + 2 * y) * frame.width + crop.left + 2 * x] & 255;
                // Multiplying by 0x10101 copies the grey level into red, green and blue, and the
                // OR adds full alpha, so grey 128 becomes 0xff808080.
                assertEquals(grey * 0x10101 | 0xff000000, thumbnail.getPixel(x, y));
            }
        }
        // the next frame is asked for 2 s after the result
        assertNull(scanner.cameraManager.previewCallback.previewHandler);
        // 1900 ms and then 100 ms more bracket the 2 s pause: the handler is still null just
        // before it and set just after it.
        shadowMainLooper().idleFor(Duration.ofMillis(1900));
        assertNull(scanner.cameraManager.previewCallback.previewHandler);
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        assertSame(scanner.handler.decodeThread.handler, scanner.cameraManager.previewCallback.previewHandler);
    }

    /**
     * Builds a 3 by 2 frame holding 1 to 6 row by row with the given rotation, calls rotate the
     * given number of times and returns the data and the size.
     */
    static String turn(int degrees, int calls) {
        PreviewFrame frame = new PreviewFrame(new byte[] {1, 2, 3, 4, 5, 6}, 3, 2, degrees, null);
        for (int i = 0; i < calls; i++) {
            frame.rotate();
        }
        return java.util.Arrays.toString(frame.data) + frame.width + "x" + frame.height;
    }

    @Test
    public void frameTurnsClockwiseOnce() {
        // Rows 1 2 3 and 4 5 6 turned clockwise become rows 4 1, 5 2 and 6 3, two wide and three
        // high; the second call below changes nothing, so rotate turns only once.
        assertEquals("[4, 1, 5, 2, 6, 3]2x3", turn(90, 1));
        assertEquals("[4, 1, 5, 2, 6, 3]2x3", turn(90, 2));
        assertEquals("[6, 5, 4, 3, 2, 1]3x2", turn(180, 2));
        assertEquals("[3, 6, 2, 5, 1, 4]2x3", turn(270, 2));
        assertEquals("[1, 2, 3, 4, 5, 6]3x2", turn(0, 1));
    }
}
