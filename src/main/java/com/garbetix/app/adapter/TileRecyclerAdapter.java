/*
 * Feeds a RecyclerView a fixed list of twelve drawable tiles, each shown in a TileItemHolder
 * inflated from item_tile. The constructor fills the list once; onCreateViewHolder and
 * onBindViewHolder only forward to createHolder and bindHolder, and the view type is not used.
 * Clicks on a tile's caption reach the listener: the first tile calls onTileClicked through one
 * shared handler, and the others pass their bitmap through a TileItemClick made on each bind.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.R;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

public class TileRecyclerAdapter extends RecyclerView.Adapter {

	private List<TileRecyclerAdapter$TileItem> items = new ArrayList<TileRecyclerAdapter$TileItem>();
	private Context context;

	/**
	 * Package-visible so both click handlers can read it; it may be null, and they check it on
	 * every click.
	 */
	TileRecyclerAdapter$Listener listener = null;

	/**
	 * One instance serves every bind of position 0, as it holds no per-item state.
	 */
	private View.OnClickListener clickListener = new TileRecyclerAdapter$1(this);

	public TileRecyclerAdapter(Context context, TileRecyclerAdapter$Listener listener) {
		this.context = context;
		this.listener = listener;

		// Call order is display order, so index 0 is the special first tile.
		addTileItem(R.drawable.tile_other);
		addTileItem(R.drawable.tile_abstract_1);
		addTileItem(R.drawable.tile_abstract_2);
		addTileItem(R.drawable.tile_abstract_3);
		addTileItem(R.drawable.tile_city_1);
		addTileItem(R.drawable.tile_city_2);
		addTileItem(R.drawable.tile_city_3);
		addTileItem(R.drawable.tile_suburb_1);
		addTileItem(R.drawable.tile_suburb_2);
		addTileItem(R.drawable.tile_suburb_3);
		addTileItem(R.drawable.tile_suburb_4);
		addTileItem(R.drawable.tile_suburb_5);
	}

	private void addTileItem(int resId) {
		TileRecyclerAdapter$TileItem item = new TileRecyclerAdapter$TileItem(this, resId);
		items.add(item);
	}

	public TileItemHolder createHolder(ViewGroup parent, int type) {
		// Uses parent for layout params but does not attach, since RecyclerView adds the row
		// itself.
		View v = LayoutInflater.from(context).inflate(R.layout.item_tile, parent, false);
		TileItemHolder holder = new TileItemHolder(v);
		return holder;
	}

	public void bindHolder(final TileItemHolder holder, int position) {
		final TileRecyclerAdapter$TileItem item = items.get(position);
		// the first tile notifies the listener without a bitmap
		if (position == 0) {
			// Scale type and click listener are set in both branches because a recycled holder may
			// still carry the other branch's settings.
			holder.iv_photo.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.tv_content.setOnClickListener(clickListener);
		} else {
			holder.iv_photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.tv_content.setOnClickListener(new TileRecyclerAdapter$TileItemClick(this, item));
		}

		AsyncImage.displayDrawableFadeIn(context, item.resId, holder.iv_photo);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((TileItemHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

}
