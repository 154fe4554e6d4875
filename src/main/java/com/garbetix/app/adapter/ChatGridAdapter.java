/*
 * Adapts a list of ChatGridItem into grid cells, each an icon button with a label beneath. Each
 * cell stores an ItemHolder in its tag so recycled views skip the view lookups. Taps on the icon
 * are passed with that cell's item to the ItemListener given at construction.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbetix.app.R;

import java.util.List;

public class ChatGridAdapter extends BaseAdapter {

	private Context context = null;
	private List<ChatGridItem> items = null; 
	
	ChatGridAdapter.ItemListener itemListener = null;
	
	public ChatGridAdapter(Context context, List<ChatGridItem> items, ItemListener listener){
		this.context = context;
		this.items = items;
		this.itemListener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;		
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemHolder holder = null;
		
		if(view == null){
			holder = new ItemHolder();
			view = LayoutInflater.from(context).inflate(2130903075, null);
			view.setTag(holder);
			
			holder.icon = (ImageButton) view.findViewById(R.id.icon_button);
			holder.label = (TextView) view.findViewById(R.id.page_label);			
		} else {
			holder = (ItemHolder) view.getTag();
		}
		
		// getItem has no null check of its own; it is safe here only because getCount is 0 when
		// the list is null.
		final ChatGridItem item = (ChatGridItem) getItem(position);
		holder.icon.setImageResource(item.getIconResId());
		holder.label.setText(item.getLabel());
		
		// A new listener is attached on every bind because recycled views move between items, and
		// it captures the item for this position.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, taps do nothing.
				if(itemListener != null){
					itemListener.onClick(item);
				}
			}
		});
		
		return view;
	}
	
	class ItemHolder {
		public ImageButton icon = null;
		public TextView label = null;
	}
	
	public interface ItemListener{
		public void onClick(ChatGridItem item);
	}
}
