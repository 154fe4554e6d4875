/*
 * Pages through a list of photo tree nodes, one NestedViewSwitcher per page, each given an
 * ImageSwitchAdapter for its node and the shared allowSwitch flag. The page view itself is the key
 * object, so isViewFromObject is an identity check and destroyItem removes that same view from the
 * container.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;

import java.util.List;

public class ExpandPhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<NestedViewSwitcher.TreeNode<NestedPhoto>> nodes;
    private boolean allowSwitch;

    public ExpandPhotoPagerAdapter(Context context, List<NestedViewSwitcher.TreeNode<NestedPhoto>> nodes, boolean allowSwitch) {
        this.context = context;
        this.nodes = nodes;
        this.allowSwitch = allowSwitch;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only switcher views are removed; any other object is ignored.
        if (object instanceof NestedViewSwitcher) {
            container.removeView((NestedViewSwitcher) object);
        }
    }

    @Override
    public int getCount() {
        // A null node list yields zero pages.
        return nodes != null ? nodes.size(): 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NestedViewSwitcher nestedViewSwitcher = (NestedViewSwitcher) LayoutInflater.from(context)
                .inflate(R.layout.item_nestedviewswitcher, container, false);
        NestedViewSwitcher.TreeNode<NestedPhoto> treeNode = nodes.get(position);
        nestedViewSwitcher.setAdapter(new ImageSwitchAdapter(context, treeNode, allowSwitch));
        // The view is inflated without attaching and then added here, since instantiateItem must
        // add its page to the container itself.
        container.addView(nestedViewSwitcher);

        return nestedViewSwitcher;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
