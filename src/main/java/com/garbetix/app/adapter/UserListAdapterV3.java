package com.garbetix.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;

import java.util.List;

/**
 * The user list of the nearby and location screens; it lists users as UserListAdapter does.
 */
public class UserListAdapterV3 extends UserListAdapter {

	public UserListAdapterV3(Context context, List<User> users, HeadClickListener headClickListener) {
		super(context, users, headClickListener);
	}

	/**
	 * Fills the profile's tag views as UserListAdapter.bindTags does.
	 */
	public static void setupUserTagView(Context context, String tags, TextView[] tagViews) {
		bindTags(context, tags, tagViews);
	}
}
