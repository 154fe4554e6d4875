/*
 * List adapter for a user's timeline entries: each row gets a TimeLineItemHolder, and getView
 * passes it the item, the one before it, the current photo limit and the photo listener. The
 * previous item lets the holder decide whether to show a year header.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbetix.app.inter.NotePhotoListener;
import com.garbetix.app.model.TimeLine;

import java.util.List;

public class UserTimeLineAdapter extends BaseAdapter {

    private List<TimeLine> timeLines = null;
    private int photoLimit;
    private Context context;
    private NotePhotoListener listener = null;

    public UserTimeLineAdapter(Context context, List<TimeLine> timeLine, int photoLimit, NotePhotoListener listener)
    {
        this.context = context;
        this.timeLines = timeLine;
        this.photoLimit = photoLimit;
        this.listener = listener;
    }

    /**
     * Applies only to rows bound after this call; rows already on screen keep their earlier limit
     * until their next getView, e.g. after notifyDataSetChanged.
     */
    public void setPhotoLimit(int photoLimit)
    {
        this.photoLimit = photoLimit;
    }

    @Override
    public int getCount() {
        return timeLines!=null?timeLines.size():0;
    }

    @Override
    public Object getItem(int position) {
        return timeLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserTimeLineAdapter$TimeLineItemHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(2130903303, parent, false);
            holder = new UserTimeLineAdapter$TimeLineItemHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (UserTimeLineAdapter$TimeLineItemHolder)convertView.getTag();
        }

        TimeLine item = (TimeLine)getItem(position);
        TimeLine preItem = null;
        // Position 0 gets null, which the holder treats as the first row and always gives the year
        // header.
        if(position > 0){
            preItem = (TimeLine)getItem(position-1);
        }
        holder.bind(context, item, preItem, photoLimit, this.listener);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
