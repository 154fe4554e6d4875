/*
 * Shows a pull-to-refresh list of nearby users whose data is owned and loaded by the hosting
 * NearbyPeopleAct, so the fragment only works inside that activity because it casts getActivity()
 * to it. A pull down, a pull up, or an empty list at start calls the activity's loadDataWhenAsked,
 * with true for a pull down and false otherwise. The activity is then expected to call
 * onDataLoaded to end the refresh. Row taps open a chat with the user, and avatar taps open the
 * profile.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.ChatAct;
import com.garbetix.app.NearbyPeopleAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.UserListAdapterV3;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;

import java.util.List;

public class NearbyPeopleListFrag extends Fragment implements OnItemClickListener {

    private ProgressBar pBar = null;
    private TextView tv_no_data = null;
    private PullToRefreshListView mPullListV = null;
    private UserListAdapterV3 mAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_list_frag, container, false);
        pBar = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        mPullListV = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull down to reload and pull up for the next page, and each is forwarded to
        // the activity below.
        mPullListV.setMode(Mode.BOTH);
        mPullListV.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                askDataForParent(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                askDataForParent(false);
            }
        });
        mPullListV.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the list the activity returns here. A null or empty list starts a
        // first load instead of hiding the progress bar.
        List<User> userList = ((NearbyPeopleAct) getActivity()).getData();
        // Keeps the existing adapter, and hands it to the new list view, when the view is rebuilt
        // while the fragment instance survives.
        if (mAdapter == null) {
            mAdapter = new UserListAdapterV3(getActivity(), userList, headClicker);
        }
        mPullListV.setAdapter(mAdapter);
        if (userList == null || userList.isEmpty()) {
            askDataForParent(true);
        } else {
            pBar.setVisibility(View.INVISIBLE);
        }
    }

    private void askDataForParent(boolean isFromHeader) {
        ((NearbyPeopleAct) getActivity()).loadDataWhenAsked(isFromHeader);
    }

    /**
     * Called back with the outcome of a load. The empty-state text follows the size of list even
     * on failure, but the adapter is notified only on success. The progress bar is hidden and the
     * pull gesture is ended in every case, so a failed load does not leave the list stuck
     * refreshing.
     */
    public void onDataLoaded(boolean isSuccess, List<User> list) {
        if (list != null && list.size() > 0) {
            tv_no_data.setVisibility(View.INVISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
        }
        if (isSuccess) {
            mAdapter.notifyDataSetChanged();
        }
        pBar.setVisibility(View.INVISIBLE);
        mPullListV.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the user through the list view's own adapter, so the position is resolved against
        // whatever that adapter holds.
        User u = (User) parent.getAdapter().getItem(position);
        ChatAct.openUserChat(getActivity(), u);
    }

    /**
     * Avatar taps inside a row open that user's profile by id, apart from the row tap that opens a
     * chat.
     */
    private HeadClickListener headClicker = new HeadClickListener() {
        @Override
        public void onHeadClick(User user) {
            AppUtils.openUserProfile(getActivity(),
                    user.getId());
        }
    };


}
