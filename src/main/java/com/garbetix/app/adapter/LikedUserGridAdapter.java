/*
 * getItem returns null for the extra last cell. getView turns that null into the more icon and
 * into a click that passes the current noteId. Real users get a round avatar and their name, and a
 * click that passes the user.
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

/**
 * Avatars of the users who liked a post, followed by a "more" cell while there are any; the
 * adapter is reused for the next post through setUsers and setNoteId.
 */
public class LikedUserGridAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	private LikedUserGridAdapter$Listener listener;
	private int noteId;

	public LikedUserGridAdapter(Context context, List<User> users, LikedUserGridAdapter$Listener listener, int noteId) {
		this.context = context;
		this.users = users;
		this.listener = listener;
		this.noteId = noteId;
	}

	public void setUsers(List<User> users) {
		// This only swaps the reference; nothing here notifies, so the grid shows the new users at
		// its next redraw.
		this.users = users;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no cells at all, not a lone more cell; 3 users give 4 cells,
		// and position 3 is the more cell.
		return users == null || users.isEmpty() ? 0 : users.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < users.size() ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserGridAdapter$ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_head, parent, false);
			holder = new UserGridAdapter$ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UserGridAdapter$ItemHolder) convertView.getTag();
		}
		final User user = (User) getItem(position);
		if (user != null) {
			AsyncImage.displayUrlRoundedCircle(context, user.getSmall_img(), holder.iv_head);
			holder.tv_name.setText(user.getUsername());
		} else {
			holder.iv_head.setImageResource(R.drawable.ic_liked_more);
			// Clearing the name keeps a recycled user cell from showing its old name under the
			// icon.
			holder.tv_name.setText(null);
		}
		// The listener is replaced on every bind so a recycled cell never reports another user.
		// noteId is read at tap time, so a later setNoteId applies to it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				if (user != null) {
					listener.onHeadClick(user);
				} else {
					listener.onLikedUsersClick(noteId);
				}
			}
		});
		return convertView;
	}
}
