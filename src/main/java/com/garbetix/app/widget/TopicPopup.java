/*
 * Full-screen drop-down popup listing topic strings shown as "#topic#", with an indicator on the
 * row that was last picked. Picking a row records it, reports the position and string to the
 * Listener and dismisses the popup, and the same Listener also receives the dismiss event.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbetix.app.R;

import java.util.ArrayList;
import java.util.List;

public class TopicPopup implements android.widget.AdapterView.OnItemClickListener {

	private PopupWindow mPopup = null;
	private ListView mListV = null;
	private List<String> mList = new ArrayList<String>();
	private NoteAdapter mAdapter = null;

	private Listener mListener = null;
	/**
	 * Starts at -1 so no row shows the indicator until one is clicked; bindData leaves it alone,
	 * so it keeps pointing at the same position even if the data changes.
	 */
	private int lastPosition = -1;

	public TopicPopup(Context context) {
		super();

		View view = LayoutInflater.from(context).inflate(R.layout.note_popup,
				null);
		mListV = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NoteAdapter(context);
		mListV.setAdapter(mAdapter);
		mListV.setOnItemClickListener(this);

		mPopup = new PopupWindow(view);
		mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
		mPopup.update();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is not refreshed here; the indicator moves when the rows are next bound, for
		// example after bindData or the next time the popup is shown.
		lastPosition = position;
		if (mListener != null) {
			String normal = (String) parent.getAdapter().getItem(position);
			mListener.onItemClick(position, normal);

		}
		// Dismissing also calls the Listener's onDismiss, since setListener registered it as the
		// dismiss listener.
		mPopup.dismiss();
	}

	/**
	 * Because it extends OnDismissListener, one object handles both the item choice and the
	 * dismiss.
	 */
	public static interface Listener extends PopupWindow.OnDismissListener {
		public void onItemClick(int position, String normal);
	}

	/**
	 * Passing null clears both the item callback and the dismiss callback.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
		mPopup.setOnDismissListener(listener);
	}

	/**
	 * The items are copied into mList, so later changes to the caller's list do not show until
	 * bindData is called again; null leaves the popup empty.
	 */
	public void bindData(List<String> datas) {
		mList.clear();
		if (datas != null) {
			mList.addAll(datas);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void show(View v) {
		mPopup.showAsDropDown(v);
	}

	class ItemHolder {
		public TextView tv_indictor, tv_content;
	}

	class NoteAdapter extends BaseAdapter {

		private Context context = null;

		public NoteAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;

			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.note_popup_item, parent, false);
				holder.tv_indictor = (TextView) convertView
						.findViewById(R.id.tv_indictor);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// The typeface is reset on every bind because recycled rows may carry a style left by
			// an earlier bind.
			holder.tv_content.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			String content = (String) getItem(position);
			// For example, the topic news is shown as #news#.
			content = "#" + content + "#";
			holder.tv_content.setText(content);
			if (position == lastPosition) {
				holder.tv_indictor.setVisibility(View.VISIBLE);
			} else {
				holder.tv_indictor.setVisibility(View.INVISIBLE);
			}

			holder.tv_indictor.setBackgroundResource(R.drawable.ic_note_popup_selected);
			return convertView;
		}

	}
}
