/*
 * Shows the activity's cities list as an expandable list: each Place is a group and the entries in
 * its getPlaces list are the children. The adapter keeps no copy of the data and reads
 * activity.cities on every call, so the activity must call notifyDataSetChanged after it changes
 * that list. A group whose place list is empty appears as its own single child, so such a place
 * can still be chosen.
 */
package com.garbetix.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garbetix.app.model.Place;

class CityAdapter extends BaseExpandableListAdapter {

    private final ChooseCityAct activity;

    CityAdapter(ChooseCityAct act) {
        this.activity = act;
    }

    @Override
    public int getGroupCount() {
        return activity.cities != null ? activity.cities.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null place or a null place list gives 0 children. An empty list gives 1, standing for
        // the place itself.
        Place parent = activity.cities.get(groupPosition);
        int count = 0;
        if (parent != null && parent.getPlaces() != null) {
            count = parent.getPlaces().size();
            if (count == 0)
                count = 1;//province
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return activity.cities.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Matches getChildrenCount: a null place list gives null, which fits a child count of 0.
        Place parent = activity.cities.get(groupPosition);
        // a province without cities is its own only child
        Object child = parent;
        if (parent != null && parent.getPlaces() != null) {
            if (parent.getPlaces().size() != 0) {
                child = parent.getPlaces().get(childPosition);
            }
        } else {
            child = null;
        }
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the two positions as decimal digits. For example, group 2 and child 5 give "25",
        // which parses to 25.
        StringBuilder buf = new StringBuilder();
        buf.append(groupPosition).append(childPosition);
        return Long.parseLong(buf.toString());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CityItemHolder holder = null;
        // A new row stores its holder in the tag, and a recycled row reads the holder back, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            holder = new CityItemHolder(activity);
            convertView = LayoutInflater.from(activity).inflate(R.layout.area_item_parent_view, parent, false);
            holder.highlightView = (TextView) convertView.findViewById(R.id.tv_parent);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (CityItemHolder) convertView.getTag();
        }
        Place city = (Place) getGroup(groupPosition);
        holder.nameView.setText(city.getName());
        // The highlight view's selected state follows the group's expanded state on every bind.
        if (isExpanded) {
            holder.highlightView.setSelected(true);
        } else {
            holder.highlightView.setSelected(false);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView nameView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.area_item_child_view, parent, false);
            nameView = (TextView) convertView.findViewById(R.id.name);
            // Child rows store the TextView itself as the tag, not a holder.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        // Casts to Place; for a group with no cities this is the group itself.
        nameView.setText(((Place)getChild(groupPosition, childPosition)).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
