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

/**
 * Grid adapter over a fixed set of tag images; every cell view is built up front and reused, so
 * getView ignores convertView.
 */
public class UserTagPicAdapter extends BaseAdapter {

    private List<UserTag> tags= new ArrayList<UserTag>();
    /**
     * Holds labels, not tags; toggleTag keeps each label at most once.
     */
    public List<String> selectedTags = new ArrayList<String>();
    private List<View> tagViews = new ArrayList<View>();
    private Context context;

    public UserTagPicAdapter(Context context)
    {
        this.context = context;
        // Tags must be loaded before views are made, since createTagViews iterates getCount and
        // reads each tag.
        loadTags();
        createTagViews();
    }
    private View createTagView(int position)
    {
        // Inflated without a parent because the view is created before any grid exists.
        View view = LayoutInflater.from(context).inflate(2130903302, null, false);
        ImageView imageView = (ImageView)view.findViewById(R.id.tag_pic);
        // The image view is kept in the tag so toggleTag can reach it from the cell view.
        view.setTag(imageView);
        imageView.setImageResource(((UserTag)getItem(position)).resId);
        return view;
    }

    private void loadTags()
    {
        addTag(2131166055, 2130837841 );
        addTag(2131166056, 2130837844 );
        addTag(2131166057, 2130837847 );
        addTag(2131166058, 2130837850 );
        addTag(2131166059, 2130837853 );
        addTag(2131166060, 2130837856 );

        addTag(2131166061, 2130837859 );
        addTag(2131166062, 2130837862 );
        addTag(2131166063, 2130837865 );
        addTag(2131166064, 2130837868 );
        addTag(2131166065, 2130837871 );
        addTag(2131166066, 2130837874);

        addTag(2131166067, 2130837877 );
        addTag(2131166068, 2130837880 );
        addTag(2131166069, 2130837883 );
    }

    private void addTag(int labelResId, int resId)
    {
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
     * Flips the label in the selection and sets the image's selected state to match; v must be a
     * view created by this adapter.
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
        // Returns the same view each time for a position; the views outlive any one grid they
        // appear in.
        return tagViews.get(position);
    }

}
