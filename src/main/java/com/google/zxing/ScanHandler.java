package com.google.zxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Receives battery changes: on battery the inactivity task is restarted, plugged in it is
 * cancelled.
 */
public final class ScanHandler extends BroadcastReceiver {
    private final DecodeTaskRunner runner;

    /** The int is the only value the code passes and is not used. */
    public ScanHandler(DecodeTaskRunner runner, int unused) {
        this.runner = runner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_PLUGGED is 0 on battery, otherwise the kind of power source.
        if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
            runner.restartTask();
        } else {
            runner.cancelTask();
        }
    }
}
