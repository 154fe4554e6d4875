/*
 * Runs a photo editing panel made of a GPU preview, a bottom panel with a filter list and a tile
 * list, and an overlay image, and wires their callbacks back into itself. Picking a filter updates
 * filterType and the preview, and a loaded tile appears as the overlay. Done either acts as cancel
 * or saves through SavePhotoTask, which ends in finishSaving. Cancel and save both hide everything
 * and report to the optional listener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.EditExpandPhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.DividerItemDecoration;
import com.garbetix.app.adapter.FilterRecyclerAdapter;
import com.garbetix.app.adapter.FilterRecyclerAdapter$FilterItem;
import com.garbetix.app.adapter.TileRecyclerAdapter;
import com.garbetix.app.util.AsyncImage;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools.FilterType;

public class EditExpandFilterPanel {
	@InjectView(R.id.btn_filter) Button btn_filter;
	@InjectView(R.id.btn_tile) Button btn_tile;
	@InjectView(R.id.filter_recycler_view) RecyclerView mRecyclerView;
	@InjectView(R.id.tile_recycler_view) RecyclerView mRecyclerTile;
	private View panelView = null;
	GPUImageView filterView = null;
	private FilterRecyclerAdapter filterAdapter = null;
	private TileRecyclerAdapter tileAdapter = null;
	EditImageView editImageView = null;
	
	EditExpandPhotoAct activity;
	
	EditExpandFilterPanel$Listener listener = null;
	/**
	 * Reset to NONE only on cancel, and read by doneFilter and the save task to choose between the
	 * filtered and plain render.
	 */
	GPUImageFilterTools.FilterType filterType = GPUImageFilterTools.FilterType.NONE;

	public EditExpandFilterPanel(EditExpandPhotoAct act, EditExpandFilterPanel$Listener l) {
		listener = l;
		activity = act;
		// The stubs are removed from the layout once inflated, so the panel can be built only once
		// per activity layout.
		filterView = (GPUImageView) ((ViewStub) act.findViewById(R.id.stub_filter_view)).inflate();
		filterView.setVisibility(View.INVISIBLE);

		panelView = ((ViewStub) act.findViewById(R.id.stub_bottom_panel_container)).inflate();

		editImageView = (EditImageView) ((ViewStub) act.findViewById(R.id.stub_edit_image)).inflate();
		editImageView.setListener(new EditExpandFilterPanel$1(this));

		// Binding must come after panelView is inflated, because the buttons and lists are looked
		// up inside it.
		ButterKnife.inject(this, panelView);
		btn_tile.setSelected(true);

		filterAdapter = new FilterRecyclerAdapter(activity, new EditExpandFilterPanel$2(this));

		LinearLayoutManager layoutManager = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(10, 0));
		mRecyclerView.setAdapter(filterAdapter);

		tileAdapter = new TileRecyclerAdapter(activity, new EditExpandFilterPanel$3(this));

		LinearLayoutManager layoutTile = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
		mRecyclerTile.setLayoutManager(layoutTile);
		mRecyclerTile.addItemDecoration(new DividerItemDecoration(10, 0));
		mRecyclerTile.setAdapter(tileAdapter);

	}

	private void applyFilter(FilterRecyclerAdapter$FilterItem item) {
		filterType = item.type;
		if (GPUImageFilterTools.FilterType.NONE.equals(item.type)) {
			filterView.a();
		} else {
			GPUImageFilter filter = GPUImageFilterTools.a(activity, item.type);
			GPUImageFilter curFilter = filterView.getFilter();
			// The filter is replaced only when none is set or the chosen one is of a different
			// class, so picking the same filter again keeps the current instance.
			if (curFilter == null || (curFilter != null && !curFilter.getClass().equals(filter.getClass()))) {
				filterView.setFilter(filter);
			}
		}
	}

	// Gives the filter adapter's listener access to the private applyFilter
	static void handleFilterItem(EditExpandFilterPanel panel, FilterRecyclerAdapter$FilterItem item) {
		panel.applyFilter(item);
	}

	public void show() {
		panelView.setVisibility(View.VISIBLE);
		filterView.setVisibility(View.VISIBLE);
	}

	public void loadImage(Context context, File file) {
		AsyncImage.displayFileInGpuView(context, file, filterView);
	}

	public void showBitmap(Bitmap bitmap) {
		editImageView.setImageBitmap(bitmap);
		editImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the save task on the UI thread, and path is null when saving failed and is passed
	 * on as it is.
	 */
	void finishSaving(String path) {
		hide();
		if (listener != null) {
			listener.onSaved(path);
		}
	}

	/**
	 * Hides the panel, the preview and the overlay but leaves filterType unchanged, since only
	 * cancelFilter resets it.
	 */
	public void hide() {
		panelView.setVisibility(View.INVISIBLE);
		filterView.a();
		filterView.setVisibility(View.INVISIBLE);
		hideEditImage();
	}

	@OnClick(R.id.btn_cancel) void cancelFilter() {
		hide();
		filterType = GPUImageFilterTools.FilterType.NONE;
		if (listener != null) {
			listener.onCancel();
		}
	}

	@OnClick(R.id.btn_done) void doneFilter() {
		// With NONE selected and the overlay hidden there is nothing to save, so done acts as
		// cancel, while any filter or a visible overlay starts the save.
		if (GPUImageFilterTools.FilterType.NONE.equals(filterType) && editImageView.getVisibility() != View.VISIBLE) {
			cancelFilter();
		} else {
			new EditExpandFilterPanel$SavePhotoTask(this).execute();
		}
	}

	/**
	 * Shows the filter list and hides the tile list, and photoTile does the reverse.
	 */
	@OnClick(R.id.btn_filter) void photoFilter() {
		btn_filter.setSelected(false);
		btn_tile.setSelected(true);
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerTile.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.btn_tile) void photoTile() {
		btn_filter.setSelected(true);
		btn_tile.setSelected(false);
		mRecyclerView.setVisibility(View.INVISIBLE);
		mRecyclerTile.setVisibility(View.VISIBLE);
	}

	void hideEditImage() {
		editImageView.clear();
		editImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true only when the panel was visible and has now been hidden, so the caller can tell
	 * whether anything changed.
	 */
	public boolean hideIfVisible() {
		if (panelView.getVisibility() == View.VISIBLE) {
			hide();
			return true;
		}
		return false;
	}
}
