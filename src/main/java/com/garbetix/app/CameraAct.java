/*
 * Runs a camera screen that either takes a photo, resizes and crops it, and returns its path as
 * the activity result, or records video while a button is held and passes the finished file to the
 * publishing screen. onCreate sizes the preview from the screen width and wires the press-and-hold
 * touch handling. onResume builds the recorder once through prepareRecorder, and onPause makes
 * recorder calls on it. progressTicker, posted on the shared handler, drives the progress bar and
 * stops recording at 30 seconds. The encode callbacks r, s and q show or dismiss the loading
 * dialog, and r moves, scans and publishes the output file.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.util.MediaRecorderFix;
import com.garbetix.app.widget.CameraView;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.MediaRecorderBase.OnEncodeListener;
import com.yixia.weibo.sdk.MediaRecorderBase.OnErrorListener;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaObject.MediaPart;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CameraAct extends BaseSessionAct implements OnEncodeListener,
        OnErrorListener {
	/**
	 * importVideo passes this to ChooseVideoAct, while onActivityResult matches the literal 16, so
	 * the two values must stay equal.
	 */
	private final int requestCode = 16;
	/**
	 * Set in prepareRecorder and read by r, deleteVideo, finishVideo and onDestroy; it stays null
	 * until onResume has run once.
	 */
	private MediaObject mediaObject;

	@InjectView(R.id.mCameraView)
	CameraView mCameraView = null;

	@InjectView(R.id.lay_take_photo)
	View lay_take_photo;//拍照
	@InjectView(R.id.lay_take_video)
	View lay_take_video;//录像
	@InjectView(R.id.btn_video_delete)
	Button btn_video_delete;
	@InjectView(R.id.btn_video_import)
	Button btn_video_import;//导入视频
	@InjectView(R.id.btn_video_done)
	Button btn_video_done;
	@InjectView(R.id.btn_take_video)
	Button btn_take_video;
	@InjectView(R.id.progressbar)
	ProgressBar progressbar;
	@InjectView(R.id.btn_photo)
	Button btn_photo;
	@InjectView(R.id.btn_back)
	Button btn_back;
	@InjectView(R.id.btn_switch_camera)
	Button btn_switch_camera;
	@InjectView(R.id.btn_lights)
	Button btn_lights;
	@InjectView(R.id.layBottom)
	FrameLayout layBottom;

	int progressPercent;
	/**
	 * Counts ticks of progressTicker. stopRecording keeps it, so the next press continues from it;
	 * only the 30-second limit and deleteVideo reset it to 0.
	 */
	int elapsedSeconds = 0;

	private MediaRecorderFix recorder;
	/**
	 * onCreate sets this when the screen width is at least 720 pixels, before the first onResume
	 * hands it to the new recorder.
	 */
	private boolean useHighRes = false;


	/**
	 * Created while the activity is built on the UI thread, so the runnables it runs may touch
	 * views directly.
	 */
	Handler handler = new Handler();

	/**
	 * True while the video layout is shown, not only while frames are captured; switchCamera reads
	 * it.
	 */
	private boolean isRecording = false;

	// Advances the progress bar once per second and stops recording after 30 seconds
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			elapsedSeconds++;
			// Example: on the 12th tick, 12 / 30.0 * 100 gives 40. The float division keeps early
			// ticks from truncating to 0.
			progressPercent = (int)(elapsedSeconds / 30.0f * 100);
			progressbar.setProgress(progressPercent);
			// On the 30th tick the count resets and no further tick is posted, so the loop ends
			// here as well as through removeCallbacks.
			if(elapsedSeconds >= 30){
				elapsedSeconds = 0;
				stopRecording();
			}else{
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * The caller gets the outcome in its own onActivityResult under code. A saved photo sets its
	 * path in the "path" extra.
	 */
	public static void start(Activity activity, int code){
		activity.startActivityForResult(new Intent(activity, CameraAct.class), code);
	}


	/**
	 * Renames the file at mediaObject.a() to the path from mediaObject.b() and deletes the first
	 * file's parent folder. It then asks the media scanner to index the new path and opens the
	 * publishing flow with it.
	 */
	@Override
	public void r() {
		dismissLoadingDialog();
		File videoFile = new File(mediaObject.a());
		File generatedVideoFile = new File(mediaObject.b());
		videoFile.renameTo(generatedVideoFile);
		AppUtils.deleteRecursively(videoFile.getParentFile());
		Uri uri = Uri.fromFile(generatedVideoFile);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(uri);
		sendBroadcast(mediaScanIntent);

		String fileName = generatedVideoFile.getAbsolutePath();
		publishVideo(fileName);
	}

	/**
	 * Dismisses the dialog that q shows and tells the user the video failed; the activity stays
	 * open.
	 */
	@Override
	public void s() {
		dismissLoadingDialog();
		AppUtils.showToast(this, R.string.video_generate_error);
	}

	@Override
	public void q() {
		showLoadingDialog();
	}

	/**
	 * Builds and configures the recorder only on the first call, creating the VCamera.b() folder
	 * when FileUtils.a returns false. Every call, including later resumes, then runs recorder.h().
	 */
	private void prepareRecorder() {
		if (recorder == null) {
			recorder = new MediaRecorderFix();
			recorder.a(useHighRes);
			recorder.a((OnErrorListener) this);
			recorder.a((OnEncodeListener) this);
			File f = new File(VCamera.b());
			if (!FileUtils.a(f))
				f.mkdirs();
			// Example: key "123456" gives a path of VCamera.b() directly followed by 123456; no
			// separator is added here.
			String key = String.valueOf(System.currentTimeMillis());
			mediaObject = recorder.a(key, VCamera.b() + key);
			recorder.a(this.mCameraView.getHolder());
		}
		this.recorder.h();
	}

	@OnClick(R.id.btn_back)
	void cancel(){
		finish();
	}

	@Override
	public void a(int what, String extra) {
	}

	@Override
	public void a(int soundSize) {
		LogUtil.debug("onEncodeProgress:"+soundSize);
	}

	@Override
    public void a(int what, int extra) {
    }

	/**
	 * Starts PublishVideoAct with the path, sends a second intent with a fixed action through
	 * startIntent, then closes this screen.
	 */
	void publishVideo(String fileName){
		PublishVideoAct.startWithPath(this, fileName);

		Intent intent = new Intent("com.garbetix.app_action_publish_video");
		startIntent(intent);

		finish();
	}

	@OnClick(R.id.btn_lights)
	void toggleLights(){
		mCameraView.toggleFlash();
	}

	@OnClick(R.id.btn_switch_camera)
	void switchCamera(){
		this.mCameraView.switchCamera();
		// In photo mode the recorder is not handed the new camera here; switchToVideo or
		// startRecording passes it later.
		if(recorder != null && isRecording) {
			recorder.a(mCameraView.getCamera(), mCameraView.getCameraId());
		}
	}

	@OnClick(R.id.btn_video_pick)
	void chooseFromGallery(){
		// The result carries an empty intent, so unlike a saved photo it has no "path" extra.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@OnClick(R.id.btn_take_photo)
	void takePhoto(){
		this.mCameraView.takePicture(pictureCallback);
	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The bytes are saved on the task's background thread rather than in this callback.
			new SavePictureTask().execute(data);
		}
	};

	class SavePictureTask extends AsyncTask<byte[], String, File> {

		@Override
		protected File doInBackground(byte[]... params) {
			FileOutputStream os = null;
			File file = null;
			boolean isSuccess = false;
			File picturesFile = null;
			try {
				file = AppUtils.createTempImageFile();
				os = new FileOutputStream(file);
				os.write(params[0]);
				os.flush();

				// Store the camera rotation as the EXIF orientation of the raw picture
				ExifInterface exif = new ExifInterface(file.getAbsolutePath());
				int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				// Any rotation other than 90, 180 or 270, including 0, keeps the orientation
				// already read from the file.
				switch (mCameraView.getCameraRotation()){
					case 90:
						rotate = ExifInterface.ORIENTATION_ROTATE_90;
						break;
					case 180:
						rotate = ExifInterface.ORIENTATION_ROTATE_180;
						break;
					case 270:
						rotate = ExifInterface.ORIENTATION_ROTATE_270;
						break;
				}

				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotate));
				exif.saveAttributes();

				Bitmap resizedBitmap = AsyncImage.getFileBitmapResized(file.getAbsolutePath(), 1080, 1080);
				Bitmap croppedBitmap = BitmapUtil.cropToSquare(resizedBitmap, 1080, 48);
				// Only the resized bitmap is recycled here; the cropped one is still needed for
				// saving.
				resizedBitmap.recycle();

				picturesFile = AppUtils.createPicturesImageFile();
				isSuccess = BitmapUtil.saveBitmapToFile(croppedBitmap, picturesFile.getAbsolutePath(), true);
				if(isSuccess){
					return picturesFile;
				}
			} catch (Exception e) {
				LogUtil.error(e);
			}finally {
				if(os != null){
					try {
						os.close();
					} catch (IOException e) {
					}
				}
				// The temp copy is removed whether or not saving succeeded, so only the pictures
				// file remains.
				if(file != null && file.exists()){
					file.delete();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(File file) {
			onSaved(file);
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		/**
		 * Always finishes. With a null file no result is set, so the caller gets the default
		 * RESULT_CANCELED unless another result was set earlier.
		 */
		void onSaved(File file){
			dismissLoadingDialog();
			if(file != null){
				Uri uri = Uri.fromFile(file);
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);
				String fileName = file.getAbsolutePath();
				Intent intent = new Intent();
				intent.putExtra("path", fileName);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	@OnClick(R.id.btn_switch_video)
	void switchToVideo(){
		lay_take_photo.setVisibility(View.GONE);
		lay_take_video.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.VISIBLE);
		// Capture does not start here; it starts only when btn_take_video is pressed. The next
		// line needs recorder to be built already, which onResume does.
		isRecording = true;

		recorder.a(mCameraView.getCamera(), mCameraView.getCameraId());
	}

	@OnClick(R.id.btn_photo)
	void switchToPhoto(){
		lay_take_photo.setVisibility(View.VISIBLE);
		lay_take_video.setVisibility(View.GONE);
		progressbar.setVisibility(View.GONE);

		isRecording = false;
	}

	/**
	 * Runs on touch down. If recorder.c() is false, the camera and its id are passed first.
	 * Controls are locked and the ticker started only when recorder.d() is non-null.
	 */
	void startRecording(){
		if(recorder != null){

			if(!recorder.c()){
				recorder.a(mCameraView.getCamera(), mCameraView.getCameraId());
			}

			if(recorder.d() != null) {
				btn_back.setEnabled(false);
				btn_lights.setEnabled(false);
				btn_switch_camera.setEnabled(false);
				btn_video_import.setVisibility(View.GONE);
				btn_photo.setVisibility(View.GONE);
				btn_video_delete.setVisibility(View.GONE);
				btn_video_done.setVisibility(View.GONE);
				handler.post(progressTicker);
			}
		}
	}

	/**
	 * Runs on touch up, touch cancel and from the ticker at 30 seconds, so one press can call it
	 * twice. Each call sets the same button states.
	 */
	void stopRecording(){
		if(recorder != null) {
			recorder.i();
		}
		btn_back.setEnabled(true);
		btn_lights.setEnabled(true);
		btn_switch_camera.setEnabled(true);
		btn_video_import.setVisibility(View.GONE);
		btn_video_delete.setVisibility(View.VISIBLE);
		btn_video_done.setVisibility(View.VISIBLE);
		btn_take_video.setVisibility(View.VISIBLE);

		handler.removeCallbacks(progressTicker);
	}

	@OnClick(R.id.btn_video_delete)
	void deleteVideo(){
		elapsedSeconds = 0;
		progressbar.setProgress(0);
		btn_video_done.setVisibility(View.GONE);
		btn_video_delete.setVisibility(View.GONE);
		btn_photo.setVisibility(View.VISIBLE);
		btn_video_import.setVisibility(View.VISIBLE);
		// Passes each part in mediaObject.g to mediaObject.a with true, from last to first, then
		// sets f to null.
		if (null != mediaObject) {
			if (mediaObject.g != null) {
				for (int i = mediaObject.g.size() - 1; i >= 0; i--) {
					MediaPart videoPart = mediaObject.g.get(i);
					mediaObject.a(videoPart, true);
				}
				mediaObject.f = null;
			}
		}
	}

	@OnClick(R.id.btn_video_done)
	void finishVideo(){
		// When c() is below 5 only a toast appears. A null mediaObject takes the else branch and
		// calls recorder.l().
		if(mediaObject != null && mediaObject.c() < 5){
			AppUtils.showToast(getApplicationContext(), R.string.video_too_short);
		}else{
			recorder.l();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK returns before data is read.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 16:
			ArrayList<String> videoPath = (ArrayList<String>) data
					.getSerializableExtra("data");
			// Only the first path in the "data" list is published; a missing or empty list does
			// nothing.
			if(videoPath != null && !videoPath.isEmpty()){
				publishVideo(videoPath.get(0));
			}

			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_camera);

        ButterKnife.inject(this);
		setLoginRequired(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // sh is the screen width in pixels. The preview becomes sh wide and sh * 16 / 9 tall, so
        // 1080 gives 1920 and 720 gives 1280. The bottom bar's top margin is also sh.
        int sh = dm.widthPixels;
		if(sh >= 720){
			useHighRes = true;
		}

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layBottom.getLayoutParams();
        lp.topMargin = sh;

        RelativeLayout.LayoutParams cvlp = (RelativeLayout.LayoutParams) mCameraView.getLayoutParams();
        cvlp.width = sh;
        cvlp.height = sh * 16 / 9;
        mCameraView.setLayoutParams(cvlp);

        // The display rotation constant, 0 to 3, goes to the preview unchanged.
        int rotate = this.getWindowManager().getDefaultDisplay().getRotation();
        mCameraView.setRotation(rotate);


		btn_take_video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer-index bits. Returning true consumes every event,
				// so the button's own click handling never runs.
				switch (event.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN:
						startRecording();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						stopRecording();
						break;
				}
				return true;
			}
		});
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.deleteRecursively(new File(mediaObject.a()).getParentFile());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The recorder object survives the pause, so the next onResume runs only recorder.h()
		// instead of building a new one.
		if (null != this.recorder) {
			this.recorder.i();
			this.recorder.k();
		}
		UtilityAdapter.c();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilityAdapter.c();
		UtilityAdapter.b();
		this.prepareRecorder();
	}

	@OnClick(R.id.btn_video_import)
	void importVideo(){
		ChooseVideoAct.start(this, requestCode);
	}
}
