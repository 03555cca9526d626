package com.google.zxing;

import android.graphics.Color;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Runs shortly after a result message shows in white: colours it by its outcome and schedules
 * its clearing.
 */
public final class n0 implements Runnable {
    private final CaptureActivity activity;

    public n0(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resultMessageView.setTextColor(activity.resultSuccess ? Color.GREEN : Color.RED);
        s0 task = new s0(activity);
        CaptureActivity.resultMessageTask = task;
        task.start();
    }
}
