/*
 * A subclass that passes users and the avatar-tap listener to UserListAdapter unchanged and adds
 * no behaviour of its own.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;

import java.util.List;

/**
 * Users near a place, listed as UserListAdapter lists users.
 */
public class NearByUserAdapter extends UserListAdapter {

	public NearByUserAdapter(Context context, List<User> users, HeadClickListener headClickListener) {
		super(context, users, headClickListener);
	}
}
