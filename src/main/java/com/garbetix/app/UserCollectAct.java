/*
 * Shows a user's collected items in two swipeable pages under a round tab strip: the user's routes
 * and their collected travel notes. The user id from the "id" extra and the tab titles from a
 * string array are stored in fields that the inner adapter reads when it builds fragments and
 * reports its page count.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garbetix.app.adapter.TabFragmentPageAdapter;
import com.garbetix.app.frag.TravelNoteListFragV2;
import com.garbetix.app.frag.UserRouteFrag;
import com.garbetix.app.inter.TabSource;
import com.garbetix.app.widget.RoundTab;

import java.util.Arrays;
import java.util.List;

public class UserCollectAct extends BaseSessionAct {

    private RoundTab mRoundTab = null;
    private ViewPager mPagerV = null;
    private CollectFragmentAdapter mAdapter = null;
    private CharSequence[] tabArr = null;
    private int userId;

    public static void callMe(Activity act, int userId) {
        Intent intent = new Intent(act, UserCollectAct.class);
        intent.putExtra("id", userId);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_collect);

        mRoundTab = (RoundTab) this.findViewById(R.id.round_tab);
        mPagerV = (ViewPager) this.findViewById(R.id.pager);
        // Defaults to 0 here when the extra is missing.
        userId = getIntent().getIntExtra("id", 0);
        // Loaded before the adapter is created, since getCount and getTabTitles read this array.
        tabArr = this.getResources().getStringArray(R.array.collect_tabs);
        mAdapter = new CollectFragmentAdapter(this.getSupportFragmentManager());
        mPagerV.setAdapter(mAdapter);
        mRoundTab.bindViewPager(mPagerV);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            this.finish();
            break;
        }
    }

    /**
     * Inner, non-static class so it can read userId and tabArr from the activity.
     */
    class CollectFragmentAdapter extends TabFragmentPageAdapter implements TabSource {
        public CollectFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            // Only positions 0 and 1 build a fragment and any other position returns null, so the
            // collect_tabs array and these branches must stay in step.
            if (position == 0) {
                UserRouteFrag routeFrag = new UserRouteFrag();
                routeFrag.setUserId(userId);
                frag = routeFrag;
            } else if (position == 1) {
                TravelNoteListFragV2 noteFrag = new TravelNoteListFragV2();
                noteFrag.setTypeAndId(TravelNoteListFragV2.V2Type.Collect, userId);
                frag = noteFrag;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return tabArr.length;
        }

        @Override
        public List<CharSequence> getTabTitles() {
            return Arrays.asList(tabArr);
        }
    }

}
