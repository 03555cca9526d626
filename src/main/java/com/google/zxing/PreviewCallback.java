package com.google.zxing;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.client.android.oldcamera.CameraManager;

/**
 * The one-shot preview callback: hands the next frame, as a PreviewFrame, to handler b with what c, then
 * forgets b until the next request.
 */
public final class PreviewCallback implements Camera.PreviewCallback {
    public final CameraConfigurationManager a;
    public Handler b;
    public int c;
    public final CameraManager d;

    public PreviewCallback(CameraConfigurationManager config, CameraManager manager) {
        this.a = config;
        this.d = manager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = b;
        if (handler != null) {
            Point size = a.b;
            PreviewFrame frame = new PreviewFrame(data, size.x, size.y, d.computeDisplayOrientation(), d.getFramingRectInPreview());
            Message.obtain(handler, c, frame).sendToTarget();
            b = null;
        }
    }
}
