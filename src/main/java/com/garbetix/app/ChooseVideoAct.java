/*
 * Lets the user pick up to pageSize short videos from the device's media store and returns their
 * file paths to the caller. LoadVideoTask queries the store off the main thread, groups rows by
 * bucket into folders headed by an all-videos entry, and fills the activity lists that
 * GridVideoAdapter draws from. Taps on grid cells toggle paths in selectedPaths, which both the
 * click handler and bindVideo read, so recycled cells show the right state. The folder popup
 * changes which list displayedVideos mirrors, and the confirm button sends selectedPaths back as
 * the activity result.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.util.DisplayMetrics;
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
import com.garbetix.app.model.StoreVideo;
import com.garbetix.app.model.StoreVideoFolder;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.widget.MediaVideoPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChooseVideoAct extends BaseSessionAct {
	// views
	ProgressBar loadingProgress = null;
	private Button confirmButton;
	private View folderSelector = null;
	TextView folderNameText = null;
	
	// popups
	private MediaVideoPopup folderPopup = null;
	
	// data
	List<StoreVideo> allVideos = new ArrayList<StoreVideo>();
	/**
	 * The adapter reads this list; its contents are cleared and refilled in place, then the
	 * adapter is notified.
	 */
	List<StoreVideo> displayedVideos = new ArrayList<StoreVideo>();
	GridVideoAdapter gridAdapter = null;
	List<StoreVideoFolder> folders = new ArrayList<StoreVideoFolder>();
	/**
	 * Paths of the chosen videos in tap order, sent back as the "data" extra on confirm.
	 */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Maximum number of selections; it stays 1 unless the launching intent carries a "pageSize"
	 * extra, which start() does not add.
	 */
	int pageSize = 1;
	
	public static void start(Activity from, int requestCode) {
		Intent intent = new Intent(from, ChooseVideoAct.class);
		from.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * With two of three allowed videos picked, the label reads the save text followed by "(2/3)";
	 * the button is disabled at zero, so an empty result cannot be confirmed.
	 */
	void updateSelectedCount(int count) {
		String btnTxt = getResources().getString(R.string.save) + "(" + count + "/" + pageSize + ")";
		confirmButton.setText(btnTxt);
		if (count > 0) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}
	
	/**
	 * Flag 0 shows every loaded video, and any other flag shows the given folder's list; either
	 * way the contents are copied into displayedVideos, so the adapter keeps reading the same
	 * list.
	 */
	void updateDisplayedVideos(int flag, List<StoreVideo> videoList) {
		if (flag == 0) {
			displayedVideos.clear();
	        displayedVideos.addAll(allVideos);
	        gridAdapter.notifyDataSetChanged();
		} else {
			displayedVideos.clear();
			displayedVideos.addAll(videoList);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The popup is built once and reused, and its folder list is handed over only on that first
	 * call.
	 */
	void showFolderPopup(View anchor) {
		if (folderPopup == null) {
			folderPopup = new MediaVideoPopup(this);
			folderPopup.setListener(new MediaVideoPopup.Listener() {

				@Override
				public void onFolderSelected(int flag, StoreVideoFolder f) {
					folderNameText.setText(f.getName());
					updateDisplayedVideos(flag, f.getVideoList());
				}

				@Override
				public void onDismiss() {
					folderNameText.setSelected(true);
				}
				
			});
			folderPopup.setFolders(folders);
		}
		folderPopup.show(anchor);
	}

	// Event Handlers
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.close_btn:
			this.finish();
			break;
		// Returns RESULT_OK with the selected paths as a string list extra under "data".
		case R.id.confirm_btn:
			Intent data = new Intent();
			data.putExtra("data", selectedPaths);
			this.setResult(RESULT_OK, data);
			this.finish();
			break;
		case R.id.folder_selector:
			showFolderPopup(folderSelector);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_video);
		
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		
		folderSelector = findViewById(R.id.folder_selector);
		folderNameText = (TextView) findViewById(R.id.folder_name);
		
		pageSize = getIntent().getIntExtra("pageSize", pageSize);
		
		updateSelectedCount(0);
		
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridAdapter = new GridVideoAdapter(this);
		gridView.setAdapter(gridAdapter);
        // Pauses thumbnail loading while the grid scrolls or flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StoreVideo video = (StoreVideo) parent.getAdapter().getItem(position);
				// The holder comes from the tag set in getView, so the tapped cell is updated
				// directly without rebinding the grid.
				GridVideoHolder holder = (GridVideoHolder) view.getTag();
				String path = video.getPath();
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
					holder.selectedMask.setVisibility(View.INVISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setSelected(false);
				} else if (selectedPaths.size() < pageSize) {
					selectedPaths.add(path);
					holder.selectedMask.setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setSelected(true);
				} else {
					AppUtils.showToast(getApplicationContext(), R.string.reached_max_selection_size);
					return;
				}
				int size = selectedPaths.size();
				updateSelectedCount(size);
			}
		});
		
		// Loading starts only after gridAdapter exists, since onPostExecute notifies it.
		new LoadVideoTask(this).execute();
	}
	
	/**
	 * Caches one cell's child views and is stored as that cell's tag.
	 */
	static class GridVideoHolder {
		public ImageView thumbnail;
		public View selectedMask;
		public View checkBox;
		public TextView durationText;
	}
	
	/**
	 * Reads the activity's displayedVideos and selectedPaths directly rather than keeping its own
	 * copies.
	 */
	static class GridVideoAdapter extends BaseAdapter {
		final ChooseVideoAct activity;
		private int columnWidth;
		
		public GridVideoAdapter(ChooseVideoAct act) {
			activity = act;
			
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Each cell is a third of the screen width; 1080 px gives 360, which is used for both
			// thumbnail dimensions.
			columnWidth = dm.widthPixels / 3;
		}
		
		@Override
		public int getCount() {
			return activity.displayedVideos != null ? activity.displayedVideos.size() : 0;
		}
		
		public StoreVideo getVideo(int position) {
			return activity.displayedVideos.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getVideo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = convertView;
			GridVideoHolder holder = null;
			
			// Only a fresh cell is inflated and its children looked up; a recycled cell reuses its
			// holder.
			if (ret == null) {
				holder = new GridVideoHolder();
				ret = LayoutInflater.from(activity).inflate(R.layout.grid_view_item_video, parent, false);
				holder.thumbnail = (ImageView) ret.findViewById(R.id.thumbnail);
				holder.selectedMask = ret.findViewById(R.id.selected_mask);
				holder.checkBox = ret.findViewById(R.id.check_box);
				holder.durationText = (TextView) ret.findViewById(R.id.duration_text);
				ret.setTag(holder);
			} else {
				holder = (GridVideoHolder) ret.getTag();
			}
			
			bindVideo(getVideo(position), holder);
			
			return ret;
		}
		
		private void bindVideo(StoreVideo data, GridVideoHolder holder) {
			AsyncImage.displayFileFadeResized(activity.getApplicationContext(), 
					new File(data.getPath()), holder.thumbnail, columnWidth, columnWidth);
			// Duration is in milliseconds and shown as whole seconds after a fixed "00:"; 7500 ms
			// gives 7 and "00:07", and 25000 ms gives "00:25".
			int duration = (int) (data.getDuration() / 1000);
			String durationStr = String.valueOf(duration);
			durationStr = "00:" + (duration < 10 ? "0" + durationStr: durationStr);
			holder.durationText.setText(durationStr);
			
			// Both branches set every view because a recycled cell still carries the previous
			// video's mask and check state.
			if (activity.selectedPaths.contains(data.getPath())) { // selected
				holder.selectedMask.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setSelected(true);
			} else { // not selected
				holder.selectedMask.setVisibility(View.INVISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setSelected(false);
			}
		}
	}
	
	/**
	 * Fills allVideos, folders and displayedVideos from the media store; the rows are gathered
	 * in the background and reach the lists and the grid only after completion, on the main thread.
	 */
	static class LoadVideoTask extends AsyncTask<Void, Void, Void> {
		final ChooseVideoAct activity;
		/**
		 * Rows are gathered into these task-owned lists in the background and copied into the
		 * activity only in onPostExecute, on the main thread.
		 */
		final List<StoreVideo> videos = new ArrayList<StoreVideo>();
		final List<StoreVideoFolder> found = new ArrayList<StoreVideoFolder>();

		LoadVideoTask(ChooseVideoAct act) {
			activity = act;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			activity.allVideos.clear();
			activity.folders.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			final String[] projections = {
					Media.BUCKET_DISPLAY_NAME, Media.DATA,  Media.BUCKET_ID, 
					Media.DURATION, Media.DISPLAY_NAME, Media.TITLE
			};

			// only videos of at most 30 seconds
			String selection = Media.DURATION + " <= ?";
			// The duration column is in milliseconds, so this is 30000.
			String[] selectionArgs = { String.valueOf(30 * 1000) };
			String sortOrder = Media.DATE_MODIFIED + " desc";
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projections, selection, selectionArgs, sortOrder);
				if(cursor != null && cursor.getCount() > 0){
 
					cursor.moveToFirst();
					// LinkedHashMap keeps folders in first-seen order, so with the newest-first
					// sort the folder holding the most recently modified video comes first.
					Map<String, StoreVideoFolder> folderMap = new LinkedHashMap<String, StoreVideoFolder>();
					while(!cursor.isAfterLast()){
						String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME));
						String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
						String key = cursor.getString(cursor.getColumnIndexOrThrow(Media.BUCKET_ID));
						long duration = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DURATION));
						String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
						// The cursor advances right after the row is read, so the loop ends once
						// the last row's values have been taken.
						cursor.moveToNext();
 
						StoreVideo data = new StoreVideo(); 
						data.setName(title);
						data.setPath(path);
						data.setDuration(duration); 
						videos.add(data);
						
						// Rows are grouped by bucket id, and the display name of a bucket's first
						// row names its folder.
						if(folderMap.containsKey(key)){
							folderMap.get(key).getVideoList().add(data);
						} else{
							List<StoreVideo> photos = new ArrayList<StoreVideo>();
							photos.add(data);
							StoreVideoFolder folder = new StoreVideoFolder();
							folder.setVideoList(photos);
							folder.setName(bucketName);
							folderMap.put(key, folder);
						}
					}
					for(Map.Entry<String, StoreVideoFolder> entry : folderMap.entrySet()){
						found.add(entry.getValue());
					}
					
					// The all-videos entry shares activity.allVideos instead of a list of its own,
					// so its rows appear only once onPostExecute fills that list; it is placed at
					// index 0, ahead of the real folders.
					StoreVideoFolder f = new StoreVideoFolder();
					f.setName(activity.getResources().getString(R.string.all_videos));
					f.setVideoList(activity.allVideos);
					
					found.add(0, f);
				}
			}catch(Exception ex){
				// Any failure is logged and the task still completes, so the videos read before it
				// are still published.
				LogUtil.logException(ex);
			}finally{
				if(cursor != null)
					cursor.close();
			}
			return null;
		}

		/**
		 * With no matching videos, the lists stay empty and folders gets no all-videos entry; the
		 * spinner is hidden in every case.
		 */
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			activity.allVideos.addAll(videos);
			activity.folders.addAll(found);
			activity.displayedVideos.addAll(videos);
			activity.gridAdapter.notifyDataSetChanged();
			activity.loadingProgress.setVisibility(View.GONE);
		}
	}
}
