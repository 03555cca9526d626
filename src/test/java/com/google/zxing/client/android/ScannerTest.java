/*
 * Base for the Robolectric scanner tests. open starts a plain host activity, lets
 * CaptureActivity.showScanner start the scanner with the given barcode types, builds that started
 * intent into a live CaptureActivity and shows its camera surface. show, received and picture let
 * tests feed frames, read reported texts and draw barcodes.
 */
package com.google.zxing.client.android;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PictureCamera;

/**
 * Opens the scanner the way a host does, through CaptureActivity.showScanner, on the stand-in
 * camera, and closes it after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScannerTest {
    protected ActivityController<CaptureActivity> controller;
    protected CaptureActivity scanner;

    protected CaptureActivity open(int... types) {
        // Installed before the activity opens the camera.
        PictureCamera.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureActivity.showScanner(host, "Scan", types);
        // The scanner is built from the very intent the host started, so it sees the extras that
        // showScanner put there.
        controller = Robolectric.buildActivity(CaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        scanner = controller.get();
        // Runs last, once the activity has created its camera manager's surface view.
        PictureCamera.showSurface(scanner.cameraManager.surfaceView);
        return scanner;
    }

    @After
    public void close() {
        // Tests that destroy the scanner themselves leave it destroyed, and this check skips the
        // teardown for them.
        if (controller != null && !scanner.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Shows the camera the picture, frame after frame, until done holds or 10 s pass. */
    protected boolean show(BufferedImage picture, BooleanSupplier done) throws InterruptedException {
        Camera camera = scanner.cameraManager.camera;
        // The frame is converted once and delivered repeatedly.
        byte[] frame = PictureCamera.frame(picture, camera);
        long end = System.currentTimeMillis() + 10000;
        // The real sleep gives the decode thread time to work, and idleFor moves the main looper
        // 20 ms so its replies and delayed steps run.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            PictureCamera.deliver(frame, camera);
            Thread.sleep(20);
            shadowMainLooper().idleFor(Duration.ofMillis(20));
        }
        // Checked again, so a condition met just at the deadline still counts.
        return done.getAsBoolean();
    }

    /** The texts of the BARCODE_RECEIVED broadcasts sent so far. */
    protected static String received() {
        StringBuilder texts = new StringBuilder();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only scanner results count, each text followed by a semicolon, so no results read as
            // "" and two read as "a;b;".
            if ("com.zxing.scanner.BARCODE_RECEIVED".equals(intent.getAction())) {
                texts.append(intent.getStringExtra("BARCODE_RECEIVED")).append(';');
            }
        }
        return texts.toString();
    }

    /** A picture of the text as a barcode of the format, drawn by zxing core's writer. */
    protected static BufferedImage picture(BarcodeFormat format, String text) throws Exception {
        // Width 0 leaves the width to the writer's own minimum; height 60 sets the bar height.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 0, 60);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Modules map to 0 or 0xffffff, so the low byte read as grey is 0 or 255.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        return image;
    }
}
