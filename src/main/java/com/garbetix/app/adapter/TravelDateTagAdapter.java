/*
 * Backs a grid of six activity tags, each shown as a SquareImageView of its icon plus a selected
 * state. Tags are built once in the constructor from string and drawable resources. Callers flip a
 * tag with toggleSelection, and getView marks a cell selected when the tag's name is in
 * selectedNames; since toggleSelection only changes that list, the grid shows the change on the
 * next getView.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.R;
import com.garbetix.app.model.UserTag;
import com.garbetix.app.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class TravelDateTagAdapter extends BaseAdapter {

	private Context context;

	private List<UserTag> tags = new ArrayList<UserTag>();
	/**
	 * Selection is kept by name, not by position or object, so two tags with the same name would
	 * select together; toggleSelection keeps each name at most once.
	 */
	private List<String> selectedNames = new ArrayList<String>();

	public TravelDateTagAdapter(Context context) {
		this.context = context;
		addTags();
	}

	private void addTags() {
		addTag(R.string.travel_date_tag_beach, R.drawable.ic_avatar_beach);
		addTag(R.string.travel_date_tag_ski, R.drawable.ic_avatar_ski);
		addTag(R.string.travel_date_tag_bike, R.drawable.ic_avatar_bike);
		addTag(R.string.travel_date_tag_cafe, R.drawable.ic_avatar_cafe);
		addTag(R.string.travel_date_tag_kata, R.drawable.ic_avatar_kata);
		addTag(R.string.travel_date_tag_park, R.drawable.ic_avatar_park);
	}

	private void addTag(int stringResId, int resId) {
		// Resolved through context, which the constructor sets before calling addTags.
		String name = context.getResources().getString(stringResId);
		UserTag tag = new UserTag(name, resId);
		tags.add(tag);
	}

	public UserTag getTag(int pos) {
		return tags.get(pos);
	}

	/**
	 * Flips membership: toggling the beach tag twice adds its name, then removes it.
	 */
	public void toggleSelection(UserTag tag) {
		String name = tag.name;
		if (selectedNames.contains(name)) {
			selectedNames.remove(name);
		} else {
			selectedNames.add(name);
		}
	}

	@Override
	public int getCount() {
		return tags != null ? tags.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTag(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareImageView v = null;
		// A recycled convertView is reused as is; it must be a SquareImageView, which is the only
		// view this adapter creates.
		if (convertView == null) {
			v = new SquareImageView(context);
			convertView = v;
		} else {
			v = (SquareImageView) convertView;
		}

		UserTag tag = getTag(position);
		v.setImageResource(tag.resId);

		// Set in both cases, since a reused view may still show the previous tag's state.
		if (selectedNames.contains(tag.name)) {
			v.setSelected(true);
		} else {
			v.setSelected(false);
		}

		return convertView;
	}

}
