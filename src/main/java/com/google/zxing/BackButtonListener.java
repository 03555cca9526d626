package com.google.zxing;

import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Back button: closes the scanner as the back key does.
 */
public final class BackButtonListener implements View.OnClickListener {
    private final CaptureActivity activity;

    public BackButtonListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
