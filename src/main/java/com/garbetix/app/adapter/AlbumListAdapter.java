/*
 * Fills each album row with the album's name and a photo cover of up to four cells. Recycled row
 * views are reused, and each one keeps a holder in its tag.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Album;
import com.garbetix.app.widget.FourGridImage;

import java.util.List;

/**
 * Albums of a user or a sight by name; the item is the Album.
 */
public class AlbumListAdapter extends ItemListAdapter<Album> {

	public AlbumListAdapter(Context context, List<Album> albums) {
		super(context, albums);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumListItemHolder holder;
		// A new row is inflated and its two views are looked up once. A recycled row gets them
		// back from its tag, so setTag must run before any reuse.
		if (convertView == null) {
			convertView = rowView(null, parent, R.layout.item_album);
			holder = new AlbumListItemHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.fourGrid = (FourGridImage) convertView.findViewById(R.id.four_grid);
			convertView.setTag(holder);
		} else {
			holder = (AlbumListItemHolder) convertView.getTag();
		}
		holder.tv_name.setText(items.get(position).getName());
		holder.fourGrid.bindData(items.get(position).getPhotos());
		return convertView;
	}
}
