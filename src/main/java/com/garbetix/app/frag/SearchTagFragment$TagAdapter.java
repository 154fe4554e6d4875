/*
 * Adapts the fragment's tags list to the list view; counts and items are read straight from that
 * list, so changes appear after notifyDataSetChanged. Each row keeps its holder in the view tag
 * for reuse.
 */
package com.garbetix.app.frag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.R;
import com.garbetix.app.model.RichTag;

class SearchTagFragment$TagAdapter extends BaseAdapter {
    final SearchTagFragment fragment;

    SearchTagFragment$TagAdapter(SearchTagFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.tags.size();
    }

    @Override
    public Object getItem(int i) {
        return fragment.tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchTagFragment$ItemHolder holder = null;
        // A new row is inflated without being attached to the parent and gets a fresh holder; a
        // recycled row brings its holder along in the tag, so view lookups happen once per row
        // rather than on every bind.
        if(view==null){
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.expand_photo_tag_item, viewGroup, false);
            holder = new SearchTagFragment$ItemHolder(fragment, view);
            view.setTag(holder);
        } else {
            holder = (SearchTagFragment$ItemHolder) view.getTag();
        }

        holder.bind((RichTag)getItem(i));

        return view;
    }
}
