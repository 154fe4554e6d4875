/*
 * Builds a grid of square image cells for a group's members. Cell 0 always shows a fixed drawable,
 * the next cells show member avatars, and a full grid ends with a cell that calls onAddClick.
 * Avatar cells call onMemberClick with their user.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class DateMemberGridAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * The constructor copies into this list, so it is never null and later changes to the caller's
	 * list are not seen.
	 */
	private List<User> members = new ArrayList<User>();
	
	DateMemberGridAdapter.ItemListener listener = null;
	
	public DateMemberGridAdapter(Context context, List<User> members, ItemListener listener){
		this.context = context;
		
		if(members != null && !members.isEmpty())
			this.members.addAll(members);
		
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// One extra cell is added for cell 0. With 0 members the count is 1, with 5 it is 6, and
		// with 8 or more it is fixed at 10. In that last case cells 1 to 8 show the first eight
		// members and cell 9 the add button.
		return members != null ? members.size() >= 8 ? 10 : members.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SquareImageView imageView = null;
		imageView = (SquareImageView) view;
		
		if(imageView == null)
			imageView = new SquareImageView(context);
		
		// cell 0 is a fixed icon; in a full grid cell 9 is the add button
		if(position == 0){
			AsyncImage.displayDrawable(context, 2130837972, imageView);
		} else if (position == 9){
			AsyncImage.displayDrawable(context, 2130838061, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onAddClick();
					}
				}
			});
		} else {
			// The index is shifted by one because cell 0 is not a member, so cell 3 shows
			// members.get(2).
			final User u = (User) getItem(position - 1);
			AsyncImage.displayUrl(context, u.getSmall_img(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onMemberClick(u);
					}
				}
			});
		}
		
		return imageView;
	}

	public interface ItemListener{
		void onAddClick();
		void onMemberClick(User user);
	}
}
