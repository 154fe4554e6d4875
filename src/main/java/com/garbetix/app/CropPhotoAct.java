/*
 * Shows an image from the "path" extra and returns a saved copy to a caller that used
 * startActivityForResult. onCreate binds the views through ButterKnife and loads the file into the
 * PhotoView. The edit button flips cropEnabled, and confirm writes the bitmap from
 * photoView.a(1080, 1080) to a new pictures file and returns its path.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.ex.photo.views.PhotoView;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.MeasureViewUtil;
import com.garbetix.app.util.MeasureViewUtil.PreDrawListener;

public class CropPhotoAct extends BaseSessionAct{

	@InjectView(R.id.avatar_picker)
	PhotoView photoView;
	
	@InjectView(R.id.btn_edit)
	Button btn_crop;
	
	boolean cropEnabled = true;

	public static void start(Activity context, String path, int requestCode){
		Intent intent = new Intent(context, CropPhotoAct.class);
		intent.putExtra("path", path);
		context.startActivityForResult(intent, requestCode);
	}

	@OnClick(R.id.btn_back)
	void onBack(){
		finish();
	}

	@OnClick(R.id.btn_conform)
	void onDone(){
		Bitmap bitmap = photoView.a(1080, 1080);
		String path = AppUtils.createPicturesImageFile().getAbsolutePath();
		// If saving fails no result is set, so the caller gets the default RESULT_CANCELED with no
		// data.
		if(BitmapUtil.saveBitmapToFile(bitmap, path, true)){
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
	
	@OnClick(R.id.btn_edit)
	void onCropPhoto(){
		cropEnabled = !cropEnabled;
		photoView.c(cropEnabled);
		btn_crop.setSelected(cropEnabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_photo);
		setSwipeBackEnabled(false);
		// Must follow setContentView, since injection looks up the views in the inflated layout.
		ButterKnife.inject(this);

		photoView.a(cropEnabled);
		photoView.setMaxInitialScale(1);
		photoView.a(true, false);
		photoView.b(true);
		Bitmap bitmap = AsyncImage.getFileBitmap(getIntent().getStringExtra("path"));
		photoView.a(bitmap);
		
		btn_crop.setSelected(cropEnabled);
		
		new MeasureViewUtil(this, photoView, new PreDrawListener() {
			
			@Override
			public void onMeasured(int measuredWidth, int measuredHeight) {
				// cropEnabled starts true, so the first measurement calls onCropPhoto, which flips
				// it to false, passes false to photoView.c and deselects btn_crop.
				if(cropEnabled){
					onCropPhoto();
				}
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		if(photoView != null){
			photoView.a();
		}
		super.onDestroy();
	}
}
