/*
 * Lists users as rows with an avatar, a name and a check marker for multi-selection. Selection
 * lives in a Set: toggleSelection adds or removes a user and redraws, and getView reads the set to
 * mark each row. The row of the signed-in user, whose id is read once from UserPreference, has its
 * marker hidden.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AsyncImage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseMemeberAdapter extends BaseAdapter {

	private Context context = null;
	private List<User> users = null;
	/**
	 * Membership is decided by the set's contains, using User's own equality.
	 */
	private Set<User> selected = new HashSet<User>();
	/**
	 * Read once in the constructor, so a later change of signed-in user is not seen by this
	 * adapter.
	 */
	private int currentUserId = 0;
	
	public ChooseMemeberAdapter(Context context, List<User> users){
		this.context = context;
		this.users = users;
		
		currentUserId = UserPreference.getUserId(context);
	}
	
	/**
	 * Returns the live set itself, so the caller sees later toggles and any change the caller
	 * makes affects the rows.
	 */
	public Set<User> getSelected() {
		return selected;
	}
	
	/**
	 * Notifying the adapter redraws the rows so each check marker matches the set.
	 */
	public void toggleSelection(User user){
		if(selected.contains(user)){
			selected.remove(user);
		} else {
			selected.add(user);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FriendItemHolder holder = null;
		
		if(view == null){
			holder = new FriendItemHolder();
			// Inflating against parent with attach false keeps the layout parameters of the row's
			// root.
			view = LayoutInflater.from(context).inflate(2130903183, parent, false);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			holder.name = (TextView) view.findViewById(R.id.friend_name);
			holder.check = (TextView) view.findViewById(R.id.friend_check);
			view.setTag(holder);			
		} else {
			holder = (FriendItemHolder) view.getTag();
		}
		
		User user = (User) getItem(position);
		String imageUrl = user.getSmall_img();
		AsyncImage.displayUrl(context, imageUrl, holder.avatar);
		
		holder.name.setText(user.getUsername());
		
		Drawable sexDrawable = null;
		// Sex 1 shows one drawable at the end of the name, and any other value shows the other.
		if(user.getSex() == 1){
			sexDrawable = context.getResources().getDrawable(2130838027);
		} else {
			sexDrawable = context.getResources().getDrawable(2130838029);
		}
		holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, sexDrawable, null);
		
		// Selected state is set on every bind because recycled rows carry the previous user's
		// state.
		if(selected.contains(user)){
			holder.check.setSelected(true);
		} else {
			holder.check.setSelected(false);
		}
		
		if(user.getId() == currentUserId){
			// INVISIBLE keeps the marker's space, so this row stays aligned with the others.
			holder.check.setVisibility(View.INVISIBLE);
		} else {
			holder.check.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	class FriendItemHolder{		
		public ImageView avatar = null;
		public TextView name = null;
		public TextView check = null;
	}
}
