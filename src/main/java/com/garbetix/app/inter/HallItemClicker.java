/*
 * Routes the clicks for a single SubNote to a HallNoteAdapter.HallItemListener: view clicks by
 * view id, tag-text clicks and photo clicks. Each handler does nothing when the listener is null.
 */
package com.garbetix.app.inter;

import android.view.View;

import com.garbetix.app.R;
import com.garbetix.app.adapter.HallNoteAdapter;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.widget.GeneralSpan;

import java.util.List;

public class HallItemClicker implements View.OnClickListener, GeneralSpan.GeneralClickListener, PhotoItemListener {

    private SubNote item = null;
    private HallNoteAdapter.HallItemListener mListener = null;

    public HallItemClicker(SubNote item, HallNoteAdapter.HallItemListener mListener) {
        super();
        this.item = item;
        this.mListener = mListener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Ids other than the five handled below are ignored.
            switch (v.getId()) {
            case R.id.iv_head:
                mListener.onUserHeadClick(item.getUser());
                break;
            case R.id.lay_like:
                mListener.onLikeClick(this.item);
                break;
            case R.id.lay_comment:
                mListener.onCommentClick(this.item);
                break;
            case R.id.lay_view:
                mListener.onViewClick(this.item);
                break;
            case R.id.tv_address:
                mListener.onNearbyClick(item);
                break;
            }
        }
    }

    @Override
    public void onTextClick(CharSequence name) {
        if (this.mListener != null) {
            this.mListener.onHallItemTagClick(name);
        }
    }

    @Override
    public void onPhotoItemClick(List<Photo> photoList, int position) {
        if (mListener != null) {
            // Forwards a new ArrayList built from the note's own photos rather than the photoList
            // argument; the position is passed on unchanged.
            mListener.onHallPhotoClick(new java.util.ArrayList<Photo>(item.getPhotos()), position);
        }
    }
}
