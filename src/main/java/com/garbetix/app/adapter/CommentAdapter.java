/*
 * Binds each comment into a hall_comment_item row through HallCommentAdapter's holder: avatar,
 * name, floor label, relative time, and text with clickable mentions. Taps on the avatar, the
 * reply button and a mention go to the optional ItemListener. The floor label uses whatever page
 * setPage last supplied.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Comment;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.widget.NameSpan;
import com.garbetix.app.model.User;

import java.util.List;

/**
 * Comments of a post or travel date, one page at a time; the floor number ("L12") keeps counting
 * across the pages set through setPage. Every comment can be replied to.
 */
public class CommentAdapter extends ItemListAdapter<Comment> {

	public interface ItemListener {
		void onReplyClick(Comment comment);

		void onUserClick(User user);

		/** A tapped "@name" in a comment; the text includes the "@". */
		void onMentionClick(CharSequence name);
	}

	private ItemListener listener;
	/**
	 * With these defaults the floors start at L1 when setPage is never called.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	public CommentAdapter(Context context, List<Comment> comments, ItemListener listener) {
		super(context, comments);
		this.listener = listener;
	}

	public void setPage(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HallCommentAdapter.HallCommentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hall_comment_item, parent, false);
			holder = new HallCommentAdapter.HallCommentHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btn_reply = convertView.findViewById(R.id.btn_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (HallCommentAdapter.HallCommentHolder) convertView.getTag();
		}

		final Comment item = (Comment) getItem(position);
		final User user = item.getUser();
		AsyncImage.displayUrl(context, user.getSmall_img(), holder.iv_head);
		holder.tv_name.setText(user.getUsername());
		// Floor = pageSize * pageIndex + position + 1. For example, pageIndex 2, pageSize 10 and
		// position 1 give L22.
		holder.tv_level.setText("L" + (pageSize * pageIndex + position + 1));
		// The time is scaled by 1000 before dateFromNow. The L suffix makes the product long, so
		// large values do not overflow int.
		holder.tv_time.setText(DateUtil.dateFromNow(context, item.getCreate_time() * 1000L));

		// A null text becomes empty, which also skips the mention pass below.
		String text = item.getText() == null ? "" : item.getText();
		SpannableString span = new SpannableString(text);
		List<String> atList = item.getAt();
		if (atList != null && !TextUtils.isEmpty(text)) {
			for (String name : atList) {
				// Each name from getAt gets its "@" here, so "abc" is searched as "@abc" and the
				// span covers the "@" too.
				name = "@" + name;
				int start = text.indexOf(name);
				// Only the first occurrence of each @name is made clickable.
				if (start >= 0) {
					// The span's click goes through listener, which may be null and is checked
					// first.
					span.setSpan(new NameSpan(name, new NameSpan.NameClickListener() {
						@Override
						public void onNameClick(CharSequence name) {
							if (listener != null) {
								listener.onMentionClick(name);
							}
						}
					}), start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		holder.tv_content.setText(span);

		// Rows are recycled, so the listeners are set again on every bind. Each closure captures
		// this row's user and comment.
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onUserClick(user);
				}
			}
		});
		holder.btn_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onReplyClick(item);
				}
			}
		});
		return convertView;
	}
}
