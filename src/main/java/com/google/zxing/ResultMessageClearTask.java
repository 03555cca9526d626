package com.google.zxing;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Clears the result message from the screen a few seconds after it has been coloured.
 */
public final class ResultMessageClearTask {
    private static final long CLEAR_DELAY_MS = 3000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable clear;
    /** Whether the clearing is still pending. */
    public boolean pending;

    public ResultMessageClearTask(CaptureActivity activity) {
        clear = () -> {
            activity.resultMessageView.setText("");
            pending = false;
        };
    }

    public final void start() {
        pending = true;
        handler.postDelayed(clear, CLEAR_DELAY_MS);
    }
}
