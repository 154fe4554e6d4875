/*
 * Builds on UserListAdapter: each row is first bound by the superclass. When hasDistance is true,
 * the tv_content text is then overwritten with the user's formatted distance. setupUserTagView
 * forwards to the inherited static bindTags.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;

import java.util.List;

/**
 * The user list of the nearby and location screens: rows as UserListAdapter shows them, with the
 * user's distance in place of the signature when hasDistance is set.
 */
public class UserListAdapterV3 extends UserListAdapter {

	/**
	 * Kept here because getView needs a context for formatDistance.
	 */
	private Context context;
	private boolean hasDistance = false;

	public UserListAdapterV3(Context context, List<User> users, HeadClickListener headClickListener) {
		super(context, users, headClickListener);
		this.context = context;
	}

	/**
	 * Fills the profile's tag views as UserListAdapter.bindTags does.
	 */
	public static void setupUserTagView(Context context, String tags, TextView[] tagViews) {
		bindTags(context, tags, tagViews);
	}

	public void setHasDistance(boolean hasDistance) {
		// Affects only rows bound after the call, because the list is not redrawn here.
		this.hasDistance = hasDistance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Without the flag, tv_content keeps whatever the superclass bound there.
		if (hasDistance) {
			User user = (User) getItem(position);
			((TextView) view.findViewById(R.id.tv_content)).setText(AppUtils.formatDistance(context, user.getDistance()));
		}
		return view;
	}
}
