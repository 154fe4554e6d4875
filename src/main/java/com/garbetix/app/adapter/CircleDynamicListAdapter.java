/*
 * Binds SubNote posts to list rows that show the author's avatar and name, the relative post time,
 * the reply count, a photo indicator and text with its hashtags styled. Rows are recycled through
 * an ItemHolder kept in the view tag. Avatar taps go to the HeadClickListener passed to the
 * constructor; when that listener is null, taps do nothing.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.widget.TopicSpan;

import java.util.List;

public class CircleDynamicListAdapter extends BaseAdapter {
    private Context context;
    private List<SubNote> mList = null;
    private HeadClickListener headListener = null;


    public CircleDynamicListAdapter(Context context, List<SubNote> list,HeadClickListener listener) {
        this.context = context;
        this.mList = list;
        this.headListener = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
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
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_dynamic_list_item, parent, false);
            holder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
            holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            holder.tv_indictor = (TextView)convertView.findViewById(R.id.tv_indictor);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_comment = (TextView)convertView.findViewById(R.id.tv_comment);
            convertView.setTag(holder);
        } else holder = (ItemHolder) convertView.getTag();

        final SubNote item = (SubNote)getItem(position);
        
        //head img
        if(item.getUser()!=null){
            String headUrl = item.getUser().getSmall_img();
            AsyncImage.displayUrl(context, headUrl, holder.iv_head);
            holder.tv_name.setText(item.getUser().getUsername());
            // The listener captures the final item, so a tap reports the user of the note this row
            // was bound to.
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(headListener!=null){
                        headListener.onHeadClick(item.getUser());
                    }
                }
            });
        }

        // INVISIBLE rather than GONE keeps the indicator's space in the layout when the note has
        // no photos.
        if(item.getPhotos()!=null&&!item.getPhotos().isEmpty()){
            holder.tv_indictor.setVisibility(View.VISIBLE);
        }else{
            holder.tv_indictor.setVisibility(View.INVISIBLE);
        }
        
        // create_time is in seconds; multiplying by 1000L converts it to milliseconds in long
        // arithmetic, so large values do not overflow int.
        String timeStr = DateUtil.dateFromNow(context, item.getCreate_time()*1000L);
        holder.tv_time.setText(timeStr);
        
        holder.tv_comment.setText(String.valueOf(item.getReply_amount()));

        //content
        String content = item.getText();
        if(!TextUtils.isEmpty(content)){
            List<String> tagList = item.getHashtag();
            SpannableString span = new SpannableString(content);
            if(tagList!=null&&!tagList.isEmpty()){
                for(String tag : tagList){
                    // Hashtags are stored bare and matched in the text wrapped as #tag#, e.g.
                    // "trip" becomes "#trip#".
                    tag = "#"+tag+"#";
                    if(content.contains(tag)){
                        // Only the first occurrence of each tag is styled and later repeats stay
                        // plain; a tag not found in the text is skipped.
                        int start = content.indexOf(tag); 
                        int end = start + tag.length();
                        TopicSpan gSpan = new TopicSpan(tag, null);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the tag
                        // outside the span.
                        span.setSpan(gSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            holder.tv_content.setText(span);
        }else{
            // Clearing the text keeps a recycled row from showing the previous note's content.
            holder.tv_content.setText(null);
        }
        return convertView;
    }

    /**
     * View cache for one row, stored as the row's tag.
     */
    class ItemHolder{
    	public ImageView iv_head;
    	public TextView tv_name;
    	public TextView tv_content;
    	public TextView tv_time;
    	public TextView tv_indictor;
    	public TextView tv_comment;
    }
}
