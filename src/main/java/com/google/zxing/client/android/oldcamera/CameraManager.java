/*
 * Drives the legacy android.hardware.Camera for a capture activity and keeps its preview surface
 * sized to the screen. startPreview opens the first back-facing camera (or camera 0 if none faces
 * back) and picks the preview size whose aspect ratio is closest to the screen's. It then applies
 * the camera parameters, adds a SurfaceView under the other children of main_layout and starts the
 * preview. When that surface changes, adjustLayout resizes the SurfaceView to the preview's aspect
 * ratio and positions the status view above the square framing rect. requestPreviewFrame hands
 * single frames to previewCallback, and getFramingRectInPreview maps the screen framing rect into
 * preview pixels, with shared state guarded in part by synchronizing on this.
 */
package com.google.zxing.client.android.oldcamera;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.google.zxing.PreviewSizeComparator;
import com.google.zxing.CameraConfigurationManager;
import com.google.zxing.AutoFocusManager;
import com.google.zxing.PreviewCallback;
import com.google.zxing.ScannerCamera;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.R;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.DecodeHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This object wraps the Camera service object. The implementation
 * encapsulates the steps needed to take preview-sized images, which are used
 * for both preview and decoding.
 * 
 */
public final class CameraManager implements Callback, ScannerCamera {

	public Camera camera;
	public final CameraConfigurationManager configManager;
	/**
	 * Set true once startPreview has started the preview; requestPreviewFrame asks for frames only
	 * while it is true.
	 */
	public boolean previewing;
	/**
	 * Size last applied to the SurfaceView; adjustLayout stops early when the new size equals it,
	 * which also skips placing the status view.
	 */
	public int lastSurfaceWidth, lastSurfaceHeight;
	/**
	 * One instance reused by getFramingRect, which overwrites it on each call, so every caller
	 * sees the same Rect.
	 */
	public final Rect framingRect = new Rect();
	/**
	 * Cache read by getFramingRectInPreview, which recomputes it only when it is null or has zero
	 * width or height.
	 */
	public Rect framingRectInPreview = new Rect();
	/**
	 * Screen size measured by adjustLayout; while it is null, getFramingRect returns null.
	 */
	public Point screenResolution;
	public CaptureActivityHandler handler;
	public SurfaceView surfaceView;
	public int displayOrientation = 0;
	/**
	 * Stays -1 until a camera is chosen; computeDisplayOrientation passes it to
	 * Camera.getCameraInfo.
	 */
	public int cameraId = -1;
	public AutoFocusManager previewHelper;
	public final PreviewCallback previewCallback;
	public final CaptureActivity activity;

	@Keep
	public CameraManager(CaptureActivity activity) {
		this.activity = activity;
		this.configManager = new CameraConfigurationManager(activity);
		// The callback receives this manager and the shared configuration, so it decodes frames at
		// the resolution startPreview chose.
		this.previewCallback = new PreviewCallback(configManager, this);
	}

	public void setHandler(CaptureActivityHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Binds the preview output to the new surface once a camera is open; an IOException is
		// only printed.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The reported width and height are ignored; adjustLayout measures the display itself.
		adjustLayout();
	}
	
	public void adjustLayout() {
		int width, height;

		// In multi-window mode, the gap between the visible frame's top and the content view's top
		// is added to the height measured below.
		int statusBarHeight = 0;
		if (CaptureActivity.isInMultiWindowMode(activity)) {
			Rect visibleFrame = new Rect();
			Window window = activity.getWindow();
			View decorView = window.getDecorView();
			decorView.getWindowVisibleDisplayFrame(visibleFrame);
			int viewTop = visibleFrame.top;
			View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
			int contentTop = contentView.getTop();
			statusBarHeight = Math.abs(contentTop - viewTop);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels + statusBarHeight;

		// Repeated surfaceChanged calls with an unchanged screen size do nothing.
		if (screenResolution != null && width == screenResolution.x && height == screenResolution.y)
			return;

		screenResolution = new Point(width, height);

		// Same selection as startCamera: the first back-facing camera, else camera 0; id stays -1
		// only when the device reports no cameras.
		int numberOfCameras = Camera.getNumberOfCameras();
		int id = -1;
		if (numberOfCameras != 0) {
			int i = 0;
			for (; i < numberOfCameras; i++) {
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
					break;
				}
			}
			if (i < numberOfCameras) {
				id = i;
			} else {
				id = 0;
			}
		}
		if (id < 0) {
			displayOrientation = 90;
		} else {
			cameraId = id;
			displayOrientation = computeDisplayOrientation();
		}
		// The catch also absorbs the NullPointerException thrown when no camera is open yet.
		try {
			camera.setDisplayOrientation(displayOrientation);
		} catch (RuntimeException e) {
		}

		// Relies on startPreview having stored a resolution in configManager before the surface
		// reports a change.
		Point previewSize = configManager.cameraResolution;

		// Resize the preview frame according to the aspect ratio of the preview
		float videoWidth = previewSize.x;
		float videoHeight = previewSize.y;
		// The surface grows past the screen on one axis so the preview fills it without
		// distortion. Example: a 1920x1080 preview at 90 degrees on a 1080x2340 screen gives a
		// target ratio of 1.778 against a screen ratio of 2.167, so width becomes 1080/1920*2340 =
		// 1316 and a 1316x2340 view is centered.
		if (displayOrientation == 90 || displayOrientation == 270) {
			// 交换宽和高
			float targetAspectRatio = videoWidth / videoHeight;
			float screenAspectRatio = height / (float) width;
			if (targetAspectRatio > screenAspectRatio) {
				height = (int) (width * targetAspectRatio);
			} else {
				width = (int) (videoHeight / videoWidth * height);
			}
		} else {
			// Same rule with the sides unswapped: on a 2340x1080 screen, a 1920x1080 preview gets
			// height 0.5625*2340 = 1316.
			float targetAspectRatio = videoWidth / videoHeight;
			float screenAspectRatio = width / (float) height;
			if (targetAspectRatio > screenAspectRatio) {
				width = (int) (height * targetAspectRatio);
			} else {
				height = (int) (videoHeight / videoWidth * width);
			}
		}

		// Status view placement below runs only when the surface size actually changed.
		if (lastSurfaceWidth != width || lastSurfaceHeight != height) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
			params.gravity = Gravity.CENTER;
			params.width = width;
			lastSurfaceWidth = width;
			params.height = height;
			lastSurfaceHeight = height;
			surfaceView.setLayoutParams(params);
			surfaceView.requestLayout();
		}else {
			return;
		}

		// Place status view
		synchronized (this) {
			// Clearing the cache makes getFramingRectInPreview recompute both rects against the
			// new screenResolution.
			framingRectInPreview = null;
			
			framingRectInPreview = getFramingRectInPreview();

			// Portrait orientations keep small side margins and a larger top margin
			int orientation = activity.cachedRotation;
			boolean portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			FrameLayout.LayoutParams statusParams = (FrameLayout.LayoutParams) activity.statusView.getLayoutParams();
			int topMarginDp;
			if (portrait) {
				// Example at density 3: portrait gets 15 px side margins and a 210 px top margin.
				int sideMargin = Math.round(activity.getResources().getDisplayMetrics().density * 5);
				statusParams.rightMargin = sideMargin;
				statusParams.leftMargin = sideMargin;
				topMarginDp = 70;
			} else {
				int sideMargin = Math.round(activity.getResources().getDisplayMetrics().density * 70);
				statusParams.rightMargin = sideMargin;
				statusParams.leftMargin = sideMargin;
				topMarginDp = 5;
			}
			int topMargin = Math.round(activity.getResources().getDisplayMetrics().density * topMarginDp);
			statusParams.topMargin = topMargin;
			// The status view fills the space above the framing rect. In landscape the square rect
			// starts at the top, leaving no space, and the view then wraps its text.
			int statusHeight = framingRect.top - topMargin - statusParams.bottomMargin;
			statusParams.height = statusHeight > 0 ? statusHeight : FrameLayout.LayoutParams.WRAP_CONTENT;
			activity.statusView.setLayoutParams(statusParams);
			activity.statusView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Initialize camera
	 */
	public void startPreview() {
		// Opens a camera only when none is open; returns without changes when no camera can be
		// opened.
		if (camera == null 
				&& !startCamera()) {
			return;
		}

		Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) configManager.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		// Forces landscape order so the comparisons below match preview sizes, which are treated
		// in landscape order too.
		if (displayWidth < displayHeight) {
			Log.i("CameraConfiguration", "Display reports portrait orientation; assuming this is incorrect");
			int temp = displayHeight;
			displayHeight = displayWidth;
			displayWidth = temp;
		}
		Point screenSize = new Point(displayWidth, displayHeight);
		Log.i("CameraConfiguration", "Screen resolution: " + screenSize);

		List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		Point cameraResolution;
		if (supportedPreviewSizes != null) {
			// Sorting a copy leaves the camera's own list untouched. The first exact match in the
			// sorted order wins outright. Otherwise the first size with the strictly smallest
			// ratio difference is kept.
			List<Size> sortedSizes = new ArrayList<>(supportedPreviewSizes);
			Collections.sort(sortedSizes, new PreviewSizeComparator());
			if (Log.isLoggable("CameraConfiguration", Log.INFO)) {
				StringBuilder sizesString = new StringBuilder();
				for (Size size : sortedSizes) {
					sizesString.append(size.width).append('x').append(size.height).append(' ');
				}
				Log.i("CameraConfiguration", "Supported preview sizes: " + sizesString);
			}
			cameraResolution = null;
			float screenAspectRatio = (float) screenSize.x / screenSize.y;
			float bestDiff = Float.POSITIVE_INFINITY;
			Iterator<Size> sizeIterator = sortedSizes.iterator();
			while (true) {
				if (!sizeIterator.hasNext()) {
					if (cameraResolution == null) {
						Size defaultSize = parameters.getPreviewSize();
						cameraResolution = new Point(defaultSize.width, defaultSize.height);
						Log.i("CameraConfiguration", "No suitable preview sizes, using default: " + cameraResolution);
					}
					Log.i("CameraConfiguration", "Found best approximate preview size: " + cameraResolution);
					break;
				}
				Size size = sizeIterator.next();
				int realWidth = size.width;
				int realHeight = size.height;
				int pixels = realWidth * realHeight;
				// Only sizes within this pixel range are considered
				if (pixels >= 163840 && pixels <= 2621440) {
					boolean isPortrait = realWidth < realHeight;
					int maybeFlippedWidth = isPortrait ? realHeight : realWidth;
					int maybeFlippedHeight = isPortrait ? realWidth : realHeight;
					if (maybeFlippedWidth == screenSize.x && maybeFlippedHeight == screenSize.y) {
						cameraResolution = new Point(realWidth, realHeight);
						Log.i("CameraConfiguration", "Found preview size exactly matching screen size: " + cameraResolution);
						break;
					}
					// Example for a 2340x1080 screen with ratio 2.167: 1920x1080 and 1280x720 both
					// differ by 0.389, so whichever comes first in sorted order is kept.
					float diff = Math.abs((float) maybeFlippedWidth / maybeFlippedHeight - screenAspectRatio);
					if (diff < bestDiff) {
						cameraResolution = new Point(realWidth, realHeight);
						bestDiff = diff;
					}
				}
			}
		} else {
			Log.w("CameraConfiguration", "Device returned no supported preview sizes; using default");
			Size defaultSize = parameters.getPreviewSize();
			cameraResolution = new Point(defaultSize.width, defaultSize.height);
		}
		// Read later by adjustLayout, getFramingRectInPreview and previewCallback.
		configManager.cameraResolution = cameraResolution;
		Log.i("CameraConfiguration", "Camera resolution: " + configManager.cameraResolution);

		// The flattened snapshot lets a failed configuration be rolled back. The retry passes
		// true, and a failure there is swallowed, leaving the camera with the restored parameters.
		Parameters savedParameters = camera.getParameters();
		String parametersFlattened = savedParameters == null ? null : savedParameters.flatten();
		try {
			configManager.setDesiredCameraParameters(false, camera);
		} catch (RuntimeException re) {
			// Restore the saved parameters and try again
			if (parametersFlattened != null) {
				Parameters restoredParameters = camera.getParameters();
				restoredParameters.unflatten(parametersFlattened);
				try {
					camera.setParameters(restoredParameters);
					configManager.setDesiredCameraParameters(true, camera);
				} catch (RuntimeException re2) {
				}
			}
		}

		previewHelper = new AutoFocusManager(camera);
		synchronized (this) {
			// Only the first successful call adds a view. It goes in at index 0, under the other
			// children of main_layout, and its callbacks (this) later set the preview display and
			// run adjustLayout.
			if (camera != null && !previewing) {
				surfaceView = new SurfaceView(activity);
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				FrameLayout mainLayout = activity.findViewById(R.id.main_layout);
				mainLayout.addView(surfaceView, 0, params);
				camera.startPreview();
				this.previewing = true;
			}
		}

		if (handler != null) {
			// Posted with no delay so the handler restarts its preview and decode cycle after
			// setup.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 0);
		}
	}

	/**
	 * Returns false when there is no camera or Camera.open returns null; exceptions thrown by
	 * Camera.open reach the caller.
	 */
	private boolean startCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		int id = -1;
		if (numberOfCameras != 0) {
			int i = 0;
			for (; i < numberOfCameras; i++) {
				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
					break;
				}
			}
			if (i < numberOfCameras) {
				id = i;
			} else {
				id = 0;
			}
		}
		if (id < 0) {
			return false;
		}
		Camera openedCamera = Camera.open(id);
		// cameraId is recorded before the null check so computeDisplayOrientation below queries
		// the camera just opened.
		cameraId = id;
		if (openedCamera == null) {
			return false;
		}
		openedCamera.setDisplayOrientation(computeDisplayOrientation());
		camera = openedCamera;
		return true;
	}

	public synchronized void setTorch(boolean newSetting) {
		boolean currentSetting = configManager.getTorchState(camera);
		// The camera is touched only when the requested state differs from the current one.
		if (newSetting != currentSetting && camera != null) {
			configManager.setTorch(newSetting, camera);
		}
	}

	/**
	 * Ask the camera for a frame, which it will send to
	 * {@code previewCallback}.
	 * 
	 * @param handler
	 *            The handler to send the message to.
	 * @param message
	 *            The what field of the message to be sent.
	 */
	public synchronized void requestPreviewFrame(DecodeHandler handler, int message) {
		// Local copies keep one camera and callback reference for the whole check-and-register
		// sequence.
		Camera theCamera = camera;
		PreviewCallback theCallback = previewCallback;
		if (theCamera != null && previewing) {
			theCallback.previewHandler = handler;
			theCallback.previewMessage = message;
			// A one-shot callback delivers at most one frame, so the decode loop must call this
			// again for each further frame.
			theCamera.setOneShotPreviewCallback(theCallback);
		}
	}

	/**
	 * Calculates the framing rect which the UI should draw to show the user
	 * where to place the barcode.
	 * 
	 * @return The rectangle to draw on screen in window coordinates.
	 */
	public synchronized Rect getFramingRect() {
		if (camera == null || screenResolution == null) {
			// Called early, before init even finished
			return null;
		}
		// A centered square whose side is the shorter screen dimension; a 1080x2340 screen gives
		// (0, 630, 1080, 1710).
		int size = Math.min(screenResolution.x, screenResolution.y);
		int leftOffset = (screenResolution.x - size) / 2;
		int topOffset = (screenResolution.y - size) / 2;
		framingRect.set(leftOffset, topOffset, leftOffset + size, topOffset + size);
		return framingRect;
	}

	/**
	 * Like {@link #getFramingRect} but coordinates are in terms of the preview
	 * frame, not UI / screen.
	 * 
	 * @return {@link Rect} expressing barcode scan area in terms of the
	 *         preview size
	 */
	public synchronized Rect getFramingRectInPreview() {
		// A non-empty cached value is returned as is; adjustLayout clears it to force the
		// recomputation below.
		if (framingRectInPreview == null || framingRectInPreview.height() == 0 || framingRectInPreview.width() == 0) {
			framingRectInPreview = new Rect();
		} else {
			return framingRectInPreview;
		}
		Rect framingRect = getFramingRect();
		if (framingRect == null) {
			return null;
		}
		Point previewResolution = configManager.cameraResolution;
		if (previewResolution == null) {
			return null;
		}

		int previewWidth = previewResolution.x;
		int previewHeight = previewResolution.y;
		int orientation = computeDisplayOrientation();
		// At 90 or 270 degrees the preview is rotated relative to the screen, so its sides are
		// swapped before scaling.
		if (orientation == 90 || orientation == 270) {
			previewWidth = previewResolution.y;
			previewHeight = previewResolution.x;
		}

		// Multiplication comes before integer division to keep precision. Example: screen rect (0,
		// 630, 1080, 1710), 1080x2340 screen, rotated 1920x1080 preview gives (0, 516, 1080,
		// 1403).
		framingRectInPreview.set(framingRect.left * previewWidth / screenResolution.x, framingRect.top * previewHeight / screenResolution.y,
				framingRect.right * previewWidth / screenResolution.x, framingRect.bottom * previewHeight / screenResolution.y);
		return framingRectInPreview;
	}

	/**
	 * Degrees the preview must be rotated to appear upright for the current display rotation.
	 * Example: a back camera mounted at 90 gives 90 at ROTATION_0 and 0 at ROTATION_90.
	 */
	public int computeDisplayOrientation() {
		int degrees = 0;
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		}
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int i;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is negated: sensor orientation 270 at
			// ROTATION_0 gives (360 - 270) % 360 = 90.
			i = (info.orientation + degrees) % 360;
			i = (360 - i) % 360;
		} else {
			i = (info.orientation - degrees + 360) % 360;
		}
		return i;
	}

}
