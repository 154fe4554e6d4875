/*
 * Shows circles in a grid. Each name is tinted from a six-color cycle and each photo is drawn in
 * full color; when the adapter is disabled, every item except the one at enablePosition gets grey
 * text and a grayscale photo instead. enableItem and disableItem restyle one visible cell directly
 * and update enablePosition, so later getView calls draw that cell the same way.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Circle;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

public class CircleGridAdapter extends BaseAdapter {
    /**
     * Name colors cycle by position, e.g. position 7 uses 7 % 6 = 1, which is circle_02.
     */
    private int[] colorArr = {R.color.circle_01,R.color.circle_02,R.color.circle_03,R.color.circle_04,R.color.circle_05,R.color.circle_06};
    private Context context;
    private List<Circle> mList = null;
    private boolean enable = true;
    /**
     * Position exempt from greying while the adapter is disabled; -1 means none, and only one
     * position is tracked.
     */
    private int enablePosition = -1;
    private ColorMatrixColorFilter enableColorFilter;
    private ColorMatrixColorFilter disableColorFilter;
    public CircleGridAdapter(Context context, List<Circle> list,boolean enable) {
        this.context = context;
        this.mList = list;
        this.enable = enable;
        // An identity ColorMatrix leaves photo colors unchanged, and saturation 0 turns a photo
        // grayscale. Both filters are built once and shared by all cells.
        ColorMatrix enableMatrix = new ColorMatrix();
        enableColorFilter = new ColorMatrixColorFilter(enableMatrix);
        
        ColorMatrix disableMatrix = new ColorMatrix();
        disableMatrix.setSaturation(0);
        disableColorFilter = new ColorMatrixColorFilter(disableMatrix);
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleItemHolder holder;
        if (convertView == null) {
            holder = new CircleItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_list_item, parent, false);
            holder.iv_photo = (ImageView)convertView.findViewById(R.id.iv_photo);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else holder = (CircleItemHolder) convertView.getTag();

        Circle item = (Circle)getItem(position);
        holder.tv_name.setText(item.getName());
        
        if(!enable&&enablePosition!=position){
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.circle_disable));
            holder.iv_photo.setColorFilter(disableColorFilter);
        }else{
            int color = colorArr[position%colorArr.length];
            holder.tv_name.setTextColor(context.getResources().getColor(color));
            holder.iv_photo.setColorFilter(enableColorFilter);
        }
        AsyncImage.displayUrlExact(context, item.getSmall_img(), holder.iv_photo);
        return convertView;
    }

    /**
     * Expects a view whose tag is a CircleItemHolder; a null view or position -1 is ignored.
     * Enabling a new position replaces enablePosition but does not restyle the view of the cell
     * enabled before.
     */
    public void enableItem(int position,View view) {
        if(view!=null&&position!=-1){
            CircleItemHolder holder = (CircleItemHolder) view.getTag();
            int color = colorArr[position%colorArr.length];
            holder.tv_name.setTextColor(context.getResources().getColor(color));
            holder.iv_photo.setColorFilter(enableColorFilter);
            enablePosition = position;
        }
    }

    /**
     * Greys the given cell and resets enablePosition to -1, whichever position was enabled before.
     */
    public void disableItem(int position,View view) {
        if(view!=null&&position!=-1){
            CircleItemHolder holder = (CircleItemHolder) view.getTag();
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.circle_disable));
            holder.iv_photo.setColorFilter(disableColorFilter);
            enablePosition = -1;
        }
    }
}
