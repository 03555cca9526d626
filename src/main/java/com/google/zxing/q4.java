package com.google.zxing;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.client.android.oldcamera.CameraManager;

/**
 * The one-shot preview callback: hands the next frame, as an r3, to handler b with what c, then
 * forgets b until the next request.
 */
public final class q4 implements Camera.PreviewCallback {
    public final k0 a;
    public Handler b;
    public int c;
    public final CameraManager d;

    public q4(k0 config, CameraManager manager) {
        this.a = config;
        this.d = manager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = b;
        if (handler != null) {
            Point size = a.b;
            r3 frame = new r3(data, size.x, size.y, d.computeDisplayOrientation(), d.getFramingRectInPreview());
            Message.obtain(handler, c, frame).sendToTarget();
            b = null;
        }
    }
}
