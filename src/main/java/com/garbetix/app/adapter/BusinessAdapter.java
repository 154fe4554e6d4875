/*
 * Feeds a list of Business records into list rows, reusing inflated row views through a Holder
 * kept as each view's tag. Each getView call fills the name, rating image, formatted score,
 * distance and address, then shows either a fixed default drawable or a remote photo sized to
 * 100dp square, depending on the photo URL.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Business;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.LogFactory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessAdapter extends BaseAdapter{
    /**
     * Held by reference from the constructor, so changes to the caller's list appear here after
     * notifyDataSetChanged.
     */
    private List<Business> mList;
    private Context mContext;

    public BusinessAdapter(Context context, List<Business> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Business getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated and its child views looked up once; recycled rows get the Holder
        // back from their tag, so every row's tag must be a Holder.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.business_list_frag_item,parent, false);
            holder.photo = (ImageView)convertView.findViewById(R.id.id_iv_photo);
            holder.name = (TextView)convertView.findViewById(R.id.id_tv_name);
            holder.ratingImgUrl = (ImageView)convertView.findViewById(R.id.id_rating_img_url);
            holder.score = (TextView)convertView.findViewById(R.id.id_tv_score);
            holder.address = (TextView)convertView.findViewById(R.id.id_tv_address);
            holder.distance = (TextView)convertView.findViewById(R.id.id_tv_distance);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        
        Business business = getItem(position);
        holder.name.setText(business.getName());
        String ratingImgUrl = business.getRating_s_img_url();
        AsyncImage.displayUrlExact(mContext, ratingImgUrl, holder.ratingImgUrl);
        // The str_dp_score resource is a format string that takes the average rating as its single
        // argument.
        holder.score.setText(String.format(mContext.getResources().getString(R.string.str_dp_score), business.getAvg_rating()));
        holder.distance.setText(AppUtils.formatDistance(mContext, business.getDistance()));
        holder.address.setText(business.getAddress());
        
        String photoUrl = business.getS_photo_url();
        LogFactory.d("url="+photoUrl);
        // Any URL containing "/no_photo" anywhere is treated as having no real photo and gets the
        // local default_r drawable instead of a network load.
        Pattern pattern = Pattern.compile("\\/no_photo");
        Matcher matcher = pattern.matcher(photoUrl);
        if(matcher.find())
            AsyncImage.displayDrawable(mContext, R.drawable.default_r, holder.photo);
        else
            AsyncImage.displayUrlExactResized(mContext, photoUrl, holder.photo, AppUtils.dpToPx(mContext, 100), AppUtils.dpToPx(mContext, 100));
        return convertView;
    }
    
    /**
     * View cache for one row, filled once when the row is inflated and stored in the row's tag.
     */
    class Holder{
        private ImageView photo ;
        private TextView name ;
        private ImageView ratingImgUrl ;
        private TextView score ;
        private TextView address ;
        private TextView distance ;
    }

}
