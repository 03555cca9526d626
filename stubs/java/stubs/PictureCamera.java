/*
 * Stand-in for the device's camera: Robolectric's shadow camera, fed a picture's grey levels as
 * every preview frame, and its preview surface, which Robolectric never lays out. It also lets
 * Robolectric's shadow media player take the beep.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import java.awt.image.BufferedImage;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class PictureCamera {

    /** Adds one back camera, mounted at 90 degrees as on most phones. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /**
     * An NV21 frame of the camera's preview size that shows the picture upright on the screen,
     * centred, over white: the sensor sees it turned back by the display orientation.
     */
    public static byte[] frame(BufferedImage picture, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        int degrees = shadowOf(camera).getDisplayOrientation();
        boolean turned = degrees == 90 || degrees == 270;
        int screenWidth = turned ? height : width;
        int screenHeight = turned ? width : height;
        float scale = 0.6f * Math.min(screenWidth, screenHeight) / Math.max(picture.getWidth(), picture.getHeight());
        int left = (int) (screenWidth - picture.getWidth() * scale) / 2;
        int top = (int) (screenHeight - picture.getHeight() * scale) / 2;
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Where this sensor pixel lands once turned clockwise by the display orientation
                int sx = degrees == 90 ? height - 1 - y : degrees == 180 ? width - 1 - x : degrees == 270 ? y : x;
                int sy = degrees == 90 ? x : degrees == 180 ? height - 1 - y : degrees == 270 ? width - 1 - x : y;
                int px = (int) ((sx - left) / scale);
                int py = (int) ((sy - top) / scale);
                int grey = 255;
                if (sx >= left && sy >= top && px < picture.getWidth() && py < picture.getHeight()) {
                    int rgb = picture.getRGB(px, py);
                    grey = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                }
                frame[y * width + x] = (byte) grey;
            }
        }
        return frame;
    }

    /** Tells the preview surface's holders that it has its size, as the window system does. */
    public static void showSurface(SurfaceView view) {
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
    }

    /** Hands the frame to the preview callback that the scanner is waiting with, if any. */
    public static void deliver(byte[] frame, Camera camera) {
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
