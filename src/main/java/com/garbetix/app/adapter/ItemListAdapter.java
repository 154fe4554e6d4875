/*
 * Keeps the caller's context and list reference, which subclasses read directly in their own
 * getView. getCount treats a null list as empty.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.util.AsyncImage;

import java.util.List;

/**
 * Base of the plain list adapters over a shared list: the item at a position is the list entry.
 * rowView inflates a row (or reuses it) and bindRow fills its image and two texts when the row
 * has them.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;

	protected ItemListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * This replaces the reference, not the contents, and redraws; from then on the adapter follows
	 * the new list.
	 */
	public void setList(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// An id is just the position, so it belongs to the row slot, not to the entry in it.
		return position;
	}

	protected View rowView(View convertView, ViewGroup parent, int layout) {
		// A recycled row comes back unchanged, so the caller must bind every field again.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}

	/**
	 * Sets the row's iv_photo, tv_name and tv_content, skipping those the row lacks.
	 */
	protected void bindRow(View row, String imageUrl, CharSequence name, CharSequence content) {
		// Views are looked up on every call, because these rows keep no holder.
		ImageView photo = (ImageView) row.findViewById(com.garbetix.app.R.id.iv_photo);
		TextView nameView = (TextView) row.findViewById(com.garbetix.app.R.id.tv_name);
		TextView contentView = (TextView) row.findViewById(com.garbetix.app.R.id.tv_content);
		if (photo != null) {
			AsyncImage.displayUrl(context, imageUrl, photo);
		}
		if (nameView != null) {
			nameView.setText(name);
		}
		if (contentView != null) {
			contentView.setText(content);
		}
	}
}
