/*
 * Hands one camera preview frame to whoever asks for it, building a PreviewFrame from the bytes
 * and the size held in configManager. The orientation and framing rect in that frame come from
 * cameraManager. A caller arms it by setting previewHandler and previewMessage, and each arming
 * delivers at most one frame.
 */
package com.google.zxing;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.client.android.oldcamera.CameraManager;

/**
 * The one-shot preview callback: hands the next frame, as a PreviewFrame, to previewHandler with
 * what previewMessage, then forgets previewHandler until the next request.
 */
public final class PreviewCallback implements Camera.PreviewCallback {
    public final CameraConfigurationManager configManager;
    public Handler previewHandler;
    public int previewMessage;
    public final CameraManager cameraManager;

    public PreviewCallback(CameraConfigurationManager config, CameraManager manager) {
        this.configManager = config;
        this.cameraManager = manager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Reads the field once, so the null check and the send use the same handler.
        Handler handler = previewHandler;
        if (handler != null) {
            // The frame's size comes from cameraResolution, which setDesiredCameraParameters also
            // sets as the preview size.
            Point size = configManager.cameraResolution;
            PreviewFrame frame = new PreviewFrame(data, size.x, size.y, cameraManager.computeDisplayOrientation(), cameraManager.getFramingRectInPreview());
            Message.obtain(handler, previewMessage, frame).sendToTarget();
            // Disarms the callback, so later frames are dropped until previewHandler is set again.
            previewHandler = null;
        }
    }
}
