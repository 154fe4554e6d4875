/*
 * Supplies grid cells for a list of ExpandMedia to an Android AdapterView. getView reuses a cell's
 * holder through the view tag, rebinds it to the item at the position, and records it in a sparse
 * array keyed by media id. markLiked and markUnliked use that array to update a like button right
 * away, then ask the whole grid to redraw.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.model.ExpandMedia;

import java.util.List;

public class ExpandMediaGridAdapter extends BaseAdapter {

    private Context context;
    private List<ExpandMedia> medias;
    private ExpandMediaGridAdapter$Listener listener;
    /**
     * Keyed by media id, not position; entries are never removed, so a reused holder can sit under
     * several ids at once.
     */
    private SparseArray<ExpandMediaGridAdapter$GridItemHolder> holders = new SparseArray<>();

    public ExpandMediaGridAdapter(Context context, List<ExpandMedia> medias, ExpandMediaGridAdapter$Listener listener) {
        this.context = context;
        this.medias = medias;
        this.listener = listener;
    }

    /**
     * index is a media id, matched against the ids stored by getView.
     */
    public void markLiked(int index) {
        // The holder may have been recycled for another media in the meantime
        ExpandMediaGridAdapter$GridItemHolder holder = holders.get(index);
        if (holder != null && holder.media.getId() == index) {
            holder.showLiked(context, index);
        }
        // The redraw rebinds visible cells from item.isLiked(), so the model's flag must already
        // be set or the rebind undoes the change.
        notifyDataSetChanged();
    }

    public void markUnliked(int index) {
        ExpandMediaGridAdapter$GridItemHolder holder = holders.get(index);
        if (holder != null && holder.media.getId() == index) {
            holder.showUnliked(context, index);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of failing.
        return medias != null ? medias.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return medias.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ExpandMediaGridAdapter$GridItemHolder holder;

        if (convertView == null) {

            // Passing the parent with attachToRoot false gives the cell its layout params without
            // adding it to the grid.
            convertView = LayoutInflater.from(context).inflate(2130903119, viewGroup, false);
            holder = new ExpandMediaGridAdapter$GridItemHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ExpandMediaGridAdapter$GridItemHolder) convertView.getTag();
        }

        ExpandMedia item = (ExpandMedia) getItem(i);
        holder.bind(context, item, listener);
        // Re-putting under the current media id lets the mark methods find this holder later.
        holders.put(item.getId(), holder);

        return convertView;
    }
}
