/*
 * Shows a drop-down list of StoreVideoFolder entries under an anchor view. Each row shows the
 * first video's file as a thumbnail, the folder name, a video count, and a check mark on the
 * selected row. setFolders copies the folders into the list the adapter reads. A row click updates
 * the selection, reports it through Listener only if it changed, and then dismisses the popup. The
 * listener also receives the popup's dismiss.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.StoreVideo;
import com.garbetix.app.model.StoreVideoFolder;
import com.garbetix.app.util.AsyncImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频列表
 */
public class MediaVideoPopup implements AdapterView.OnItemClickListener {
	private PopupWindow popupWindow = null;
	private ListView listView = null;
	private ListDirAdapter adapter = null;
	/**
	 * Owned copy read by the adapter; setFolders replaces its contents.
	 */
	List<StoreVideoFolder> folders = new ArrayList<StoreVideoFolder>();
	/**
	 * Starts at 0, so the first folder is checked before any click. setFolders does not reset it.
	 */
	int selectedIndex = 0;
	private Listener listener = null;

	public MediaVideoPopup(Context context) {
		View view = LayoutInflater.from(context).inflate(
				2130903182, null);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new ListDirAdapter(this, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable((Resources) null,
				(Bitmap) null));
		popupWindow.update();
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
		// The listener doubles as the popup's dismiss listener.
		popupWindow.setOnDismissListener(listener);
	}

	public void setFolders(List<StoreVideoFolder> folders) {
		// A null list leaves the popup empty.
		this.folders.clear();
		if (folders != null) {
			this.folders.addAll(folders);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click on the selected row skips the callback but still closes the popup. The selection
		// callback runs before the dismiss callback.
		if (selectedIndex != position) {
			selectedIndex = position;
			if (listener != null) {
				StoreVideoFolder folder = (StoreVideoFolder) parent.getAdapter().getItem(position);
				listener.onFolderSelected(position, folder);
			}
		}
		popupWindow.dismiss();
	}

	static class ListDirHolder {
		public ImageView thumbnail;
		public TextView name;
		public TextView count;
		public ImageView checkMark;
	}

	static class ListDirAdapter extends BaseAdapter {
		final MediaVideoPopup popup;
		private Context context;

		public ListDirAdapter(MediaVideoPopup popup, Context context) {
			super();
			this.popup = popup;
			this.context = context;
		}

		/**
		 * Shared by getItem and getView so both read the same folder list.
		 */
		public StoreVideoFolder getFolder(int position) {
			return popup.folders.get(position);
		}

		@Override
		public int getCount() {
			return popup.folders.size();
		}

		@Override
		public Object getItem(int position) {
			return getFolder(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListDirHolder holder = null;
			// Reuses a recycled row when one is given; otherwise it inflates a new one and stores
			// a holder in its tag.
			if (convertView == null) {
				holder = new ListDirHolder();
				convertView = LayoutInflater.from(context).inflate(
						2130903085, parent, false);

				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.checkMark = (ImageView) convertView
						.findViewById(R.id.checkmark);

				convertView.setTag(holder);
			} else {
				holder = (ListDirHolder) convertView.getTag();
			}
			StoreVideoFolder folder = getFolder(position);
			final Resources res = context.getResources();
			List<StoreVideo> videoList = folder.getVideoList();
			String imgPath = "";
			String tvName = "";
			String tvCount = "";
			// Name, count and thumbnail path are filled only when the folder has videos; an empty
			// folder shows a blank name and count.
			if (videoList != null && !videoList.isEmpty()) {
				imgPath = videoList.get(0).getPath();
				tvName = folder.getName();
				tvCount = res.getString(R.string.video_count_params, videoList.size());
			}
			AsyncImage.displayFileExactResized(context, new File(imgPath),
					holder.thumbnail, 100, 100);
			holder.name.setText(tvName);
			holder.count.setText(tvCount);
			if (popup.selectedIndex == position) {
				holder.checkMark.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the check mark's space, so every row has the same layout.
				holder.checkMark.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	public interface Listener extends PopupWindow.OnDismissListener {
		/**
		 * Called with the row position and its folder, only when the selection changes.
		 */
		void onFolderSelected(int index, StoreVideoFolder folder);
	}
}
