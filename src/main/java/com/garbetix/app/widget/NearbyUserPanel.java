/*
 * Builds a four-column GridView for one page of users, optionally led by a fake cell that shows a
 * fixed recommend drawable. The inner adapter shifts positions by one when the fake cell is on.
 * onItemClick uses the same shift to call onFakeClick or onUserClick with the matching user. The
 * panel keeps the list it is given, and fakeFirst refreshes the grid after changing the flag.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

/**
 * 附近的人每页4个
 *
 */
public class NearbyUserPanel implements AdapterView.OnItemClickListener {

	public interface Listener{
		void onFakeClick();
		void onUserClick(User user);
	}
	private Context context;
	private GridView grid;
	private final int column = 4;
	/**
	 * NearbyUserHeader divides by this value to count its pages.
	 */
	public static final int count = 4;//item count that pagecontrol uses
	private NearbyUserAdapter mAdapter;
	private List<User> mList = null;
	
	private class NearbyUserAdapter extends BaseAdapter {

		/**
		 * With the fake cell on, the grid has one more cell than there are users: 3 users give 4
		 * cells. A null list gives 0 cells either way.
		 */
		@Override
		public int getCount() {
			if (isFakeFirst) {
				return mList != null ? mList.size() + 1 : 0;
			} else {
				return mList != null ? mList.size() : 0;
			}
		}

		/**
		 * With the fake cell on, position 1 maps to user 0. Position 0 has no user in that case,
		 * so getView and onItemClick handle it before they call here.
		 */
		@Override
		public Object getItem(int position) {
			if (isFakeFirst) {
				return mList.get(position - 1);
			} else {
				return mList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv_head;
			// A recycled cell keeps its ImageView in the tag, so findViewById runs only when the
			// cell is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.nearby_user_item, parent, false);
				iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(iv_head);
			} else {
				iv_head = (ImageView) convertView.getTag();
			}
			// The fake cell loads a local drawable, and every other cell loads that user's small
			// image URL.
			if (isFakeFirst && position == 0) {
				AsyncImage.displayDrawable(context, R.drawable.ic_user_recommend, iv_head);
			} else {
				User user = (User) getItem(position);
				AsyncImage.displayUrl(context, user.getSmall_img(), iv_head);
			}
			return convertView; 
		}
		
	}
	/**
	 * The adapter reads this flag on every call, so a change shows only after
	 * notifyDataSetChanged, which fakeFirst calls.
	 */
	private boolean isFakeFirst = false;
	private Listener mListener = null;
	public NearbyUserPanel(Context context, List<User> list) {
		this.context = context;
		mList = list;
		grid = new GridView(context);
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		grid.setGravity(Gravity.CENTER);
		grid.setNumColumns(column);
		grid.setSelector(android.R.color.transparent);
		mAdapter = new NearbyUserAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			if (isFakeFirst && position == 0) {
				mListener.onFakeClick();
			} else {
				// Reads through the grid's adapter so that the fake-cell offset applies to the
				// clicked position.
				User user = (User) ((Adapter) parent.getAdapter()).getItem(position);
				mListener.onUserClick(user);
			}
		}
	}

	public GridView getView() {
		return grid;
	}
	
	/**
	 * if true, fake the first item
	 * @param isFakeFirst
	 */
	public void fakeFirst(boolean isFakeFirst) {
		this.isFakeFirst = isFakeFirst;
		mAdapter.notifyDataSetChanged();
	}
	
	public void setListener(Listener listener) {
		mListener = listener;
	}
}
