/*
 * Shows users as contact rows, each with avatar, name, an age label styled by sex, a signature and
 * an optional action button. Rows are reused through a holder kept in the view's tag. An avatar
 * click goes to headClickListener; an action button click goes to the listener set by setListener,
 * and the button is shown only after setSelectable(true). The static bindTags helper styles a row
 * of tag views from a semicolon list.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	
	private Context context;
	private List<User> users = null;
	/**
	 * Package-visible so the avatar click handler can read it; may be null.
	 */
	HeadClickListener headClickListener = null;
	
	/**
	 * When false, getView hides the action button.
	 */
	private boolean selectable = false;
	
	UserListAdapter$Listener listener = null;

	public UserListAdapter(Context contex, List<User> users, HeadClickListener headClickListener) {
		super();
		this.context = contex;
		this.users = users;
		this.headClickListener = headClickListener;
	}

	/**
	 * Shows one tag view per non-empty entry of the split list, in order, with a background from
	 * AppUtils.getButtonDrawable, and hides every other view with GONE. Example: a split of two
	 * entries over three views shows views 0 and 1 and hides view 2; entries past the view count
	 * are not shown.
	 */
	public static void bindTags(Context context, String tag, TextView[] tagViews) {
		List<String> tags = AppUtils.splitSemicolon(tag);
		if (tags == null || tags.isEmpty()) {
			for (int i = 0; i < tagViews.length; i++) {
				tagViews[i].setVisibility(View.GONE);
			}
		} else {
			for (int j = 0; j < tagViews.length; j++) {
				if (j < tags.size()) {
					String tagText = tags.get(j);
					// An empty entry hides its own view but keeps its index, so later entries stay
					// on their own views.
					if (TextUtils.isEmpty(tagText)) {
						tagViews[j].setVisibility(View.GONE);
					} else {
						tagViews[j].setVisibility(View.VISIBLE);
						int drawable = AppUtils.getButtonDrawable(context, tagText);
						tagViews[j].setBackgroundResource(drawable);
					}
				} else {
					tagViews[j].setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setListener(UserListAdapter$Listener listener) {
		this.listener = listener;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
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
		UserListAdapter$UserInfoItemHolder holder = null;
		if (null == convertView) {
			holder = new UserListAdapter$UserInfoItemHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
			holder.signatureView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_inner);
			convertView.setTag(holder);
		} else {
			holder = (UserListAdapter$UserInfoItemHolder) convertView.getTag();
		}
		
		final User user = (User) this.getItem(position);
		
		// Both branches set visibility because a recycled row may keep the other state; the
		// handler is made on each bind so it holds this row's user.
		if (selectable) {
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setOnClickListener(new UserListAdapter$1(this, user));
		} else {
			holder.actionButton.setVisibility(View.GONE);
		}
		
		String smallImg = user.getSmall_img();
		AsyncImage.displayUrl(context, smallImg, holder.avatar);
		// Set on every bind so a recycled row's avatar reports the user it now shows.
		holder.avatar.setOnClickListener(new UserListAdapter$2(this, user));
		
		holder.nameView.setText(user.getUsername());
		
		int sex = user.getSex();
        Drawable drawable = null;
        int background = 0;
        // Only sex 1 gets the male icon and label; any other value gets the female ones.
        if (sex == 1) {
            drawable = context.getResources().getDrawable(R.drawable.ic_male);
            background = R.drawable.label_male;
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_female);
            background = R.drawable.label_female;
        }
        // Puts the icon on the left of the age text, at the icon's own size.
        holder.ageView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        holder.ageView.setBackgroundResource(background);
        holder.ageView.setText(String.valueOf(user.getAge()));
		
		String signature = user.getSignature();
		// A null or empty signature shows the signature_empty string instead.
		if (!TextUtils.isEmpty(signature)) {
			holder.signatureView.setText(signature);
		} else {
			holder.signatureView.setText(R.string.signature_empty);
		}
	    
		return convertView;
	}
}
