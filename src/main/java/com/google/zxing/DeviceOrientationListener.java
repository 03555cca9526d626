package com.google.zxing;

import android.content.Context;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.google.zxing.client.android.CaptureActivity;

/**
 * Turns the scanner's screen with the device while the system's auto-rotate is on. Enabled in
 * onStart and disabled in onStop, together with the observer of the auto-rotate setting.
 */
public final class DeviceOrientationListener extends OrientationEventListener {
    private final CaptureActivity activity;

    public DeviceOrientationListener(Context context, CaptureActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void enable() {
        AutoRotateObserver observer = CaptureActivity.getObserver(activity);
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
        // Reads the setting once, since the observer only hears later changes.
        observer.onChange(false);
        super.enable();
    }

    @Override
    public void disable() {
        activity.getContentResolver().unregisterContentObserver(CaptureActivity.getObserver(activity));
        super.disable();
    }

    @Override
    public void onOrientationChanged(int angle) {
        // The device lies flat: no angle.
        if (angle == ORIENTATION_UNKNOWN) {
            return;
        }
        if (!CaptureActivity.getActive(activity) || CaptureActivity.isInMultiWindowMode(activity)) {
            return;
        }
        // angle is the device's clockwise turn; the display turns the other way to stay upright.
        // Nearest quarter turn 0, 90, 180, 270 gives Surface.ROTATION_0, _270, _180, _90, i.e.
        // codes 0, 3, 2, 1.
        int quarter = ((angle + 45) / 90) % 4;
        int rotation = (4 - quarter) % 4;
        if (rotation != activity.cachedDisplayRotation) {
            CaptureActivity.setCachedDisplayRotation(activity, rotation);
            int orientation = CaptureActivity.setCachedRotation(activity,
                    activity.mapRotationToOrientation(rotation));
            activity.setRequestedOrientation(orientation);
        }
    }
}
