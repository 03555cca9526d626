package com.google.zxing;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * The camera's settings: the preview size, the focus mode and the torch.
 */
public final class CameraConfigurationManager {
    public final Context context;
    public Point cameraResolution;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Whether the torch is on; false without a camera.
     */
    public static boolean getTorchState(Camera camera) {
        if (camera == null) {
            return false;
        }
        return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /**
     * Switches the torch on or off.
     */
    public static void setTorch(boolean on, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Whether the camera has a torch; false without a camera.
     */
    public static boolean hasTorch(Camera camera) {
        if (camera == null) {
            return false;
        }
        // Null when the camera has no flash settings at all.
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Sets the preview size cameraResolution and, outside safe mode, continuous focus or else auto
     * focus where the camera supports one of them.
     */
    public void setDesiredCameraParameters(boolean safeMode, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (!safeMode) {
            // Null when the camera reports no focus modes.
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes != null) {
                if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
    }
}
