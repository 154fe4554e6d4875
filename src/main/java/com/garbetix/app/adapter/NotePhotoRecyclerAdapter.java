/*
 * Each holder wraps a plain ImageView built in code, center-cropped. Binding loads the picture
 * chosen by NotePhotoGridAdapter.thumbnailOf and sets a click that passes the post to the
 * listener, when there is one. A null list shows no cells.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.inter.NotePhotoListener;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

/**
 * Horizontal strip of post thumbnails (80dp squares) in a timeline row; a tap reports the post.
 */
public class NotePhotoRecyclerAdapter extends RecyclerView.Adapter<NotePhotoRecyclerAdapter.Holder> {

	static class Holder extends RecyclerView.ViewHolder {
		Holder(ImageView view) {
			super(view);
		}
	}

	private Context context;
	private List<NotePhoto> notes;
	private NotePhotoListener listener;

	public NotePhotoRecyclerAdapter(Context context, List<NotePhoto> notes, NotePhotoListener listener) {
		this.context = context;
		this.notes = notes;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return notes != null ? notes.size() : 0;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		// The one pixel size from dpToPx is used for both width and height, which keeps every cell
		// square.
		int size = AppUtils.dpToPx(context, 80);
		view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final NotePhoto note = notes.get(position);
		// The cast holds because onCreateViewHolder builds only ImageViews.
		AsyncImage.displayUrl(context, NotePhotoGridAdapter.thumbnailOf(note), (ImageView) holder.itemView);
		// The click is replaced on every bind so a recycled cell reports the post it now shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNotePhotoClick(note);
				}
			}
		});
	}
}
