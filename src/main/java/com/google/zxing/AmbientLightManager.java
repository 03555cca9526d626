package com.google.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.oldcamera.CameraManager;

/**
 * Automatic torch: follows the light sensor, turning the torch on in the dark and off in bright
 * light.
 */
public final class AmbientLightManager implements SensorEventListener {
    // Readings between the two levels leave the torch as it is, so it does not flicker.
    private static final float DARK_LUX = 50.0f;
    private static final float BRIGHT_LUX = 400.0f;

    private final SensorManager sensorManager;
    private CameraManager cameraManager;
    /** The light sensor, null where the device has none. */
    public final Sensor lightSensor;

    public AmbientLightManager(CaptureActivity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    /** Starts following the light with the given camera's torch. */
    public final void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops following the light. */
    public final void stop() {
        sensorManager.unregisterListener(this);
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        if (lux <= DARK_LUX) {
            cameraManager.setTorch(true);
        } else if (lux >= BRIGHT_LUX) {
            cameraManager.setTorch(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
