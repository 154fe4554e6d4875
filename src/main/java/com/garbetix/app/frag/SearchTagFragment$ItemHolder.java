/*
 * Holds the two labels of one tag row, looked up once from the row view, and writes a RichTag's
 * name and count into them. The fragment reference gives access to the activity's resources for
 * the count text.
 */
package com.garbetix.app.frag;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.R;
import com.garbetix.app.model.RichTag;

class SearchTagFragment$ItemHolder {
    @InjectView(R.id.tv_tagname) public TextView tv_name;
    @InjectView(R.id.tv_tagcount) public TextView tv_count;

    final SearchTagFragment fragment;

    public SearchTagFragment$ItemHolder(SearchTagFragment frag, View view){
        this.fragment = frag;

        ButterKnife.inject(this, view);
    }

    public void bind(final RichTag tag){
        tv_name.setText(tag.getTag());
        // Formats photo_count with the tag's count, so the fragment must be attached to an
        // activity whenever a row is bound.
        String sCount = fragment.getActivity().getResources().getString(R.string.photo_count, tag.getCount());
        tv_count.setText(sCount);
    }
}
