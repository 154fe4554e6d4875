/*
 * Shows each tag string as a row with a clickable name and a grid of posts fetched through
 * TagPhotoLoader for that tag and the current city. getView rebinds a possibly recycled row in
 * three steps: it records the row's tag in the holder, empties the grid, then starts a load. The
 * load's callback compares the tag it loaded against the holder before filling the grid. Name taps
 * and grid item taps go to the ItemListener.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.task.TagPhotoLoader;
import com.garbetix.app.task.TagPhotoLoader$CallBack;

import java.util.List;

/**
 * One row per tag: the tag's name over a grid of the latest posts with that tag in the city set
 * by setCity. Each row loads its posts when shown; a result for a tag the row no longer shows is
 * dropped.
 */
public class TagListPhotoAdapter extends ItemListAdapter<String> {

	public interface ItemListener {
		void onPhotoClick(NotePhoto notePhoto);

		void onTagClick(String tagName);
	}

	static class TagHolder {
		TextView nameView;
		GridView gridView;
		/**
		 * The tag the row was last bound to; load callbacks compare against it to detect that the
		 * row was reused.
		 */
		String tag;
	}

	private ItemListener listener;
	/**
	 * Passed to every load; null until setCity is called, and rows already bound keep the city
	 * they loaded with.
	 */
	private String city;

	public TagListPhotoAdapter(Context context, List<String> tags, ItemListener listener) {
		super(context, tags);
		this.listener = listener;
	}

	/**
	 * Takes effect only for rows bound after the call, because the list is not refreshed here.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TagHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_list_photo, parent, false);
			holder = new TagHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.gridView = (GridView) convertView.findViewById(R.id.grid_view);
			convertView.setTag(holder);
		} else {
			holder = (TagHolder) convertView.getTag();
		}
		final String tag = items.get(position);
		holder.tag = tag;
		holder.nameView.setText(tag);
		holder.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTagClick(tag);
				}
			}
		});
		// Clearing first stops a reused row from showing the previous tag's posts while the new
		// load runs.
		holder.gridView.setAdapter(null);
		TagPhotoLoader.getInstance().loadPhotos(context, tag, city, new TagPhotoLoader$CallBack() {
			@Override
			public void onSuccess(String loadedTag, List<NotePhoto> notes) {
				// Example: a row bound to "beach" and then reused for "food" now holds "food", so
				// a late "beach" result is ignored.
				if (loadedTag.equals(holder.tag)) {
					holder.gridView.setAdapter(new NotePhotoGridAdapter(context, notes));
				}
			}

			@Override
			public void onFailure(String loadedTag) {
			}
		});
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The grid's adapter is the NotePhotoGridAdapter set on success, so its items
					// are NotePhoto.
					listener.onPhotoClick((NotePhoto) parent.getAdapter().getItem(position));
				}
			}
		});
		return convertView;
	}
}
