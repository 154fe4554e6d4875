/*
 * Holds the photo and caption views of one tile row for the tile RecyclerView adapter; ButterKnife
 * fills them from the annotated ids.
 */
package com.garbetix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class TileItemHolder extends RecyclerView.ViewHolder {

	@InjectView(R.id.iv_photo) public ImageView iv_photo;
	@InjectView(R.id.tv_content) public TextView tv_content;

	public TileItemHolder(View v) {
		super(v);
		// Fills both annotated fields at once; they stay null until this runs.
		ButterKnife.inject(this, v);
	}
}
