/*
 * Binds each TravelNote to a cell from item_travel_note_grid through rowView and bindRow. It
 * passes the note's small image and name, and null for the third text.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;
import com.garbetix.app.model.TravelNote;

import java.util.List;

/**
 * Travel note cells: cover picture and name; the item is the TravelNote.
 */
public class TravelNoteGridAdapter extends ItemListAdapter<TravelNote> {

	public TravelNoteGridAdapter(Context context, List<TravelNote> notes) {
		super(context, notes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = rowView(convertView, parent, R.layout.item_travel_note_grid);
		TravelNote note = items.get(position);
		bindRow(cell, note.getSmall_img(), note.getName(), null);
		return cell;
	}
}
