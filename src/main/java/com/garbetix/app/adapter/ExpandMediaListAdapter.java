/*
 * Supplies list rows for ExpandMedia items, binding each through an ExpandPhotoItemHolder with a
 * highlight color, the compact flag and the listener. As in the grid adapter, each bound holder is
 * stored by media id, so markLiked, markUnliked and updatePhoto can refresh a row that still shows
 * that media before redrawing everything. buildPhotoTree turns a media's flat photo list into a
 * forest using temp ids and parent temp ids.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class ExpandMediaListAdapter extends BaseAdapter {

    private Context context;
    private List<ExpandMedia> medias;
    private ExpandMediaListAdapter$Listener listener;
    private int highlightColor;
    /**
     * Keyed by media id and never pruned, so one holder may appear under several ids.
     */
    private SparseArray<ExpandPhotoItemHolder> holders = new SparseArray<>();
    /**
     * setCompact does not redraw; rows pick up a change the next time getView binds them.
     */
    private boolean compact = false;

    public ExpandMediaListAdapter(Context context, List<ExpandMedia> medias, ExpandMediaListAdapter$Listener listener) {
        this.context = context;
        this.medias = medias;
        this.listener = listener;

        // The color is read once here and handed to every bind.
        this.highlightColor = context.getResources().getColor(2131558401);
    }


    // Links photos whose parent_temp_id matches another photo's temp_id and returns only the roots
    public static List<NestedViewSwitcher.TreeNode<NestedPhoto>> buildPhotoTree(ExpandMedia item) {

        // One node per photo in list order; the media must have a non-null photo list. Children
        // are linked below and pruned from this list at the end.
        List<NestedViewSwitcher.TreeNode<NestedPhoto>> roots = new ArrayList<>();
        List<NestedPhoto> photos = item.getPhotos();

        for (int i = 0; i < photos.size(); i++) {
            NestedPhoto photo = photos.get(i);
            NestedViewSwitcher.TreeNode<NestedPhoto> root = new NestedViewSwitcher.TreeNode<NestedPhoto>(photo);
            roots.add(root);
        }

        // Each unordered pair is compared once; the outer loop stops one early because the last
        // node has no later partner.
        for (int i = 0; i < roots.size() - 1; i++) {

            NestedViewSwitcher.TreeNode<NestedPhoto> elementI = roots.get(i);

            NestedPhoto photoI = elementI.data;

            for (int j = i + 1; j < roots.size(); j++) {

                NestedViewSwitcher.TreeNode<NestedPhoto> elementJ = roots.get(j);

                NestedPhoto photoJ = elementJ.data;

                String tempIdJ = photoJ.getTemp_id();
                String pTempIdI = photoI.getParent_temp_id();

                // If I's parent is J, J adopts I, and continue skips the reverse test, so two
                // photos naming each other as parent link only one way. With duplicate temp ids a
                // child can be added under each matching node.
                if (!TextUtils.isEmpty(tempIdJ) && !TextUtils.isEmpty(pTempIdI) && tempIdJ.equals(pTempIdI)) {
                    elementJ.addChild(elementI);
                    continue;
                }


                String tempIdI = photoI.getTemp_id();
                String pTempIdJ = photoJ.getParent_temp_id();

                // Example: A has temp "a", B has temp "b" and parent "a". At i=0, j=1 the first
                // test fails because A has no parent, and this one matches, so A adds B as a
                // child. Null or empty ids never link.
                if (!TextUtils.isEmpty(tempIdI) && !TextUtils.isEmpty(pTempIdJ) && tempIdI.equals(pTempIdJ)) {
                    elementI.addChild(elementJ);
                }
            }
        }

        // Walking backwards keeps removal by index from shifting nodes not yet checked; in the
        // example, B is dropped when hasParent reports it, leaving [A].
        for (int i = roots.size() - 1; i >= 0; i--) {
            NestedViewSwitcher.TreeNode node = roots.get(i);
            if (node.hasParent()) {
                roots.remove(i);
            }
        }

        return roots;
    }

    /**
     * index is a media id; only a holder still bound to that media is refreshed before the full
     * redraw.
     */
    public void markLiked(int index) {
        ExpandPhotoItemHolder holder = holders.get(index);
        if (holder != null && holder.media.getId() == index) {
            holder.onMediaUpdated(context, index);
        }
        notifyDataSetChanged();
    }

    /**
     * index is a media id and position is passed through unchanged to the holder's
     * onFollowChanged.
     */
    public void updatePhoto(int index, int position) {
        ExpandPhotoItemHolder holder = holders.get(index);
        if (holder != null && holder.media.getId() == index) {
            holder.onFollowChanged(context, index, position);
        }
        notifyDataSetChanged();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void markUnliked(int index) {
        ExpandPhotoItemHolder holder = holders.get(index);
        if (holder != null && holder.media.getId() == index) {
            holder.onLikesUpdated(context, index);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medias != null ? medias.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return medias.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ExpandPhotoItemHolder holder;

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(2130903122, viewGroup, false);
            holder = new ExpandPhotoItemHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ExpandPhotoItemHolder) convertView.getTag();
        }

        ExpandMedia item = (ExpandMedia) getItem(i);
        holder.bind(context, item, highlightColor, compact, listener);
        // Keyed by media id so the mark and update methods can find this row later.
        holders.put(item.getId(), holder);

        return convertView;
    }
}
