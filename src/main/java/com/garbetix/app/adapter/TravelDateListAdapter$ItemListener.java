/*
 * Callbacks from travel date rows. onPhotosClick gets a copy of the row's photos and the tapped
 * index, and onUserClick fires only when the row has a user.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.Photo;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;

import java.util.ArrayList;

/**
 * Taps in a travel date row: the row itself, its author, or one of its photos.
 */
public interface TravelDateListAdapter$ItemListener {
	void onDateClick(TravelDate date);

	void onUserClick(User user);

	void onPhotosClick(ArrayList<Photo> photos, int index);
}
