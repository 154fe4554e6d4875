/*
 * Shows a full-screen drop-down popup that lists travel notes under a fixed "new note" row.
 * bindData copies the notes into mList. The adapter puts the create row at position 0 and note i
 * at position i + 1, and marks the row the user picked last. A tap records the position, sends the
 * note to the listener (null for the create row) and dismisses the popup. Dismissing also calls
 * the listener's onDismiss, because setListener registers it as the dismiss listener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.TravelNote;

import java.util.ArrayList;
import java.util.List;

public class NotePopup implements AdapterView.OnItemClickListener {
	
	public interface Listener extends PopupWindow.OnDismissListener {
		//position=0 create note; others select the item
		void onItemClick(int position, TravelNote note);
	}
	
	private PopupWindow mPopup = null;
	private ListView mListV = null;
	private List<TravelNote> mList = new ArrayList<TravelNote>();
	private NoteAdapter mAdapter = null;
	
	private Listener mListener = null;
	
	/**
	 * Holds the adapter position of the last tapped row. -1 means no note row shows the marker.
	 * bindData does not reset it.
	 */
	private int lastPosition = -1;
	
	/**
	 * Caches a row's two text views in the row's tag.
	 */
	class ItemHolder{
		public TextView tv_indictor;
		public TextView tv_content;
	}
	
	class NoteAdapter extends BaseAdapter {
		
		private Context context;
		public NoteAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Adds one row for the create entry, so an empty list still shows 1 row.
			return mList != null ? mList.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 is the create row and has no note, so getView and onItemClick never call
			// this for 0.
			return mList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.note_popup_item, parent, false);
				holder.tv_indictor = (TextView) convertView.findViewById(R.id.tv_indictor);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// A recycled row may come from the other kind of row, so each branch sets the text
			// weight and the icon again.
			if (position == 0) {
				holder.tv_content.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				String newStr = context.getResources().getString(R.string.new_travel_note);
				holder.tv_content.setText(newStr);
				holder.tv_indictor.setBackgroundResource(R.drawable.ic_note_popup_add);
				holder.tv_indictor.setVisibility(View.VISIBLE);
			} else {
				holder.tv_content.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				TravelNote item = (TravelNote) getItem(position);
				holder.tv_content.setText(item.getName());
				// After a tap on the second note (position 2), only row 2 shows the marker. The
				// other rows use INVISIBLE so the indicator keeps its space.
				if (position == lastPosition) {
					holder.tv_indictor.setVisibility(View.VISIBLE);
				} else {
					holder.tv_indictor.setVisibility(View.INVISIBLE);
				}
				holder.tv_indictor.setBackgroundResource(R.drawable.ic_note_popup_selected);
			}
			return convertView;
		}
		
	}
	public NotePopup(Context context) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.note_popup, null);
		mListV = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NoteAdapter(context);
		mListV.setAdapter(mAdapter);
		mListV.setOnItemClickListener(this);
		mPopup = new PopupWindow(view);
		mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//enter this popup on first touch
		mPopup.setFocusable(true);
		// Gives the popup a background drawable that draws nothing.
		mPopup.setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
		mPopup.update();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Recorded before dismissing, so the marker shows on the picked row the next time the
		// popup opens.
		lastPosition = position;
		if (mListener != null) {
			TravelNote note = null;
			if(position != 0) {
				 note = (TravelNote) ((Adapter) parent.getAdapter()).getItem(position);
			}
			mListener.onItemClick(position, note);
		}
		mPopup.dismiss();
	}
	
	/**
	 * The same listener receives both item taps and the dismiss event.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
		mPopup.setOnDismissListener(listener);
	}
	
	/**
	 * A null list clears the notes and leaves only the create row.
	 */
	public void bindData(List<TravelNote> datas) {
		mList.clear();
		if(datas != null){
			mList.addAll(datas);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void show(View v) {
		mPopup.showAsDropDown(v);
	}
}
