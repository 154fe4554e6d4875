/*
 * Forwards the users and avatar-tap listener to UserListAdapter, then passes the selectable flag
 * straight to its setSelectable.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;

import java.util.List;

/**
 * The locals of a region, listed as UserListAdapter lists users; selectable shows each row's
 * action button.
 */
public class PeopleListAdapter extends UserListAdapter {

	public PeopleListAdapter(Context context, List<User> users, HeadClickListener headClickListener, boolean selectable) {
		super(context, users, headClickListener);
		setSelectable(selectable);
	}
}
