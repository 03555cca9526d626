/*
 * Each test opens a scanner through ScannerTest and drives it with Robolectric's shadow services:
 * sensor events, broadcasts, system settings and shared preferences. The main looper's clock is
 * moved by hand with idle, so timed steps are checked at chosen instants. Outcomes are read from
 * the activity's fields, the shadow vibrator and media player, the torch's camera parameters and
 * the app's broadcast list.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.CameraConfigurationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import stubs.PictureCamera;

/** The scanner screen: beep and vibration, torch, messages, closing, inactivity, rotation. */
public class ScreenTest extends ScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    private boolean scan() throws Exception {
        // Scans a QR picture until any result is broadcast.
        return show(picture(BarcodeFormat.QR_CODE, "beep"), () -> !received().isEmpty());
    }

    private long vibrated() {
        // Total milliseconds of vibration requested from the shadow vibrator.
        return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
    }

    @Test
    public void resultBeepsWithoutVibratingByDefault() throws Exception {
        open(12);
        assertTrue(scan());
        // Started; the stand-in's 150 ms clip may have played out already.
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
                .contains(shadowOf(scanner.beepManager.mediaPlayer).getState()));
        assertEquals(0, vibrated());
    }

    @Test
    public void beepFollowsRingerAndPreferenceVibrationItsPreference() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes at once, before the scanner is opened and reads the preferences.
        prefs.edit().putBoolean("preferences_vibrate", true).commit();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        open(12);
        assertTrue(scan());
        // With the ringer silent, no media player is made; the vibration preference alone gives
        // 200 ms.
        assertNull(scanner.beepManager.mediaPlayer);
        assertEquals(200, vibrated());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        prefs.edit().putBoolean("preferences_play_beep", false).commit();
        // Stop and restart make the scanner read the preferences again: beep off leaves no player,
        // and beep on, after the next restart, creates one.
        controller.stop().restart();
        assertNull(scanner.beepManager.mediaPlayer);
        prefs.edit().putBoolean("preferences_play_beep", true).commit();
        controller.stop().restart();
        assertNotNull(scanner.beepManager.mediaPlayer);
    }

    private Sensor light;

    private void lux(float value) {
        // One light reading goes to every registered listener, with a fixed timestamp and
        // accuracy.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {value})
                        .setTimestamp(1).setAccuracy(3).build());
    }

    /** True where the middle of the icon has transparent pixels, the word that the tint leaves. */
    private static boolean wordCutOut(Drawable icon) {
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        int side = bitmap.getWidth();
        // Only the middle half of the square is searched; for a 48 px icon, x and y run from 12 to
        // 35.
        for (int y = side / 4; y < side * 3 / 4; y++) {
            for (int x = side / 4; x < side * 3 / 4; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void assertTorch(int mode, int icon, boolean on) {
        assertEquals(mode, scanner.torchMode);
        // The drawable's source resource tells which of the three icons the button shows.
        assertEquals(icon, shadowOf(scanner.torchButton.getDrawable()).getCreatedFromResId());
        assertEquals(on, CameraConfigurationManager.getTorchState(scanner.cameraManager.camera));
        assertTrue(wordCutOut(scanner.torchButton.getDrawable()));
    }

    /** Gives the device's camera a torch. */
    private static void torchDevice() {
        PictureCamera.install();
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The device's camera is given a torch mode and released again, so the scanner can open it
        // with that mode.
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        camera.setParameters(parameters);
        camera.release();
    }

    @Test
    public void torchCyclesFollowsLightInAutomaticAndKeepsItsMode() {
        torchDevice();
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(light);
        open(12);
        // In automatic mode the torch comes on at 50 lux and goes off at 400; readings in between
        // keep its state, so 399 leaves it on and 51 leaves it off.
        lux(50);
        assertTorch(2, R.drawable.zxing_light_auto_btn, true);
        lux(399);
        assertTorch(2, R.drawable.zxing_light_auto_btn, true);
        lux(400);
        assertTorch(2, R.drawable.zxing_light_auto_btn, false);
        lux(51);
        assertTorch(2, R.drawable.zxing_light_auto_btn, false);
        // The click moves to mode 3, on, where light readings no longer matter.
        scanner.torchButton.performClick();
        lux(400);
        assertTorch(3, R.drawable.zxing_light_on_btn, true);
        scanner.torchButton.performClick();
        lux(50);
        assertTorch(4, R.drawable.zxing_light_off_btn, false);
        // The third click returns to automatic; that mode survives stop and restart, and 50 lux
        // turns the torch on again.
        scanner.torchButton.performClick();
        controller.stop().restart();
        lux(50);
        assertTorch(2, R.drawable.zxing_light_auto_btn, true);
        // The click sets mode 3; after destroying and reopening, the new scanner starts in mode 3,
        // so the mode outlives the activity.
        scanner.torchButton.performClick();
        controller.pause().stop().destroy();
        open(12);
        lux(400);
        assertTorch(3, R.drawable.zxing_light_on_btn, true);
    }

    @Test
    public void torchWithoutLightSensorSkipsAutomatic() {
        torchDevice();
        open(12);
        // Without a light sensor the scanner opens in mode 3, and from off a click goes back to 3
        // rather than automatic.
        assertTorch(3, R.drawable.zxing_light_on_btn, true);
        scanner.torchButton.performClick();
        assertTorch(4, R.drawable.zxing_light_off_btn, false);
        scanner.torchButton.performClick();
        assertTorch(3, R.drawable.zxing_light_on_btn, true);
    }

    @Test
    public void resultMessageShowsTakesItsColourAndClears() {
        open(12);
        idle(4000);
        // The text starts white and takes its colour within 400 ms; it is cleared by 3400 ms.
        CaptureActivity.showResultMessage(true, "ok");
        assertEquals("ok", scanner.resultMessageView.getText().toString());
        assertEquals(Color.WHITE, scanner.resultMessageView.getCurrentTextColor());
        idle(400);
        assertEquals(Color.GREEN, scanner.resultMessageView.getCurrentTextColor());
        idle(3000);
        assertEquals("", scanner.resultMessageView.getText().toString());
        CaptureActivity.showResultMessage(false, "no");
        idle(400);
        assertEquals(Color.RED, scanner.resultMessageView.getCurrentTextColor());
        idle(2000);
        // A new message withdraws the earlier one's clearing.
        CaptureActivity.showResultMessage(true, "again");
        // The clearing of "no" was due by 3400 ms after it, which is 1000 ms after "again" was
        // shown; at 1600 ms "again" still stands, and it is cleared 3600 ms after it was shown.
        idle(1600);
        assertEquals("again", scanner.resultMessageView.getText().toString());
        idle(2000);
        assertEquals("", scanner.resultMessageView.getText().toString());
    }

    /** True where the button's image lies whole within the button. */
    private static boolean drawnWhole(ImageButton button) {
        float[] at = new float[9];
        button.getImageMatrix().getValues(at);
        // The image's left edge is the padding plus the image matrix's x translation; the top edge
        // likewise.
        float left = button.getPaddingLeft() + at[Matrix.MTRANS_X];
        float top = button.getPaddingTop() + at[Matrix.MTRANS_Y];
        Drawable image = button.getDrawable();
        return left >= 0 && top >= 0 && left + image.getIntrinsicWidth() <= button.getWidth()
                && top + image.getIntrinsicHeight() <= button.getHeight();
    }

    private int closes() {
        int count = 0;
        // Close broadcasts are counted, and each must be addressed to the host's receiver class.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.zxing.scanner.BROADCAST_ON_CLOSE_ACTION".equals(intent.getAction())) {
                assertEquals("example.ExampleHost$Receiver", intent.getComponent().getClassName());
                count++;
            }
        }
        return count;
    }

    @Test
    public void closeCallBackButtonAndBackKeyCloseAndTellTheHost() {
        // Way 0 calls closeScanner, way 1 clicks the back button, and way 2 sends the back key
        // down and up.
        for (int way = 0; way < 3; way++) {
            open(12);
            if (way == 0) {
                CaptureActivity.closeScanner();
            } else if (way == 1) {
                assertTrue(drawnWhole(scanner.backButton));
                scanner.backButton.performClick();
            } else {
                scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(scanner.isFinishing());
            // Finishing alone sends nothing; the count rises by one only when the activity is
            // destroyed.
            assertEquals(way, closes());
            controller.pause().stop().destroy();
            assertEquals(way + 1, closes());
            // Destroying the scanner clears the static instance.
            assertNull(CaptureActivity.instance);
        }
        // A scanner replaced by a newer one closes silently.
        open(12);
        ActivityController<CaptureActivity> old = controller;
        open(12);
        // Opening a second scanner finishes the first; destroying that one sends no close
        // broadcast, and the instance stays the newer one.
        assertTrue(old.get().isFinishing());
        old.pause().stop().destroy();
        assertEquals(3, closes());
        assertSame(scanner, CaptureActivity.instance);
    }

    @Test
    public void onBatteryInactivityClosesAndPluggingInStopsIt() throws Exception {
        List<Thread> threads = new ArrayList<>();
        // Each async task runs on its own real thread, so the battery task's sleep really waits
        // and can be interrupted; the threads are kept for that.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            threads.add(thread);
            thread.start();
        });
        open(12);
        // On battery, which is the state at open, the inactivity task exists.
        assertNotNull(scanner.batteryMonitor.task);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        // Idling delivers the broadcast; plugged in cancels the task, and back on battery restarts
        // it.
        idle(0);
        assertNull(scanner.batteryMonitor.task);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle(0);
        assertNotNull(scanner.batteryMonitor.task);
        // The latest thread runs the task restarted by the unplugging.
        Thread last = threads.get(threads.size() - 1);
        // A second of looper time closes nothing, as the wait is a sleep on the task's thread.
        idle(1000);
        assertFalse(scanner.isFinishing());
        // The five minutes' sleep ends early.
        last.interrupt();
        // join waits for the task to end; idle then runs its result on the main looper, which
        // finishes the scanner.
        last.join();
        idle(0);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void statusFillsTheSpaceAboveTheFramingRectOrWrapsItsTextWhereThereIsNone() {
        open(12);
        ViewGroup.MarginLayoutParams status = (ViewGroup.MarginLayoutParams) scanner.statusView.getLayoutParams();
        // The status view reaches from its top margin down to the framing rect's top; for example,
        // rect top 300 and margin 40 give a height of 260.
        assertEquals(scanner.cameraManager.framingRect.top - status.topMargin, status.height);
        // The landscape qualifier applies only to activities created afterwards, so the scanner is
        // reopened.
        RuntimeEnvironment.setQualifiers("+land");
        controller.pause().stop().destroy();
        open(12);
        // The square framing rect starts at the top of the screen.
        assertEquals(0, scanner.cameraManager.framingRect.top);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, scanner.statusView.getLayoutParams().height);
    }

    @Test
    public void screenFollowsRotationOnlyWhileAutoRotateIsOn() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        open(12);
        // With auto-rotate on, the scanner opens in portrait, the value 1 of ActivityInfo.
        assertEquals(1, scanner.getScreenOrientation());
        // 90 degrees requests reverse landscape (8), and -1, an unknown orientation, keeps it; 180
        // gives reverse portrait (9), 340 portrait (1) and 260 landscape (0).
        scanner.orientationListener.onOrientationChanged(90);
        assertEquals(8, scanner.getRequestedOrientation());
        scanner.orientationListener.onOrientationChanged(-1);
        assertEquals(8, scanner.getRequestedOrientation());
        scanner.orientationListener.onOrientationChanged(180);
        assertEquals(9, scanner.getRequestedOrientation());
        scanner.orientationListener.onOrientationChanged(340);
        assertEquals(1, scanner.getRequestedOrientation());
        scanner.orientationListener.onOrientationChanged(260);
        assertEquals(0, scanner.getRequestedOrientation());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // The change notice reaches the scanner's settings observer once the looper idles; it
        // returns the scanner to portrait, and later orientation changes are ignored.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        idle(0);
        assertEquals(1, scanner.getRequestedOrientation());
        scanner.orientationListener.onOrientationChanged(90);
        assertEquals(1, scanner.getRequestedOrientation());
    }
}
