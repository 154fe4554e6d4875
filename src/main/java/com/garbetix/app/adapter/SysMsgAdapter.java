/*
 * Inflates item_sys_msg only when no row is offered, then looks up its five views on every bind.
 * When a message has a sender, the avatar and the name each get a handler. These forward the
 * sender to the listener if one is set.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;

import java.util.List;

/**
 * System messages: sender avatar and name, the message text, its time, and a marker while unread.
 * Messages without a sender show no avatar or name.
 */
public class SysMsgAdapter extends ItemListAdapter<SysMsg> {

	private SysMsgAdapter$Listener listener;

	public SysMsgAdapter(Context context, List<SysMsg> msgs, SysMsgAdapter$Listener listener) {
		super(context, msgs);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sys_msg, parent, false);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_head);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
		TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		View marker = convertView.findViewById(R.id.iv_marker);

		SysMsg msg = items.get(position);
		final User user = msg.getUser();
		if (user != null) {
			AsyncImage.displayUrl(context, user.getSmall_img(), avatar);
			nameView.setText(user.getUsername());
			// The handlers capture this row's sender, so they are replaced on every bind.
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAvatarClick(user);
					}
				}
			});
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNameClick(user);
					}
				}
			});
		} else {
			// Clearing the image, text and handlers stops a recycled row from showing or reporting
			// the previous message's sender.
			avatar.setImageDrawable(null);
			avatar.setOnClickListener(null);
			nameView.setText(null);
			nameView.setOnClickListener(null);
		}
		contentView.setText(msg.getContent());
		timeView.setText(DateUtil.dateFromNow(context, msg.getTime()));
		// Any positive unread count shows the marker: 0 hides it, 2 shows it.
		marker.setVisibility(msg.getUnRead() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
