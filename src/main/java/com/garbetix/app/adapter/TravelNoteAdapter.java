/*
 * Lists the SubNote entries of one TravelNote for a sticky-header list, with one header per local
 * calendar day. A null note or null entry list becomes an empty list. getView binds each entry and
 * installs one click listener on the row and on five child views, routing by view id. setEdit
 * toggles the delete buttons and redraws, and refreshData swaps in another note's entries through
 * setList.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The entries of one travel note in order: time, first photo, text, place, like and comment
 * counts; in edit mode each entry shows a delete button. Entries are grouped under a header per
 * day.
 */
public class TravelNoteAdapter extends ItemListAdapter<SubNote> implements StickyListHeadersAdapter {

	public interface TravelNoteItemListener {
		void onPhotoClick(SubNote item);

		void onLikeClick(SubNote item);

		void onCommentClick(SubNote item);

		void onTrashClick(SubNote item);

		void onItemClick(SubNote item);

		void onAddressClick(SubNote item);
	}

	private TravelNoteItemListener listener;
	/**
	 * Read in getView to show or hide the delete button; setEdit changes it and redraws.
	 */
	private boolean editing = false;

	public TravelNoteAdapter(Context context, TravelNote note, TravelNoteItemListener listener) {
		super(context, notesOf(note));
		this.listener = listener;
	}

	/**
	 * Shared by the constructor and refreshData so neither passes a null list on.
	 */
	private static List<SubNote> notesOf(TravelNote note) {
		return note != null && note.getNotes() != null ? note.getNotes() : new ArrayList<SubNote>();
	}

	public void setEdit(boolean editing) {
		this.editing = editing;
		notifyDataSetChanged();
	}

	public void refreshData(TravelNote note) {
		setList(notesOf(note));
	}

	/**
	 * Entries of the same day (by their creation time in seconds) share a header.
	 */
	@Override
	public long getHeaderId(int position) {
		// create_time is in seconds; the long literal 1000L makes the product a long.
		long millis = items.get(position).getCreate_time() * 1000L;
		// Adding the default zone's offset before dividing by a day's milliseconds counts local
		// days, not UTC days. Example: at +8 h, 1700000000 s gives 1700000000000 ms; adding
		// 28800000 gives 1700028800000, which divided by 86400000 is 19676.
		return (millis + TimeZone.getDefault().getOffset(millis)) / (24 * 3600 * 1000L);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) rowView(convertView, parent, android.R.layout.simple_list_item_1);
		// Formatted in the default time zone, so the date matches the day getHeaderId computed.
		view.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date(items.get(position).getCreate_time() * 1000L)));
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rowView(convertView, parent, R.layout.item_travel_sub_note);
		final SubNote note = items.get(position);
		List<Photo> photos = note.getPhotos();
		ImageView photoView = (ImageView) row.findViewById(R.id.iv_photo);
		// The photo view is hidden when the entry has no photos, and bindRow is then passed null
		// for the image.
		photoView.setVisibility(photos == null || photos.isEmpty() ? View.GONE : View.VISIBLE);
		bindRow(row, photos == null || photos.isEmpty() ? null : photos.get(0).getImg(), null, note.getText());
		((TextView) row.findViewById(R.id.tv_time)).setText(DateUtil.dateFromNow(context, note.getCreate_time() * 1000L));
		((TextView) row.findViewById(R.id.tv_address)).setText(note.getAddress());
		TextView likeView = (TextView) row.findViewById(R.id.tv_like);
		likeView.setText(String.valueOf(note.getLikes()));
		// Set on every bind so a reused row does not keep another entry's selected state.
		likeView.setSelected(note.isLiked());
		((TextView) row.findViewById(R.id.tv_comment)).setText(String.valueOf(note.getReply_amount()));
		View trash = row.findViewById(R.id.btn_trash);
		// A GONE view takes no taps, so onTrashClick can fire only while editing.
		trash.setVisibility(editing ? View.VISIBLE : View.GONE);

		// One listener serves all of the row's click targets and routes by the tapped view's id.
		// Any other id, which means the row itself, goes to onItemClick.
		View.OnClickListener clicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				int id = v.getId();
				if (id == R.id.iv_photo) {
					listener.onPhotoClick(note);
				} else if (id == R.id.tv_like) {
					listener.onLikeClick(note);
				} else if (id == R.id.tv_comment) {
					listener.onCommentClick(note);
				} else if (id == R.id.btn_trash) {
					listener.onTrashClick(note);
				} else if (id == R.id.tv_address) {
					listener.onAddressClick(note);
				} else {
					listener.onItemClick(note);
				}
			}
		};
		int[] ids = { R.id.iv_photo, R.id.tv_like, R.id.tv_comment, R.id.btn_trash, R.id.tv_address };
		for (int id : ids) {
			// Each id must exist in item_travel_sub_note, or findViewById returns null here and
			// the call throws.
			row.findViewById(id).setOnClickListener(clicker);
		}
		row.setOnClickListener(clicker);
		return row;
	}
}
