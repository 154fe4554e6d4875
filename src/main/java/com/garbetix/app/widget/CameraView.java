/*
 * Shows a live camera preview on a SurfaceView and offers capture, flash, tap-to-focus and camera
 * switching. Construction picks the first back-facing camera. surfaceCreated opens it and starts
 * the preview, and surfaceDestroyed stops and releases it, so camera is null before the surface
 * exists and after it is gone. configureCamera applies orientation, JPEG settings and the sizes
 * nearest 4:3 whenever a camera is opened or setRotation is called. switchCamera reopens the
 * preview on the holder kept by the surface callbacks.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garbetix.app.R;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.util.SizeComparator;

import java.util.Collections;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private final int jpegQuality = 75;
	private Camera camera = null;

	private int rotation;
	private int displayRotation;
	
	private int width = 0;
	private int height = 0;
	/**
	 * -1 means no back-facing camera was found. startPreview then shows a toast, and
	 * configureCamera does nothing.
	 */
	private int cameraId = -1;

	private SurfaceHolder holder = null;

	private float aspectRatio = 4f / 3f;

	private MediaRecorder recorder = null;
	private String recordPath = null;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	/**
	 * Computes current display rotation (degrees) to current camera.
	 * 
	 * @return display rotation.
	 */
	public static int computeDisplayRotation(int screenRotation, int cameraId) {

		// Get camera info
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int rotation = 0;

		// An unknown rotation value counts as 0 degrees.
		switch (screenRotation) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = 270;
			break;
		}

		// Front camera example: a sensor at 270 with an upright screen gives (360 - 270) % 360 =
		// 90. Back camera example: a sensor at 90 with the screen at ROTATION_90 gives (90 - 90 +
		// 360) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (rotation + info.orientation) % 360) % 360;
		} else {
			return (info.orientation - rotation + 360) % 360;
		}
	}

	private Size chooseSize(List<Size> sizes, float aspectRatio) {
		Size best = null;
		if (sizes != null && sizes.size() > 0) {

			// The caller's list is sorted in place, and the scan below depends on this order.
			Collections.sort(sizes, new SizeComparator());

			float bestRatio = aspectRatio;

			for (int i = 0; i < sizes.size(); ++i) {
				Size nextSize = sizes.get(i);
				float nextRatio = (float) nextSize.width / (float) nextSize.height;

				// A size qualifies when its ratio is no farther from the target than the current
				// best's. The first one to qualify is taken, and later ones replace it only if
				// they are wider. Example: with 640x480 (off by 0) before 1280x720 (off by 0.44),
				// 640x480 is kept because 0.44 exceeds 0.
				if (Math.abs(nextRatio - aspectRatio) <= bestRatio) {

					if (best == null) {
						best = nextSize;
						bestRatio = Math.abs(nextRatio - aspectRatio);
					} else if (nextSize.width > best.width) {
						best = nextSize;
						bestRatio = Math.abs(nextRatio - aspectRatio);
					}
				}
			}
		}

		return best;
	}

	private void configureCamera(int rotation, int quality, int cameraId, Camera camera) {
		
		// Before a camera is open, setRotation only stores the angle, and startPreview applies it
		// once the camera opens.
		if (cameraId == -1 || camera == null) {
			return;
		}

		displayRotation = computeDisplayRotation(rotation, cameraId);
		camera.setDisplayOrientation(displayRotation);
		
		Camera.Parameters cameraParams = camera.getParameters();
		cameraParams.setJpegQuality(quality);
		cameraParams.setPictureFormat(ImageFormat.JPEG);
		// Captured pictures get the same rotation as the preview display.
		cameraParams.setRotation(displayRotation);
		
		Size size = chooseSize(cameraParams.getSupportedPictureSizes(), aspectRatio);
		if (size != null) {
			cameraParams.setPictureSize(size.width, size.height);
		}

		size = chooseSize(cameraParams.getSupportedPreviewSizes(), aspectRatio);
		if (size != null) {
			cameraParams.setPreviewSize(size.width, size.height);
		}

		camera.setParameters(cameraParams);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraView, 0, 0);

		height = typedArray.getDimensionPixelSize(R.styleable.CameraView_height, height);
		width = typedArray.getDimensionPixelSize(R.styleable.CameraView_width, width);

		typedArray.recycle();

		// Get camera info
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop takes the lowest-numbered back-facing camera and leaves cameraId at -1 if there
		// is none.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		getHolder().addCallback(this);
		// Before API 11, the camera preview needs a push-buffer surface.
		if (Build.VERSION.SDK_INT < 11) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (cameraId != -1) {
			try {
				camera = Camera.open(cameraId);

				configureCamera(rotation, jpegQuality, cameraId, camera);

				// The surface is bound only after the parameters are set. Any failure is logged,
				// and the preview does not start.
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception exc) {
				LogUtil.logException(exc);
			}
		} else {
			LogUtil.showToast(getContext(), R.string.camera_unsupport_exception);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void autoFocus() {
		if (camera != null) {
			// Any focus run in progress is cancelled before a new one starts. No callback is
			// registered, so the outcome is not observed.
			camera.cancelAutoFocus();
			camera.autoFocus(null);
		}

	}

	public void switchCamera() {
		// The id steps to the next camera and wraps to 0: with two cameras, 0 becomes 1 and 1
		// becomes 0. With one camera the id is unchanged, and nothing happens.
		int newCamera = (cameraId + 1) % Camera.getNumberOfCameras();
		if (cameraId != -1 && cameraId != newCamera) {
			cameraId = newCamera;
			releaseCamera();
			startPreview(holder);
		}
	}

	/**
	 * Capture image from the camera.
	 * 
	 * @param pictureCb
	 *            The picture callback.
	 */
	public void takePicture(PictureCallback pictureCb) {
		if (camera != null) {
			camera.takePicture(null, null, pictureCb);
		}
	}

	/**
	 * Toggle the flash between torch and auto mode.
	 */
	public void toggleFlash() {
		if (camera != null) {
			Parameters param = camera.getParameters();
			// Switches between torch and auto. Any other mode, including off or none, switches to
			// torch when the camera supports it.
			if (Parameters.FLASH_MODE_TORCH.equals(param.getFlashMode())) {
				param.setFlashMode(Parameters.FLASH_MODE_AUTO);
			} else {
				List<String> flashModes = param.getSupportedFlashModes();
				if (flashModes == null || !flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
					return;
				}
				param.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(param);
		}
	}

	/**
	 * @return the camera
	 */
	public Camera getCamera() {
		return camera;
	}
	
	public int getCameraId() {
		return cameraId;
	}

	/**
	 * Get the currently used camera rotation.
	 * 
	 * @return The current rotation.
	 */
	public int getCameraRotation() {
		// This returns the sensor's mounting angle, not the computed displayRotation.
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		return info.orientation;
	}

	public int getDisplayRotation() {
		return displayRotation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Handle touch events
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			autoFocus();
			break;
		}

		// Every event is consumed so the gesture keeps coming here; only a finger going down
		// triggers focus.
		return true;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		configureCamera(rotation, jpegQuality, cameraId, camera);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.holder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview(this.holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

}
