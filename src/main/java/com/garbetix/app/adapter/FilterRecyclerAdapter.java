/*
 * Builds one item per filter type at construction and never changes that list afterwards. Rows are
 * inflated from item_filter. Binding sets the label, marks the row whose position equals selected,
 * and installs a click handler. The handler moves selected, redraws every row and then calls the
 * listener, which may be null.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools;

/**
 * Horizontal list of every filter type, NONE included, in declaration order; the picked one is
 * shown selected and reported to the listener.
 */
public class FilterRecyclerAdapter extends RecyclerView.Adapter {

	private List<FilterRecyclerAdapter$FilterItem> items = new ArrayList<FilterRecyclerAdapter$FilterItem>();
	private Context context;
	private FilterRecyclerAdapter$Listener listener;
	/**
	 * Position of the highlighted row; it is 0, the first declared type, until the first tap.
	 */
	private int selected = 0;

	public FilterRecyclerAdapter(Context context, FilterRecyclerAdapter$Listener listener) {
		this.context = context;
		this.listener = listener;
		for (GPUImageFilterTools.FilterType type : GPUImageFilterTools.FilterType.values()) {
			items.add(new FilterRecyclerAdapter$FilterItem(type));
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
		return new FilterItemHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		FilterItemHolder holder = (FilterItemHolder) viewHolder;
		final FilterRecyclerAdapter$FilterItem item = items.get(position);
		holder.tv_content.setText(item.name);
		holder.lay_container.setSelected(position == selected);
		holder.lay_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redrawing all rows is what clears the old highlight, since each bound row only
				// compares its own position with selected.
				selected = position;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onFilterSelected(item);
				}
			}
		});
	}
}
