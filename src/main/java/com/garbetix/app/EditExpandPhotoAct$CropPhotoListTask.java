/*
 * Crops several picked images to squares off the main thread and hands the saved copies to the
 * activity. A progress indicator shows before the work and is dismissed after it. Each path is
 * read, cropped with 1080 and 17, and written to a new pictures file. A path is kept only if
 * saving succeeded; one that throws is skipped.
 */
package com.garbetix.app;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪图片列表的异步任务
 * 
 */
class EditExpandPhotoAct$CropPhotoListTask extends AsyncTask<Void, Void, List<String>> {

	public EditExpandPhotoAct$CropPhotoListTask(com.garbetix.app.EditExpandPhotoAct act, List paths) {
		super();
		owner = act;
		this.paths = paths;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	private List<String>	paths;

	@Override
	protected void onPreExecute() {
		owner.showProgress();
	}

	@Override
	protected List<String> doInBackground(Void ... params) {
		return cropPhotos(params);
	}

	@Override
	protected void onPostExecute(List<String> results) {
		applyCroppedPaths(results);
	}

	protected List<String> cropPhotos(Void ... params) {
		List<String> images = new ArrayList<String>(paths.size());
		for (String path : paths) {
			try {
				Bitmap bitmap = AsyncImage.getFileBitmap(path);
				Bitmap square = BitmapUtil.cropToSquare(bitmap, 1080, 17);
				// The original is recycled only when the crop returned a new bitmap, since
				// recycling the returned one would break the save.
				if (bitmap != square) {
					bitmap.recycle();
				}
				File imageFile = AppUtils.createPicturesImageFile();
				String newPath = imageFile.getAbsolutePath();
				boolean success = BitmapUtil.saveBitmapToFile(square, newPath, true);
				if (success) {
					images.add(newPath);
				}
			} catch (Exception e) {
			}
		}
		return images;
	}

	protected void applyCroppedPaths(List<String> results) {
		owner.dismissProgress();
		if (results != null && !results.isEmpty()) {
			// These paths are not added to selectedPathSet, so a later switch to manual mode turns
			// each into a group through addSelectedPaths.
			owner.selectedPaths.addAll(results);
			owner.selectionChanged = true;
			owner.applyMode(true); // 切换模式，准备生成
		}
	}
}
