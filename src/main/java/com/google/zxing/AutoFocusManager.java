package com.google.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps auto-focusing, 2 s after each focus ends, while the camera's focus mode is auto or macro.
 * Runs on the main looper.
 */
public final class AutoFocusManager implements Runnable, Camera.AutoFocusCallback {
    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        String mode = camera.getParameters().getFocusMode();
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)) {
            // Posted rather than called: startPreview makes this before the preview runs.
            handler.post(this);
        }
    }

    @Override
    public void run() {
        camera.autoFocus(this);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (!stopped) {
            handler.postDelayed(this, 2000L);
        }
    }

    /**
     * Stops focusing: drops the pending run and cancels a focus in progress.
     */
    public void stop() {
        stopped = true;
        handler.removeCallbacks(this);
        camera.cancelAutoFocus();
    }
}
