package com.google.zxing;

import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Torch button: each click steps the mode automatic (2), on (3), off (4) and back, leaving out
 * automatic where there is no light sensor.
 */
public final class TorchButtonListener implements View.OnClickListener {
    private final CaptureActivity activity;

    public TorchButtonListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int mode = activity.torchMode;
        if (mode == 2) {
            mode = 3;
        } else if (mode == 3) {
            mode = 4;
        } else {
            mode = activity.autoTorchManager.lightSensor != null ? 2 : 3;
        }
        activity.torchMode = mode;
        activity.updateTorchButton();
        activity.applyTorchMode();
    }
}
