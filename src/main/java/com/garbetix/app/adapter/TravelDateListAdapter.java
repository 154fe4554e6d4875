/*
 * Lists TravelDate objects and binds them through the static initHolder and bindHolder, so another
 * screen can apply the same binding to its own view. getView inflates item_travel_date once per
 * recycled row, keeps the holder in the view tag, binds the date and makes the whole row report
 * onDateClick. bindHolder fills author, route, text and reply count. It builds a
 * DatePhotoGridAdapter only when the date has photos.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.PhotoItemListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Travel date rows: author, route, text (three lines in the list), photo grid and comment count.
 * The holder and its binding are static so the detail screen shows its header the same way.
 */
public class TravelDateListAdapter extends BaseAdapter {

	/**
	 * Filled by initHolder. bindHolder never touches listBottomBar, listDivider or memberGrid, so
	 * they are null when the layout lacks them.
	 */
	public static class TravelDateItemHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView routeText;
		public TextView contentText;
		public GridView photoGrid;
		public TextView commentText;
		public View listBottomBar;
		public View listDivider;
		public GridView memberGrid;
	}

	private Context context;
	private List<TravelDate> dates;
	private TravelDateListAdapter$ItemListener listener;

	public TravelDateListAdapter(Context context, List<TravelDate> dates, TravelDateListAdapter$ItemListener listener) {
		this.context = context;
		this.dates = dates;
		this.listener = listener;
	}

	/**
	 * Finds the holder's views in a view inflated from item_travel_date or date_detail_header.
	 */
	public static void initHolder(TravelDateItemHolder holder, View view) {
		// findViewById returns null for an id the layout lacks, so a layout passed here must
		// contain every view that bindHolder uses: avatar, name, route, content, photo grid and
		// comment.
		holder.avatar = (ImageView) view.findViewById(R.id.iv_head);
		holder.nameText = (TextView) view.findViewById(R.id.tv_name);
		holder.routeText = (TextView) view.findViewById(R.id.tv_route);
		holder.contentText = (TextView) view.findViewById(R.id.tv_content);
		holder.photoGrid = (GridView) view.findViewById(R.id.grid_view);
		holder.commentText = (TextView) view.findViewById(R.id.tv_comment);
		holder.listBottomBar = view.findViewById(R.id.lay_bottom);
		holder.listDivider = view.findViewById(R.id.divider);
		holder.memberGrid = (GridView) view.findViewById(R.id.gridview);
	}

	public static void bindHolder(Context context, TravelDateItemHolder holder, final TravelDate date,
			final TravelDateListAdapter$ItemListener listener) {
		// Name and avatar are set only when the date has a user.
		final User user = date.getUser();
		if (user != null) {
			AsyncImage.displayUrl(context, user.getSmall_img(), holder.avatar);
			holder.nameText.setText(user.getUsername());
		}
		// Set even without a user, in which case it does nothing; it also replaces whatever
		// listener a recycled row had.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && user != null) {
					listener.onUserClick(user);
				}
			}
		});
		holder.routeText.setText(date.getRoute());
		holder.contentText.setText(date.getText());
		// String.valueOf keeps setText from reading the count as a string resource id.
		holder.commentText.setText(String.valueOf(date.getReply_amount()));

		List<Photo> photos = date.getPhotos();
		// Null and empty photo lists both hide the grid, so a reused row never shows another
		// date's photos.
		if (photos == null || photos.isEmpty()) {
			holder.photoGrid.setVisibility(View.GONE);
		} else {
			holder.photoGrid.setVisibility(View.VISIBLE);
			holder.photoGrid.setAdapter(new DatePhotoGridAdapter(context, photos, new PhotoItemListener() {
				@Override
				public void onPhotoItemClick(List<Photo> photos, int position) {
					if (listener != null) {
						// A new ArrayList is passed so the listener gets its own list of the type
						// the interface asks for.
						listener.onPhotosClick(new ArrayList<Photo>(photos), position);
					}
				}
			}));
		}
	}

	@Override
	public int getCount() {
		// A null list reads as empty here, though getItem and getView still expect a non-null list
		// whenever they are called.
		return dates != null ? dates.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TravelDateItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_travel_date, parent, false);
			holder = new TravelDateItemHolder();
			initHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (TravelDateItemHolder) convertView.getTag();
		}
		final TravelDate date = dates.get(position);
		bindHolder(context, holder, date, listener);
		// Set on every bind so a reused row reports the date it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDateClick(date);
				}
			}
		});
		return convertView;
	}
}
