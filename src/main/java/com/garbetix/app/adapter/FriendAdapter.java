/*
 * Shows friends from the caller's list, with a check mark taken from a set the caller owns.
 * toggleSelection flips membership in that set and redraws this adapter. Other adapters holding
 * the same set show the change only when they are redrawn themselves.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;

import java.util.List;
import java.util.Set;

/**
 * Friends with a check mark; the selection set is shared, so several lists over the same friends
 * (the full list and the search results) show and change one selection.
 */
public class FriendAdapter extends ItemListAdapter<User> {

	private Set<User> selected;

	public FriendAdapter(Context context, List<User> friends, Set<User> selected) {
		super(context, friends);
		this.selected = selected;
	}

	/**
	 * Set.remove returns false when the user was absent, so one call either unchecks or checks;
	 * toggling the same row twice leaves the set as it was.
	 */
	public void toggleSelection(int position) {
		User user = items.get(position);
		if (!selected.remove(user)) {
			selected.add(user);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_friend, parent, false);
			holder = new FriendItemHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ic_check = (TextView) convertView.findViewById(R.id.ic_check);
			convertView.setTag(holder);
		} else {
			holder = (FriendItemHolder) convertView.getTag();
		}
		User user = items.get(position);
		AsyncImage.displayUrl(context, user.getSmall_img(), holder.iv_head);
		holder.tv_name.setText(user.getUsername());
		// The mark is recomputed on every bind, so a recycled row never keeps another friend's
		// state.
		holder.ic_check.setSelected(selected.contains(user));
		return convertView;
	}
}
