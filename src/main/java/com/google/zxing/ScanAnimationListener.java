package com.google.zxing;

import android.view.View;
import android.view.animation.Animation;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Listener of the result scan animation: when it ends the result image is hidden and the
 * viewfinder's laser comes back.
 */
public final class ScanAnimationListener implements Animation.AnimationListener {
    private final CaptureActivity activity;

    public ScanAnimationListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.resultImageView.setVisibility(View.GONE);
        activity.viewfinderView.laserEnabled = true;
        // onDraw stopped its redraw loop while the laser was off; this restarts it.
        activity.viewfinderView.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
