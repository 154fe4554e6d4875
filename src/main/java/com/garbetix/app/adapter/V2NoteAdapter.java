/*
 * Binds each TravelNote to an item_travel_note row through rowView and bindRow, then sets the
 * author's avatar. A tap on the avatar reports the note's user to the HeadClickListener.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.R;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

/**
 * Travel note rows: cover, name, intro and the author's avatar, which reports the author.
 */
public class V2NoteAdapter extends ItemListAdapter<TravelNote> {

	private HeadClickListener headClickListener;

	public V2NoteAdapter(Context context, List<TravelNote> notes, HeadClickListener headClickListener) {
		super(context, notes);
		this.headClickListener = headClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rowView(convertView, parent, R.layout.item_travel_note);
		TravelNote note = items.get(position);
		bindRow(row, note.getImg(), note.getName(), note.getIntro());
		final User user = note.getUser();
		ImageView head = (ImageView) row.findViewById(R.id.iv_head);
		// Both branches reset the click listener, so a reused row for a note without a user cannot
		// report the previous note's author.
		if (user != null) {
			AsyncImage.displayUrl(context, user.getSmall_img(), head);
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headClickListener != null) {
						headClickListener.onHeadClick(user);
					}
				}
			});
		} else {
			AsyncImage.displayUrl(context, null, head);
			head.setOnClickListener(null);
		}
		return row;
	}
}
