/*
 * Binds Comment items to rows that show an avatar, a floor label, the author's name with a gender
 * icon, the relative time, and text whose @mentions become clickable NameSpans. Each bind creates
 * an ItemClicker for that row's comment, which sends avatar, reply-button and mention taps to the
 * ItemListener, if one was given. Floor numbers continue across pages using the values from
 * setPage, so setPage should be called before the rows of a new page are bound.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.garbetix.app.model.Comment;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.widget.NameSpan;

import java.util.List;

public class HallCommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> mList = null;
    private ItemListener mListener = null;
    /**
     * Controls whether the reply button is shown and wired on each row.
     */
    private boolean canReply = false;
    /**
     * Page values are used only for floor numbering; with the defaults 0 and 10, the first row is
     * floor 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    
    public HallCommentAdapter(Context context, List<Comment> list,
            ItemListener listener, boolean canReply) {
        this.context = context;
        this.mList = list;
        this.mListener = listener;
        this.canReply = canReply;
    }
    
    /**
     * Only stores the values and does not refresh the list, so new floor numbers appear at the
     * next bind.
     */
    public void setPage(int pageIndex,int pageSize){
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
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
        HallCommentHolder holder;
        if (convertView == null) {
            holder = new HallCommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hall_comment_item, parent, false);
            // The tag is set before the lookups; because it is the same holder object, the order
            // does not matter.
            convertView.setTag(holder);
            holder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
            holder.tv_level = (TextView)convertView.findViewById(R.id.tv_level);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            holder.btn_reply = convertView.findViewById(R.id.btn_comment_reply);
            holder.tv_line_top = (View)convertView.findViewById(R.id.tv_line_top);
            holder.tv_line_bottom =(View)convertView.findViewById(R.id.tv_line_bottom);
            
        } else holder = (HallCommentHolder) convertView.getTag();

        final Comment item = (Comment)getItem(position);
        // A new ItemClicker on each bind ties the click callbacks to this row's current comment.
        final ItemClicker itemClicker = new ItemClicker(item);
        //head img
        String headUrl = item.getUser().getSmall_img();
        AsyncImage.displayUrl(context, headUrl, holder.iv_head);
        
        //Level
        int floor = pageSize * pageIndex + position + 1;
        String floorStr = "L"+String.valueOf(floor);
        holder.tv_level.setText(floorStr);
        // Connector lines: the first row hides its top line, the last row hides its bottom line,
        // and middle rows show both. A single-row list takes the first branch, so its bottom line
        // stays visible.
        if(position == 0){
            holder.tv_line_top.setVisibility(View.INVISIBLE);
            holder.tv_line_bottom.setVisibility(View.VISIBLE);
        }else if(position + 1 == getCount()){
            holder.tv_line_top.setVisibility(View.VISIBLE);
            holder.tv_line_bottom.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_line_top.setVisibility(View.VISIBLE);
            holder.tv_line_bottom.setVisibility(View.VISIBLE);
        }
        //head name
        holder.tv_name.setText(item.getUser().getUsername());
        int gender = item.getUser().getSex();
        Drawable right;
        // A sex value of 1 selects the boy icon; any other value selects the girl icon.
        if(gender == 1)
            right = context.getResources().getDrawable(R.drawable.ic_gender_boy);
        else
            right = context.getResources().getDrawable(R.drawable.ic_gender_girl);

        // Draws the gender icon at its intrinsic size to the right of the name.
        holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        
        //time
        
        String dateStr = DateUtil.dateFromNow(context, item.getCreate_time()*1000L);
        holder.tv_time.setText(dateStr);
        
        //content
        String text = item.getText();
        if(!TextUtils.isEmpty(text)){
            List<String> atList = item.getAt();
            SpannableString span = new SpannableString(text);
            if(atList!=null&&!atList.isEmpty()){
                for(String name : atList){
                    // Mentions are matched as "@name". Only the first occurrence in the text
                    // becomes clickable, and names absent from the text are skipped.
                    name = "@"+name;
                    if(text.contains(name)){
                        int start = text.indexOf(name); 
                        int end = start + name.length();
                        NameSpan namSpan = new NameSpan(name, itemClicker);
                        span.setSpan(namSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // With empty text the content view is cleared below so a recycled row shows nothing.
            holder.tv_content.setText(span);
        }else{
            holder.tv_content.setText("");
        }
        // Setting the avatar listener on every bind replaces the one left from the row's previous
        // comment.
        holder.iv_head.setOnClickListener(itemClicker);
        //reply
        if(canReply){
            holder.btn_reply.setVisibility(View.VISIBLE);
            holder.btn_reply.setOnClickListener(itemClicker);
        }else{
            // GONE takes the reply button out of the layout when replying is disabled.
            holder.btn_reply.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    class ItemClicker implements View.OnClickListener,NameSpan.NameClickListener{
        private Comment item;
        
        public ItemClicker(Comment item){
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                // Dispatch is by view id, so only the avatar and reply-button ids trigger
                // callbacks; taps on other views that use this clicker do nothing.
                switch (v.getId()) {
                case R.id.iv_head:
                    mListener.onHeadClick(item.getUser());
                    break;
                case R.id.btn_comment_reply:
                    mListener.onReplyClick(item);
                default:
                    break;
                }
            }
        }

        @Override
        public void onNameClick(CharSequence name) {
            // Mention taps are dropped when no ItemListener was given.
            if(mListener!=null){
                mListener.onNameClick(name);
            }
        }
        
    }
    
    /**
     * Per-row view cache stored as the row's tag.
     */
    public static class HallCommentHolder{
            public ImageView iv_head;
            public TextView tv_name;
            public TextView tv_content;
            public TextView tv_time;
            public TextView tv_level;
            public View tv_line_top;
            public View tv_line_bottom;
            public View btn_reply;
    }

    /**
     * Callbacks for mention, reply and avatar taps on a comment row.
     */
    public interface ItemListener{
        void onNameClick(CharSequence name);
        void onReplyClick(Comment comment);
        void onHeadClick(User user);
    }
}
