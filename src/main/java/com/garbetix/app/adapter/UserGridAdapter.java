/*
 * Shows users in a grid, each cell an item_head view with a round avatar loaded from the user's
 * small image URL at imageSize by imageSize, and the username below it. Cells are reused: a new
 * view gets a holder stored as its tag, and a recycled view hands that holder back.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

public class UserGridAdapter extends BaseAdapter {

	private List<User> users;
	private Context context;

	private int imageSize;

	@Override
	public int getCount() {
		// Returns 0 when users is null, so the grid then shows no cells.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserGridAdapter$ItemHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_head, parent, false);
			holder = new UserGridAdapter$ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UserGridAdapter$ItemHolder) convertView.getTag();
		}

		// Only reached for positions below getCount, which is 0 when users is null.
		User user = (User) getItem(position);

		AsyncImage.displayUrlCircleResized(context, user.getSmall_img(), holder.iv_head, imageSize, imageSize);
		holder.tv_name.setText(user.getUsername());

		return convertView;
	}
}
