package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbetix.app.R;

import java.util.List;

/**
 * Tag names as text cells of a grid; the item is the tag string.
 */
public class TagTextAdapter extends BaseAdapter {

	private Context context;
	private List<String> tags;

	public TagTextAdapter(Context context, List<String> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags != null ? tags.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_text, parent, false);
		}
		view.setText(tags.get(position));
		return view;
	}
}
