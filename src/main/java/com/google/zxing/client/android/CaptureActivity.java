/*
 * A full-screen barcode scanning screen that keeps a static reference to the running instance, so
 * the static entry points showScanner, closeScanner and showResultMessage can reach it. onCreate
 * reads the status message and barcode types from the launching intent and builds the views and
 * helpers. onStart then creates a fresh CameraManager and CaptureActivityHandler, starts the
 * preview, the battery receiver, the orientation listener and the torch controls, and onStop saves
 * the torch mode and releases all of them again. For each decoded code, showBarcodeResult marks
 * the points on the frame bitmap, broadcasts the text, animates the image over the viewfinder and
 * queues a restart_preview message 2 s later. onDestroy broadcasts a close action and clears the
 * static instance.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.zxing.ScanResult;
import com.google.zxing.DecodeTaskRunner;
import com.google.zxing.FloatPoint;
import com.google.zxing.client.android.oldcamera.CameraManager;
import com.google.zxing.CameraConfigurationManager;
import com.google.zxing.AutoRotateObserver;
import com.google.zxing.AmbientLightManager;
import com.google.zxing.ResultMessageColorTask;
import com.google.zxing.ScanAnimationListener;
import com.google.zxing.TorchButtonListener;
import com.google.zxing.AutoFocusManager;
import com.google.zxing.BackButtonListener;
import com.google.zxing.ResultMessageClearTask;
import com.google.zxing.DeviceOrientationListener;

import java.lang.reflect.Method;

public final class CaptureActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that activity, so
     * destroying an older scanner does not unset a newer one started by showScanner.
     */
    public static CaptureActivity instance;
    /**
     * Its pending clear callback is removed before a new result message is shown, both in
     * showResultMessage and in onStart.
     */
    public static ResultMessageClearTask resultMessageTask;
    /**
     * Taken from the BARCODE_TYPE extra and handed to CaptureActivityHandler; stays null when the
     * intent has no extras.
     */
    public int[] barcodeTypes;
    public BeepManager beepManager;
    public DeviceOrientationListener orientationListener;
    public AmbientLightManager autoTorchManager;
    public DecodeTaskRunner batteryMonitor;
    public boolean active;
    public CaptureActivityHandler handler;
    public ViewfinderView viewfinderView;
    public StrokeTextView resultMessageView;
    public TextView statusView;
    public FrameLayout mainLayout;
    public RelativeLayout animationWrapper;
    public ImageView resultImageView;
    public CameraManager cameraManager;
    public ImageButton torchButton;
    public boolean previewing;
    /**
     * Copied into statusView only when non-empty, so a null or empty extra leaves the layout's own
     * text.
     */
    public String statusMessage = null;
    /**
     * Both rotation caches start at -1, which is not a Surface rotation code, and are written
     * through the static setters below.
     */
    public int cachedRotation = -1;
    public int cachedDisplayRotation = -1;
    /**
     * The canvas and paint are reused by showBarcodeResult to draw result points directly onto the
     * decoded bitmap; the paint colour is set once in onCreate.
     */
    public final Canvas canvas = new Canvas();
    public final Paint paint = new Paint();
    /**
     * Filled lazily by the first mapRotationToOrientation call and never recomputed afterwards.
     */
    public boolean naturalOrientationKnown = false;
    public boolean naturalPortrait = true;
    public final AutoRotateObserver observer = new AutoRotateObserver(this, new Handler());
    // 2 = automatic, 3 = on, 4 = off; 0 and 1 are replaced in onStart
    public int torchMode = 0;
    public ImageButton backButton = null;
    public long timestamp = 0;
    /**
     * Last text passed to showResultMessage; onStart shows it again, so it survives a stop and
     * start.
     */
    public String resultMessage = null;
    public boolean resultSuccess = true;

    @Keep
    public static void closeScanner() {
        CaptureActivity captureActivity = instance;
        if (captureActivity != null) {
            captureActivity.finish();
        }
    }

    public static boolean getActive(CaptureActivity captureActivity) {
        return captureActivity.active;
    }

    public static AutoRotateObserver getObserver(CaptureActivity captureActivity) {
        return captureActivity.observer;
    }

    @Keep
    public static boolean isInMultiWindowMode(CaptureActivity captureActivity) {
        // The method is looked up by reflection from API 24 on; older versions and any reflection
        // failure both give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return ((Boolean) Activity.class.getMethod("isInMultiWindowMode", new Class[0]).invoke(captureActivity, new Object[0])).booleanValue();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The message is silently dropped when no scanner is open. Otherwise the text shows at once
     * and a ResultMessageColorTask follows 400 ms later.
     */
    @Keep
    public static void showResultMessage(boolean result, String msg) {
        CaptureActivity captureActivity = instance;
        if (captureActivity != null) {
            captureActivity.resultMessage = msg;
            captureActivity.resultSuccess = result;
            // Cancelling first keeps a clear callback queued for the previous message from wiping
            // the new one.
            ResultMessageClearTask task = resultMessageTask;
            if (task != null) {
                task.handler.removeCallbacks(task.clear);
                task.pending = false;
            }
            captureActivity.resultMessageView.setText(captureActivity.resultMessage);
            // White text, and statusView gets an opaque black shadow of radius 8.
            captureActivity.resultMessageView.setTextColor(Color.WHITE);
            captureActivity.statusView.setShadowLayer(8.0f, 0.0f, 0.0f, Color.BLACK);
            new Handler().postDelayed(new ResultMessageColorTask(captureActivity), 400L);
        }
    }

    @Keep
    public static void showScanner(Activity activity, String srcMsg, int[] types) {
        // An open scanner is finished first; the new activity then takes over instance in its own
        // onCreate.
        CaptureActivity captureActivity = instance;
        if (captureActivity != null) {
            captureActivity.finish();
        }
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("STATUS_MESSAGE", srcMsg);
        intent.putExtra("BARCODE_TYPE", types);
        // The scanner opens without a transition, from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(intent);
    }

    public static boolean setActive(CaptureActivity captureActivity, boolean active) {
        captureActivity.active = active;
        return active;
    }

    public static int setCachedDisplayRotation(CaptureActivity captureActivity, int cachedDisplayRotation) {
        captureActivity.cachedDisplayRotation = cachedDisplayRotation;
        return cachedDisplayRotation;
    }

    public static int setCachedRotation(CaptureActivity captureActivity, int cachedRotation) {
        captureActivity.cachedRotation = cachedRotation;
        return cachedRotation;
    }

    /**
     * Mode 2 hands the torch to autoTorchManager. Every other mode stops it and sets the torch on
     * for 3 and off for anything else, touching the camera only when its current state differs.
     * The lock on cameraManager is the one onStop holds while it releases the camera.
     */
    public final void applyTorchMode() {
        int mode = this.torchMode;
        boolean on = true;
        if (mode == 2) {
            this.autoTorchManager.start(this.cameraManager);
            return;
        }
        this.autoTorchManager.stop();
        CameraManager cameraManager = this.cameraManager;
        if (this.torchMode != 3) {
            on = false;
        }
        synchronized (cameraManager) {
            Camera camera = cameraManager.camera;
            if (on != CameraConfigurationManager.getTorchState(camera) && camera != null) {
                CameraConfigurationManager.setTorch(on, camera);
            }
        }
    }

    public final ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    /**
     * Maps a display rotation code (Surface.ROTATION_0 to _270) to a screen orientation: portrait,
     * landscape, reverse portrait, reverse landscape. Any other code gives unspecified. On
     * naturally landscape devices the table is shifted by a quarter turn.
     */
    public final int mapRotationToOrientation(int rotationCode) {
        // Detect once whether the device's natural orientation is portrait
        if (!this.naturalOrientationKnown) {
            Point point = new Point();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            // Physical screen size comes from getRealSize from API 17 on, otherwise from
            // getRawWidth and getRawHeight, falling back to getWidth and getHeight. If getRealSize
            // throws, point stays 0 by 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, point);
                } catch (Throwable ignored) {
                }
            } else {
                try {
                    Method method = Display.class.getMethod("getRawWidth", new Class[0]);
                    Method method2 = Display.class.getMethod("getRawHeight", new Class[0]);
                    method.setAccessible(true);
                    method2.setAccessible(true);
                    point.x = ((Integer) method.invoke(defaultDisplay, new Object[0])).intValue();
                    point.y = ((Integer) method2.invoke(defaultDisplay, new Object[0])).intValue();
                } catch (Throwable ignored) {
                    point.x = defaultDisplay.getWidth();
                    point.y = defaultDisplay.getHeight();
                }
            }
            // The device counts as natural portrait when rotation 0 or 180 meets a screen no wider
            // than tall, or rotation 90 or 270 meets one no taller than wide. For example,
            // rotation 90 with a 1920 by 1080 size gives natural portrait, so 90 maps to
            // landscape. A 0 by 0 size always gives natural portrait.
            if (((rotationCode == Surface.ROTATION_0 || rotationCode == Surface.ROTATION_180) && point.x <= point.y) || ((rotationCode == Surface.ROTATION_90 || rotationCode == Surface.ROTATION_270) && point.x >= point.y)) {
                this.naturalPortrait = true;
            } else {
                this.naturalPortrait = false;
            }
            this.naturalOrientationKnown = true;
        }
        if (this.naturalPortrait) {
            if (rotationCode == Surface.ROTATION_0) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            if (rotationCode != Surface.ROTATION_90) {
                if (rotationCode == Surface.ROTATION_180) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                if (rotationCode != Surface.ROTATION_270) {
                    return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // On natural-landscape devices 0 is landscape, 90 is reverse portrait, 180 is reverse
        // landscape and 270 is portrait.
        if (rotationCode == Surface.ROTATION_0) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (rotationCode != Surface.ROTATION_90) {
            if (rotationCode == Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            if (rotationCode != Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    /**
     * Maps the display's current rotation, so the result follows the device as it turns.
     */
    public final int getScreenOrientation() {
        return mapRotationToOrientation(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
    }

    /**
     * Finishes the activity without calling the superclass.
     */
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is adjusted only between onStart and onStop, while a camera is open.
        if (this.previewing) {
            this.cameraManager.adjustLayout();
        }
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Window window = getWindow();
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before the views exist, so a showResultMessage call during the rest of onCreate
        // would reach resultMessageView while it is still null.
        instance = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.statusMessage = extras.getString("STATUS_MESSAGE");
            this.barcodeTypes = extras.getIntArray("BARCODE_TYPE");
        }
        this.paint.setColor(-1063662592);
        setContentView(R.layout.capture);
        // Restores the mode saved in onStop; it is 0 when nothing has been saved, and onStart
        // resolves that.
        this.torchMode = getPreferences(MODE_PRIVATE).getInt("zxing_torch_type", 0);
        this.batteryMonitor = new DecodeTaskRunner(this);
        this.beepManager = new BeepManager(this);
        this.autoTorchManager = new AmbientLightManager(this);
        this.mainLayout = findViewById(R.id.main_layout);
        this.viewfinderView = findViewById(R.id.viewfinder_view);
        this.statusView = findViewById(R.id.status_view);
        this.resultMessageView = findViewById(R.id.result_message_view);
        this.animationWrapper = findViewById(R.id.animation_wrapper);
        // Created in code with a transparent background and added to animationWrapper anew for
        // each result.
        this.resultImageView = new ImageView(getApplicationContext());
        this.resultImageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.orientationListener = new DeviceOrientationListener(this, this);
        // The back button is built only once per activity, pinned to the top-left corner of
        // mainLayout.
        if (this.backButton == null) {
            this.backButton = new ImageButton(this);
            this.backButton.setBackgroundResource(R.drawable.zxing_btn_back);
            this.backButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.zxing_return));
            this.backButton.setOnClickListener(new BackButtonListener(this));
            // A 48 dp square with 7 dp margins: at density 2.0 that is a 96 px button with 14 px
            // margins.
            int size = Math.round(48.0f * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(size, size);
            int margin = Math.round(7.0f * getResources().getDisplayMetrics().density);
            fl.setMargins(margin, margin, margin, margin);
            fl.gravity = Gravity.TOP | Gravity.LEFT;
            this.mainLayout.addView(this.backButton, fl);
        }
    }

    @Override
    public final void onDestroy() {
        if (instance == this) {
            Intent intent = new Intent();
            intent.setAction("com.zxing.scanner.BROADCAST_ON_CLOSE_ACTION");
            // From API 24 the close broadcast is sent separately to each matching receiver, with
            // its package and class set on the intent; older versions send one implicit broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (ResolveInfo info : instance.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    instance.sendBroadcast(intent);
                }
            } else {
                instance.sendBroadcast(intent);
            }
            instance = null;
        }
        // Cancels the runner's task; its receiver was already unregistered in onStop.
        this.batteryMonitor.cancelTask();
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A new CameraManager is needed on each start because onStop releases the camera and
        // empties its rectangles.
        CameraManager cameraManager = new CameraManager(this);
        this.cameraManager = cameraManager;
        this.viewfinderView.setCameraManager(cameraManager);
        String message = this.statusMessage;
        if (message != null && message.length() > 0) {
            this.statusView.setText(this.statusMessage);
        }
        this.statusView.setVisibility(View.VISIBLE);
        this.viewfinderView.setVisibility(View.VISIBLE);
        // Repeats the showResultMessage steps with the stored resultMessage, so the message and
        // its colour task come back after a restart.
        ResultMessageClearTask task = resultMessageTask;
        if (task != null) {
            task.handler.removeCallbacks(task.clear);
            task.pending = false;
        }
        this.resultMessageView.setText(this.resultMessage);
        this.resultMessageView.setTextColor(Color.WHITE);
        this.statusView.setShadowLayer(8.0f, 0.0f, 0.0f, Color.BLACK);
        new Handler().postDelayed(new ResultMessageColorTask(this), 400L);
        this.beepManager.updatePrefs();
        // The receiver registered here is unregistered in onStop; the two calls must stay paired.
        DecodeTaskRunner monitor = this.batteryMonitor;
        monitor.activity.registerReceiver(monitor.listener, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        monitor.restartTask();
        // The handler gets the fresh cameraManager and barcodeTypes; onStop quits it and sets it
        // back to null.
        this.handler = new CaptureActivityHandler(this, this.cameraManager, this.barcodeTypes);
        this.cameraManager.startPreview();
        // previewing gates onConfigurationChanged and is set only after startPreview() has run.
        this.previewing = true;
        DeviceOrientationListener listener = this.orientationListener;
        if (listener != null) {
            listener.enable();
        }
        boolean hasTorch;
        CameraManager manager = this.cameraManager;
        synchronized (manager) {
            hasTorch = CameraConfigurationManager.hasTorch(manager.camera);
        }
        // Without a torch, torchMode becomes 1 below and is saved, so the next start on a device
        // with a torch picks a default again.
        if (hasTorch) {
            int mode = this.torchMode;
            // 0 (nothing saved) and 1 (no torch last time) become automatic when
            // autoTorchManager.lightSensor is set, otherwise on.
            if (mode == 0 || mode == 1) {
                this.torchMode = this.autoTorchManager.lightSensor != null ? 2 : 3;
            }
            // The torch button is created once and kept across restarts. At density 3.0 it is a
            // 168 px square with 21 px margins in the top-right corner.
            if (this.torchButton == null) {
                this.torchButton = new ImageButton(this);
                this.torchButton.setBackgroundResource(R.drawable.zxing_btn_back);
                updateTorchButton();
                this.torchButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int torchSize = Math.round(56.0f * getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams torchLayout = new FrameLayout.LayoutParams(torchSize, torchSize);
                int torchMargin = Math.round(7.0f * getResources().getDisplayMetrics().density);
                torchLayout.setMargins(torchMargin, torchMargin, torchMargin, torchMargin);
                torchLayout.gravity = Gravity.TOP | Gravity.RIGHT;
                this.mainLayout.addView(this.torchButton, torchLayout);
                this.torchButton.setOnClickListener(new TorchButtonListener(this));
            }
            // Puts the resolved mode into effect on the camera that was just opened.
            applyTorchMode();
            return;
        }
        this.torchMode = 1;
    }

    @Override
    public final void onStop() {
        // commit() writes the torch mode synchronously before anything is torn down.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("zxing_torch_type", this.torchMode);
        editor.commit();
        DeviceOrientationListener listener = this.orientationListener;
        if (listener != null) {
            listener.disable();
        }
        // Cleared first, so configuration changes stop calling adjustLayout once teardown begins.
        this.previewing = false;
        CaptureActivityHandler captureActivityHandler = this.handler;
        if (captureActivityHandler != null) {
            captureActivityHandler.quitSynchronously();
            this.handler = null;
        }
        DecodeTaskRunner monitor = this.batteryMonitor;
        monitor.cancelTask();
        monitor.activity.unregisterReceiver(monitor.listener);
        this.autoTorchManager.stop();
        CameraManager cameraManager = this.cameraManager;
        // Under the camera lock, the autofocus helper is stopped and the camera released, and both
        // framing rectangles are emptied so nothing uses stale geometry.
        synchronized (cameraManager) {
            AutoFocusManager task = cameraManager.previewHelper;
            if (task != null) {
                task.stop();
                cameraManager.previewHelper = null;
            }
            Camera camera = cameraManager.camera;
            if (camera != null) {
                camera.release();
                cameraManager.camera = null;
                cameraManager.framingRect.setEmpty();
                cameraManager.framingRectInPreview.setEmpty();
            }
        }
        super.onStop();
    }

    /**
     * s scales decoded point coordinates into bitmap pixels: with s = 0.5 a point at (100, 50) is
     * drawn at (50, 25). A null bitmap skips the sound, vibration and drawing, but the broadcast,
     * the restart and the animation still happen.
     */
    public final void showBarcodeResult(float s, Bitmap bitmap, ScanResult result) {
        DecodeTaskRunner monitor = this.batteryMonitor;
        monitor.restartTask();
        boolean fromLiveScan = bitmap != null;
        if (fromLiveScan) {
            BeepManager beeper = this.beepManager;
            if (beeper.playBeep && beeper.mediaPlayer != null) {
                beeper.mediaPlayer.start();
            }
            // Vibrates for 200 ms only when beeper.vibrate is set. The sound plays only if
            // beeper.playBeep is set and beeper.mediaPlayer exists.
            if (beeper.vibrate) {
                ((Vibrator) beeper.activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
            }
            // A null or empty point array leaves the bitmap unmarked.
            if (!(result.points == null || result.points.length <= 0)) {
                this.canvas.setBitmap(bitmap);
                FloatPoint[] points = result.points;
                // Two points are joined by a 4 px line. Four points with result.type 15 or 8 become
                // two hairlines (stroke 0), 0-1 and 2-3. Anything else is drawn as 10 px dots,
                // skipping null points.
                if (points.length == 2) {
                    this.paint.setStrokeWidth(4.0f);
                    drawLine(this.canvas, this.paint, points[0], points[1], s);
                } else if (points.length != 4 || !(result.type == 15 || result.type == 8)) {
                    this.paint.setStrokeWidth(10.0f);
                    for (FloatPoint point : points) {
                        if (point != null) {
                            this.canvas.drawPoint(point.a * s, point.b * s, this.paint);
                        }
                    }
                } else {
                    this.paint.setStrokeWidth(0.0f);
                    drawLine(this.canvas, this.paint, points[0], points[1], s);
                    drawLine(this.canvas, this.paint, points[2], points[3], s);
                }
            }
        }
        Intent intent = new Intent();
        intent.setAction("com.zxing.scanner.BARCODE_RECEIVED");
        intent.putExtra("BARCODE_RECEIVED", result.text);
        // As in onDestroy, from API 24 the decoded text is delivered to each matching receiver by
        // package and class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (ResolveInfo info : getPackageManager().queryBroadcastReceivers(intent, 0)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                sendBroadcast(intent);
            }
        } else {
            sendBroadcast(intent);
        }
        // The preview restart is queued 2000 ms later, and only while a handler exists, which is
        // between onStart and onStop.
        CaptureActivityHandler captureActivityHandler = this.handler;
        if (captureActivityHandler != null) {
            captureActivityHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
        }
        String message = this.statusMessage;
        if (message != null && message.length() > 0) {
            this.statusView.setText(this.statusMessage);
        }
        this.statusView.setVisibility(View.VISIBLE);
        this.viewfinderView.setVisibility(View.VISIBLE);
        // The result image covers the viewfinder frame with its right and bottom edges included,
        // hence the +1: a frame from left 100 to right 500 gives a 401 px width.
        Rect frame = this.viewfinderView.getFrame();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frame.width() + 1, frame.height() + 1);
        layoutParams.leftMargin = frame.left;
        layoutParams.topMargin = frame.top;
        this.resultImageView.setLayoutParams(layoutParams);
        this.resultImageView.setImageBitmap(bitmap);
        // Removing earlier views keeps only the latest result image in the wrapper.
        this.animationWrapper.removeAllViews();
        this.animationWrapper.addView(this.resultImageView);
        this.resultImageView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.animator.scan_animation);
        anim.setAnimationListener(new ScanAnimationListener(this));
        this.resultImageView.startAnimation(anim);
        // With the laser off, ViewfinderView.onDraw stops after the mask, so neither the laser nor
        // the points are drawn over the result.
        this.viewfinderView.laserEnabled = false;
    }

    /**
     * Scales both endpoints by x and draws nothing when either point is null.
     */
    private void drawLine(Canvas barcode, Paint paint, FloatPoint a, FloatPoint b, float x) {
        if (a != null && b != null) {
            barcode.drawLine(a.a * x, a.b * x, b.a * x, b.b * x, paint);
        }
    }

    /**
     * Mode 2 shows the auto icon, 3 the on icon and every other mode the off icon. The white
     * filter and the unselected state apply only to mode 4.
     */
    public final void updateTorchButton() {
        int drawable;
        if (this.torchMode == 2) {
            drawable = R.drawable.zxing_light_auto_btn;
        } else if (this.torchMode == 3) {
            drawable = R.drawable.zxing_light_on_btn;
        } else {
            drawable = R.drawable.zxing_light_off_btn;
        }
        this.torchButton.setImageDrawable(AppCompatResources.getDrawable(this, drawable));
        this.torchButton.setColorFilter(this.torchMode == 4 ? Color.WHITE : -5799);
        this.torchButton.setSelected(this.torchMode != 4);
    }
}
