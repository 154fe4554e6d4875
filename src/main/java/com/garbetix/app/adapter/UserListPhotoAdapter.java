/*
 * Adapter for a list of users, each row built and bound through a UserItemHolder that reads the
 * adapter's package fields (context, listener, viewer position). It remembers which holder last
 * showed each user id, so markFollowed can select that row's follow button without a full refresh.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.model.LatLng;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;

import java.util.List;

public class UserListPhotoAdapter extends BaseAdapter {

    private List<User> items = null;
    Context context;
    UserListPhotoAdapter$ItemListener itemListener = null;
    LatLng userLatLng = null;

    // holders keyed by the id of the user they were last bound to
    private SparseArray<UserListPhotoAdapter$UserItemHolder> holderCache = new SparseArray<UserListPhotoAdapter$UserItemHolder>();

    /**
     * The cache can keep an entry whose holder has since been rebound to another user, so the
     * holder's current user is checked too; e.g. a holder cached under 5 but now showing 9 is left
     * alone.
     */
    public void markFollowed(int userId)
    {
        UserListPhotoAdapter$UserItemHolder holder = holderCache.get(userId);
        if(holder == null || holder.user.getId() != userId){
            return;
        }
        holder.btn_follow.setSelected(true);
    }


    public UserListPhotoAdapter(Context context, List<User> items, UserListPhotoAdapter$ItemListener listener) {
        this.context = context;
        this.items = items;
        this.itemListener = listener;

        // If a stored coordinate is missing or not a number, parsing throws and userLatLng stays
        // null, so every row shows the unknown distance.
        try{
            double latitude = Double.parseDouble(LocationPreference.getLatitude(context));
            double longitude = Double.parseDouble(LocationPreference.getLongitude(context));
            userLatLng = new LatLng(latitude, longitude);
        }catch (Exception e){}

    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListPhotoAdapter$UserItemHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(2130903305, parent, false);
            holder = new UserListPhotoAdapter$UserItemHolder(this, convertView);
            convertView.setTag(holder);
        }else{
            holder = (UserListPhotoAdapter$UserItemHolder)convertView.getTag();
        }

        User item = (User)getItem(position);

        holder.bind(item);

        // Recorded after binding, so the id maps to the holder that now shows it.
        holderCache.put(item.getId(), holder);

        return convertView;
    }

}
