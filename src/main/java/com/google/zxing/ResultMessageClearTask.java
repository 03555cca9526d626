package com.google.zxing;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Clears the result message from the screen a few seconds after it has been coloured.
 */
public final class ResultMessageClearTask {
    private static final long CLEAR_DELAY_MS = 3000L;

    public final Handler a = new Handler(Looper.getMainLooper());
    public final Runnable c;
    /** Whether the clearing is still pending. */
    public boolean d;

    public ResultMessageClearTask(CaptureActivity activity) {
        c = () -> {
            activity.resultMessageView.setText("");
            d = false;
        };
    }

    public final void start() {
        d = true;
        a.postDelayed(c, CLEAR_DELAY_MS);
    }
}
