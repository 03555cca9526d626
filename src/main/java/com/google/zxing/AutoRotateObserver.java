package com.google.zxing;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Watches the system's auto-rotate setting: keeps the scanner's active flag equal to it, and while
 * it is off holds the screen in its current orientation.
 */
public final class AutoRotateObserver extends ContentObserver {
    private final CaptureActivity activity;

    public AutoRotateObserver(CaptureActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        boolean autoRotate = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        CaptureActivity.setActive(activity, autoRotate);
        if (!autoRotate) {
            activity.setRequestedOrientation(activity.getScreenOrientation());
        }
    }
}
