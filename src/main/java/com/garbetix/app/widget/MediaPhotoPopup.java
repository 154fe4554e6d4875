/*
 * Shows a drop-down list of StorePhoto groups under an anchor view. Each row shows the first photo
 * as a thumbnail, the group name, a photo count, and a check mark on the selected row. setPhotos
 * copies the groups into the list the adapter reads and refreshes it. A row click records the new
 * selection, reports it through Listener, and then dismisses the popup. The listener also serves
 * as the dismiss listener, so it hears every close.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.StorePhoto;
import com.garbetix.app.util.AsyncImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPhotoPopup implements AdapterView.OnItemClickListener {
    private PopupWindow popupWindow = null;
    private ListView listView = null;
    private ListDirAdapter adapter = null;
    /**
     * Owned copy read by the adapter; setPhotos replaces its contents.
     */
    List<StorePhoto> photos = new ArrayList<>();
    /**
     * Starts at 0, so the first row is checked before any click. setPhotos does not reset it.
     */
    int selectedIndex = 0;
    private Listener listener = null;

    public MediaPhotoPopup(Context context) {
        // Inflated without a parent, since the popup window holds the view.
        View view = LayoutInflater.from(context).inflate(2130903182, null);
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new ListDirAdapter(this, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
        popupWindow.update();
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * The same object becomes the dismiss listener, which the Listener type allows because it
     * extends OnDismissListener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        popupWindow.setOnDismissListener(listener);
    }

    public void setPhotos(List<StorePhoto> photos) {
        // A null list leaves the popup empty.
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the row that is already selected reports nothing but still closes the popup.
        // The selection callback runs before the dismiss callback.
        if (selectedIndex != position) {
            selectedIndex = position;
            if (listener != null) {
                StorePhoto folder = (StorePhoto) parent.getAdapter().getItem(position);
                listener.onPhotoSelected(position, folder);
            }
        }
        popupWindow.dismiss();
    }

    /**
     * Cached in the row view's tag, so views are looked up once per inflated row, not on each
     * bind.
     */
    static class ListDirHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView count;
        public ImageView checkMark;
    }

    static class ListDirAdapter extends BaseAdapter {
        final MediaPhotoPopup popup;
        private Context context;

        public ListDirAdapter(MediaPhotoPopup popup, Context context) {
            super();
            this.popup = popup;
            this.context = context;
        }

        @Override
        public int getCount() {
            return popup.photos.size();
        }

        @Override
        public Object getItem(int position) {
            return popup.photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListDirHolder holder = null;
            // Reuses a recycled row when one is given; otherwise it inflates a new one and
            // attaches a holder.
            if (convertView == null) {
                holder = new ListDirHolder();
                convertView = LayoutInflater.from(context).inflate(2130903085,
                        parent, false);

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.checkmark);

                convertView.setTag(holder);
            } else {
                holder = (ListDirHolder) convertView.getTag();
            }
            StorePhoto photo = (StorePhoto) getItem(position);
            final Resources res = context.getResources();
            List<String> photos = photo.getPhotos();
            String imgPath = "";
            String tvCount = "";
            // For a group with no photos, the path and count stay empty while the name is still
            // shown.
            if (photos != null && !photos.isEmpty()) {
                imgPath = photo.getPhotos().get(0);
                tvCount = res.getString(R.string.pic_count_params, photos.size());
            }
            AsyncImage.displayFileExactResized(context, new File(imgPath),
                    holder.thumbnail, 100, 100);
            holder.name.setText(photo.getName());
            holder.count.setText(tvCount);
            if (popup.selectedIndex == position) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the check mark's space, so rows with and without
                // it have the same layout.
                holder.checkMark.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * This listener also receives the PopupWindow's dismiss.
     */
    public interface Listener extends PopupWindow.OnDismissListener {
        void onPhotoSelected(int index, StorePhoto photo);
    }
}
