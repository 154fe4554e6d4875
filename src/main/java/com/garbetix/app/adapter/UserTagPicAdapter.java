/*
 * Grid adapter for a fixed set of fifteen picture tags, each a label and an image resource. All
 * item views are inflated once in the constructor and returned as they are by getView, so the
 * selected state that toggleTag sets on a view's image stays with its position. Selected labels
 * are kept in the public selectedTags list for callers to read.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbetix.app.R;
import com.garbetix.app.model.UserTag;

import java.util.ArrayList;
import java.util.List;

public class UserTagPicAdapter extends BaseAdapter {

    private List<UserTag> tags= new ArrayList<UserTag>();
    public List<String> selectedTags = new ArrayList<String>();
    private List<View> tagViews = new ArrayList<View>();
    private Context context;

    public UserTagPicAdapter(Context context)
    {
        this.context = context;
        // Tags must be loaded first, since createTagViews loops over getCount and reads each tag's
        // image.
        loadTags();
        createTagViews();
    }
    private View createTagView(int position)
    {
        View view = LayoutInflater.from(context).inflate(2130903302, null, false);
        ImageView imageView = (ImageView)view.findViewById(R.id.tag_pic);
        // The image view is stored as the tag so toggleTag can reach it from the item view alone.
        view.setTag(imageView);
        imageView.setImageResource(((UserTag)getItem(position)).resId);
        return view;
    }

    private void loadTags()
    {
        addTag(R.string.user_tag_01, 2130837841 );
        addTag(R.string.user_tag_02, 2130837844 );
        addTag(R.string.user_tag_03, 2130837847 );
        addTag(R.string.user_tag_04, 2130837850 );
        addTag(R.string.user_tag_05, 2130837853 );
        addTag(R.string.user_tag_06, 2130837856 );

        addTag(R.string.user_tag_07, 2130837859 );
        addTag(R.string.user_tag_08, 2130837862 );
        addTag(R.string.user_tag_09, 2130837865 );
        addTag(R.string.user_tag_10, 2130837868 );
        addTag(R.string.user_tag_11, 2130837871 );
        addTag(R.string.user_tag_12, 2130837874);

        addTag(R.string.user_tag_13, 2130837877 );
        addTag(R.string.user_tag_14, 2130837880 );
        addTag(R.string.user_tag_15, 2130837883 );
    }

    private void addTag(int labelResId, int resId)
    {
        // The label is resolved to text here, so selectedTags holds display strings.
        String label = context.getResources().getString(labelResId);
        UserTag tag = new UserTag(label, resId);
        tags.add(tag);
    }


    private void createTagViews()
    {
        for(int i=0; i<getCount(); i++)
        {
            View v = createTagView(i);
            tagViews.add(v);
        }
    }

    /**
     * Flips the label's membership, then sets the image's selected state from the list; e.g.
     * toggling the same label twice removes it and unselects. Labels compare by equals, so two
     * tags with the same text share one entry.
     */
    public void toggleTag(String label, View v)
    {
        if(selectedTags.contains(label))
        {
            selectedTags.remove(label);
        }
        else{
            selectedTags.add(label);
        }

        ImageView imageView = (ImageView) v.getTag();
        if(selectedTags.contains(label))
        {
            imageView.setSelected(true);
        }
        else
        {
            imageView.setSelected(false);

        }
    }

    @Override
    public int getCount() {
        return tags!=null?tags.size():0;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; the prebuilt view for the position is returned every time.
        return tagViews.get(position);
    }

}
