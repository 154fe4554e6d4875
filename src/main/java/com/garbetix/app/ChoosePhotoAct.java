/*
 * Lets the user pick up to a set number of device images, grouped by media folder, and returns
 * their paths to the caller. start passes the limit as the pageSize extra. onCreate reads that
 * limit, binds the grid to shownPhotos and launches LoadPhotoTask, which queries MediaStore off
 * the main thread and fills allPhotos, folders and shownPhotos when it finishes. Tapping a cell
 * toggles its path in selectedPhotos and refreshes the confirm button, and choosing a folder from
 * the popup refills shownPhotos. Confirm returns selectedPhotos under the data extra with
 * RESULT_OK.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garbetix.app.model.StorePhoto;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.widget.MediaPhotoPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoosePhotoAct extends BaseSessionAct {
	public static void start(Activity context, int reqCode, int pageSize) {
		Intent intent = new Intent(context, ChoosePhotoAct.class);
		intent.putExtra("pageSize", pageSize);
		context.startActivityForResult(intent, reqCode);
	}

	ProgressBar progressBar = null;
	private Button confirmButton;
	private View folderAnchor = null;
	TextView folderNameText = null;
	private MediaPhotoPopup folderPopup = null;
	private GridView photoGrid = null;
	/**
	 * allPhotos holds every image path in query order. shownPhotos is the list the adapter draws,
	 * and it is refilled in place when the folder changes.
	 */
	List<String> allPhotos = new ArrayList<String>();
	List<String> shownPhotos = new ArrayList<String>();
	ChoosePhotoAct.GridPhotoAdapter photoAdapter = null;
	/**
	 * Index 0 is the all-photos entry built by LoadPhotoTask, followed by one entry per media
	 * bucket.
	 */
	List<StorePhoto> folders = new ArrayList<StorePhoto>();
	/**
	 * Paths are kept in tap order and returned as they are on confirm. The selection survives
	 * folder switches because it is keyed by path, not by grid position.
	 */
	ArrayList<String> selectedPhotos = new ArrayList<String>();
	/**
	 * Default limit, replaced by the pageSize extra in onCreate.
	 */
	int maxCount = 8;
	
	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		// Confirm hands back the selected paths. updateSelectedCount keeps this button disabled
		// until at least one photo is chosen.
		case R.id.navi_right_button:
			Intent data = new Intent();
			data.putExtra("data", this.selectedPhotos);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case R.id.navi_left_button:
			finish();
			break;
		case R.id.choose_tp_media_folder:
			showFolderPopup(folderAnchor);
			break;
		}
	}
	
	/**
	 * The popup is built on first use and reused afterwards, so folders is passed to it only at
	 * creation.
	 */
	void showFolderPopup(View anchor) {
		if (folderPopup == null) {
			folderPopup = new MediaPhotoPopup(this);
			folderPopup.setListener(new MediaPhotoPopup.Listener() {
				public void onPhotoSelected(int position,
						StorePhoto storePhoto) {
					folderNameText.setText(storePhoto.getName());
					showFolder(position, storePhoto);
				}

				public void onDismiss() {
					folderNameText.setSelected(true);
				}
			});
			folderPopup.setPhotos(folders);
		}
		folderPopup.show(anchor);
	}
	/**
	 * The grid refreshes in place because the adapter holds this same shownPhotos list. Clearing
	 * first keeps one folder's photos from being appended to another's.
	 */
	void showFolder(int position, StorePhoto fold) {
		// position 0 is the folder holding every photo
		if (position == 0) {
			shownPhotos.clear();
			shownPhotos.addAll(allPhotos);
			photoAdapter.notifyDataSetChanged();
		} else {
			shownPhotos.clear();
			shownPhotos.addAll(fold.getPhotos());
			photoAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Labels the button with the complete string plus a count. For example, 2 picks with maxCount
	 * 8 append "(2/8)". The button is disabled at zero, so an empty result cannot be confirmed.
	 */
	void updateSelectedCount(int selectedCount) {
		String text = getResources().getString(R.string.complete);
		text += "(" + selectedCount + "/" + maxCount + ")";
		confirmButton.setText(text);
		if (selectedCount > 0) confirmButton.setEnabled(true);
		else confirmButton.setEnabled(false);
	}

	/**
	 * The background step touches only the task's own lists. The activity's lists change only in
	 * onPreExecute and onPhotosLoaded, which both run on the main thread.
	 */
	private static class LoadPhotoTask extends AsyncTask<Void, Void, Void> {
		final ChoosePhotoAct activity;
		// Filled in the background and handed to the activity's lists on the main thread.
		final List<String> photos = new ArrayList<String>();
		final List<StorePhoto> found = new ArrayList<StorePhoto>();
		LoadPhotoTask(ChoosePhotoAct act) { activity = act; }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing before the query keeps a repeated load from duplicating entries.
			activity.allPhotos.clear();
			activity.folders.clear();
			activity.showLoadingDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Cursor c =null;
			try {
				String[] projection = { 
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID };
				
				c = MediaStore.Images.Media.query(activity.getContentResolver(), 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					// The map is keyed by bucket id, so two folders with the same display name
					// stay apart. Insertion order combined with the date sort puts the folder
					// holding the newest image first.
					Map<String, StorePhoto> storePhotos = new LinkedHashMap<String, StorePhoto>();
					while (!c.isAfterLast()) {
						String folderName = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						String imagePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						String bucketId = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
						// The cursor advances right after the row is read; the loop ends once
						// isAfterLast is true.
						c.moveToNext();
						photos.add(imagePath);
						if (storePhotos.containsKey(bucketId))
							storePhotos.get(bucketId).getPhotos().add(imagePath);
						else {
							StorePhoto sp = new StorePhoto();
							sp.setName(folderName);
							sp.getPhotos().add(imagePath);
							storePhotos.put(bucketId, sp);
						}
					}
					for (Map.Entry<String, StorePhoto> entry : storePhotos.entrySet())
						found.add(entry.getValue());
					StorePhoto allPhotoFolder = new StorePhoto();
					allPhotoFolder.setName(activity.getResources().getString(R.string.all_photos));
					allPhotoFolder.setPhotos(activity.allPhotos);
					// Inserted at index 0 so the popup lists it first, matching the position == 0
					// check in showFolder, which serves that case from allPhotos directly.
					found.add(0, allPhotoFolder);
				}
			} catch (Exception e) {
				LogUtil.logError(e);
			} finally {
				if (c != null) c.close();
			}
			return null;
		}

		/**
		 * Runs from onPostExecute on the main thread; the loaded rows reach the activity's lists and
		 * the adapter only here, after loading is complete.
		 */
		protected void onPhotosLoaded(Void result) {
			super.onPostExecute(result);
			activity.allPhotos.addAll(photos);
			activity.folders.addAll(found);
			// shownPhotos starts as the full list, the same view as folder position 0.
			activity.shownPhotos.addAll(photos);
			activity.dismissLoadingDialog();
			activity.photoAdapter.notifyDataSetChanged();
			activity.progressBar.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			this.onPhotosLoaded(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_tp_photo_act);
		progressBar = (ProgressBar) findViewById(R.id.choose_tp_photo_progress);
		confirmButton = (Button) findViewById(R.id.navi_right_button);
		folderAnchor = findViewById(R.id.choose_tp_media_folder);
		folderNameText = (TextView) findViewById(R.id.cur_media_folder);

		this.maxCount = this.getIntent().getIntExtra("pageSize", this.maxCount); 
		updateSelectedCount(0);
		photoGrid = (GridView) findViewById(R.id.media_gridview);
		photoAdapter = new GridPhotoAdapter(this, shownPhotos);
		photoGrid.setAdapter(photoAdapter);
		// Pauses image loading while the grid scrolls or flings.
		photoGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View itemView,
					int position, long arg3) {
				String imagePath = (String) view.getAdapter().getItem(position);
				// The tapped cell's holder is updated directly, so the change shows without a full
				// adapter refresh. bindPhoto applies the same rules when cells are recycled.
				GridPhotoHolder holder = (GridPhotoHolder) itemView.getTag();
				if (selectedPhotos.contains(imagePath)) {
					selectedPhotos.remove(imagePath);
					holder.selectedMask.setVisibility(View.INVISIBLE);
					holder.checkMark.setVisibility(View.VISIBLE);
					holder.checkMark.setSelected(false);
				} else {
					// The limit guards only adding. Deselecting is always allowed.
					if (selectedPhotos.size() >= maxCount) {
						AppUtils.showToast(getApplicationContext(), R.string.reach_max_photo_selection);
						return;
					}
					selectedPhotos.add(imagePath);
					holder.selectedMask.setVisibility(View.VISIBLE);
					holder.checkMark.setVisibility(View.VISIBLE);
					holder.checkMark.setSelected(true);
				}
				int selectedCount = selectedPhotos.size();
				updateSelectedCount(selectedCount);
			}
		});
		new LoadPhotoTask(this).execute();
	}

	private static class GridPhotoHolder {
		public ImageView photoView;
		public View selectedMask;
		public View checkMark;
	}

	private static class GridPhotoAdapter extends BaseAdapter {
		final ChoosePhotoAct activity;

		private List<String> photos;
		private int imageSize;

		public GridPhotoAdapter(ChoosePhotoAct ctx, List photos) {
			this.activity = ctx;
			this.photos = photos;
			int widthPixels = ctx.getResources().getDisplayMetrics().widthPixels;
			// Each cell's image is decoded at a third of the screen width; a 1080 px wide screen
			// gives 360x360.
			this.imageSize = widthPixels / 3;
		}

		private void bindPhoto(String photoPath, GridPhotoHolder holder) {
			AsyncImage.displayFileFadeResized(activity.getApplicationContext(),
					new File(photoPath), holder.photoView, imageSize,
					imageSize);
			// Recycled views carry the previous cell's state, so both branches set all three
			// views.
			if (activity.selectedPhotos.contains(photoPath)) {
				holder.selectedMask.setVisibility(View.VISIBLE);
				holder.checkMark.setVisibility(View.VISIBLE);
				holder.checkMark.setSelected(true);
			} else {
				holder.selectedMask.setVisibility(View.INVISIBLE);
				holder.checkMark.setVisibility(View.VISIBLE);
				holder.checkMark.setSelected(false);
			}
		}

		public int getCount() {
			return photos != null ? photos.size() : 0;
		}

		public Object getItem(int position) {
			// Reads from shownPhotos, the same list passed in as photos, so getCount and getItem
			// stay in step.
			return activity.shownPhotos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			GridPhotoHolder holder;
			// Child views are inflated and cached in a holder only for new rows. Recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new GridPhotoHolder();
				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView = inflater.inflate(R.layout.media_photo_gv_item,
						viewGroup, false);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.photo_img);
				holder.selectedMask = convertView
						.findViewById(R.id.media_photo_selected_mask);
				holder.checkMark = convertView
						.findViewById(R.id.media_photo_check);
				convertView.setTag(holder);
			} else
				holder = (GridPhotoHolder) convertView.getTag();
			String photoPath = (String) getItem(position);
			bindPhoto(photoPath, holder);
			return convertView;
		}
	}
}
