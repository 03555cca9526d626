package com.google.zxing;

import android.graphics.Color;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Runs shortly after a result message shows in white: colours it by its outcome and schedules
 * its clearing.
 */
public final class ResultMessageColorTask implements Runnable {
    private final CaptureActivity activity;

    public ResultMessageColorTask(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resultMessageView.setTextColor(activity.resultSuccess ? Color.GREEN : Color.RED);
        ResultMessageClearTask task = new ResultMessageClearTask(activity);
        CaptureActivity.resultMessageTask = task;
        task.start();
    }
}
