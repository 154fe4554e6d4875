// Stand-in for the VCamera SDK's MediaRecorderBase: a recorder device with no camera. Each recorded
// part is a small file in the media object's folder; encoding joins them into the output file.
package com.yixia.weibo.sdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaRecorderBase {
	public interface OnErrorListener {
		void a(int what, int extra);

		void a(int what, String message);
	}

	/** Encoding: q() started, a(int) progress in percent, r() done, s() failed. */
	public interface OnEncodeListener {
		void q();

		void a(int progress);

		void r();

		void s();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnErrorListener errorListener;
	private OnEncodeListener encodeListener;
	private MediaObject media;
	private boolean previewing;
	private Camera camera;
	private boolean highRes;

	public void a(OnErrorListener listener) {
		errorListener = listener;
	}

	public void a(OnEncodeListener listener) {
		encodeListener = listener;
	}

	public void a(boolean useHighRes) {
		highRes = useHighRes;
	}

	/** Starts a media object whose files go in the folder path (made if missing). */
	public MediaObject a(String key, String path) {
		new File(path).mkdirs();
		media = new MediaObject(key, path);
		return media;
	}

	/**
	 * The body is empty, so no preview is drawn on the surface, unlike the SDK, which shows the
	 * camera preview there.
	 */
	public void a(SurfaceView view) {
	}

	public void a(SurfaceHolder holder) {
	}

	/** Binds the camera the caller opened. */
	public void a(Camera camera, int cameraId) {
		this.camera = camera;
	}

	/** Whether a camera is bound. */
	public boolean c() {
		return camera != null;
	}

	/** Starts the preview; recording is possible after this. */
	public void h() {
		previewing = true;
	}

	/** Starts a new part; null when not ready. */
	public MediaPart d() {
		if (!previewing || media == null) {
			return null;
		}
		MediaPart part = new MediaPart(media.getFolder() + File.separator + media.g.size() + ".part",
				SystemClock.uptimeMillis());
		media.f = part;
		media.g.add(part);
		return part;
	}

	/** Stops the current part and writes its file. */
	public void i() {
		if (media == null || media.f == null) {
			return;
		}
		MediaPart part = media.f;
		part.end = SystemClock.uptimeMillis();
		media.f = null;
		try {
			write(part.path, ("part " + part.start + "-" + part.end + (highRes ? " hd" : "") + "\n").getBytes("UTF-8"), false);
		} catch (IOException e) {
			if (errorListener != null) {
				errorListener.a(1, e.getMessage());
			}
		}
	}

	/** Stops the preview and lets go of the camera. */
	public void k() {
		previewing = false;
		camera = null;
	}

	/** Encodes the parts into the output file; the listener hears of it on the main thread. */
	public void l() {
		handler.post(new Runnable() {
			public void run() {
				if (encodeListener == null) {
					return;
				}
				encodeListener.q();
				try {
					if (media == null || media.g.isEmpty()) {
						throw new IOException("nothing recorded");
					}
					// The output is the part files joined byte for byte, not an encoded video as
					// the SDK produces. It runs on the main thread and reports 100 percent in one
					// step.
					write(media.a(), new byte[0], false);
					for (MediaPart part : media.g) {
						FileInputStream in = new FileInputStream(part.path);
						byte[] data = new byte[(int) new File(part.path).length()];
						in.read(data);
						in.close();
						write(media.a(), data, true);
					}
					encodeListener.a(100);
					encodeListener.r();
				} catch (IOException e) {
					encodeListener.s();
				}
			}
		});
	}

	private static void write(String path, byte[] data, boolean append) throws IOException {
		FileOutputStream out = new FileOutputStream(path, append);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
