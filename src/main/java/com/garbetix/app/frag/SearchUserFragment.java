/*
 * Shows paged user search results in a pull-to-refresh list. Tapping a row opens a chat with the
 * user, tapping a head opens the profile, and selecting a user follows them. The keyword arrives
 * from a hosting SearchAct through loadData, or directly through setKeyword. Both lead to the
 * private loadData(boolean), which queues a request on the hosting BaseActivity and, on response,
 * updates users, pageIndex and the empty label. UserListAdapter is built with the users list,
 * which is then changed in place before each notifyDataSetChanged.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ChatAct;
import com.garbetix.app.R;
import com.garbetix.app.SearchAct;
import com.garbetix.app.SearchAct$SearchImpl;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.adapter.UserListAdapter$Listener;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncFollow;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户列表界面
 *
 */
public class SearchUserFragment extends BaseFragment implements SearchAct$SearchImpl {

    private final String logTag = SearchUserFragment.class.getCanonicalName();

    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.tv_no_data)
    TextView tv_no_data;
    @InjectView(R.id.list_view)
    PullToRefreshListView mPullListV;

    /**
     * Results across all loaded pages; emptied when a response arrives while pageIndex is 0.
     */
    List<User> users = new ArrayList<User>();
    UserListAdapter adapter = null;

    /**
     * Index of the next page to fetch; only a non-empty response moves it forward.
     */
    int pageIndex = 0;

    private String keyword = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_search_result;
    }

    @Override
    public void loadData() {
        // Hides the spinner, then defers to setKeyword, which skips the request for an unchanged
        // keyword when results are already shown.
        progressBar.setVisibility(View.INVISIBLE);
        if(getActivity() instanceof SearchAct){
            SearchAct act = (SearchAct)getActivity();
            setKeyword(act.keyword);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // The adapter and its listeners are built once, so a recreated view reuses them along with
        // the users already loaded.
        if(adapter==null){
            adapter = new UserListAdapter(getActivity(), users, new HeadClickListener() {
                @Override
                public void onHeadClick(User user) {
                    AppUtils.openUserProfile(getActivity(), user.getId());
                }
            });
            adapter.setSelectable(true);
            adapter.setListener(new UserListAdapter$Listener() {
                @Override
                public void onUserSelected(User user) {
                    // Selecting a user in the adapter sends a follow for that user's id.
                    AsyncFollow.follow(getActivity(), user.getId());
                }
            });
        }

        // Pulling down refetches from page 0; pulling up fetches the next page.
        mPullListV.setMode(Mode.BOTH);
        mPullListV.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        mPullListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2,
                                    long arg3) {
                User user = (User) parent.getAdapter()
                        .getItem(arg2);
                // Tapping a row opens a chat with that user.
                ChatAct.openUserChat(getActivity(), user);
            }
        });

        mPullListV.setAdapter(adapter);
    }

    private void loadData(final boolean refresh){
        // Resetting to 0 here is what makes the response handler replace the list rather than
        // append to it.
        if(refresh){
            pageIndex = 0;
        }

        Uri.Builder ub = Uri.parse(APPConstant.SEARCH_USER_URL)
                .buildUpon();
        ub.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        ub.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        ub.appendQueryParameter("pageSize", String.valueOf(10));
        ub.appendQueryParameter("keyword", keyword);

        BasicDataRequest<UserListData> request = new BasicDataRequest<UserListData>(ub.toString(), UserListData.class,
                new CodeListener<UserListData>() {
                    public void handleResult(int code, String msg,
                                             UserListData data) {
                        if (AppUtils.handleResponseStatus(getActivity(),
                                code, msg)) {
                            // This check uses pageIndex as it is when the answer arrives, not as
                            // it was when the request was sent.
                            if(pageIndex==0){
                                users.clear();
                            }

                            List<User> ls = data.getUsers();

                            // Trace: a refresh gets eight users, so the list becomes those eight
                            // and pageIndex becomes 1. Pulling up then sends pageIndex 1; twelve
                            // more users are appended and pageIndex becomes 2. An empty reply
                            // instead leaves it at 1 with a hint toast. An empty first page shows
                            // the info toast and the empty label.
                            if(ls!=null && ls.size()>0){
                                pageIndex++;
                                users.addAll(ls);
                            } else if(pageIndex==0){
                                AppUtils.showInfoToast(getActivity());
                            } else {
                                AppUtils.showHintToast(getActivity());
                            }
                            adapter.notifyDataSetChanged();

                            // The empty label reflects the whole gathered list, not just this
                            // page.
                            if(users.isEmpty()){
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Sits outside the status check, so the indicators stop even when AppUtils
                        // rejects the status.
                        progressBar.setVisibility(View.INVISIBLE);
                        mPullListV.onRefreshComplete();
                    }

                    @Override
                    public void onCodeResponse(int code, String msg, UserListData data) {
                        handleResult(code, msg, data);
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure shows a generic error and leaves users and pageIndex unchanged.
                AppUtils.showGenericError(getActivity());
                progressBar.setVisibility(View.INVISIBLE);

                mPullListV.onRefreshComplete();
            }
        });

        ((BaseActivity)getActivity()).addRequest(request, logTag+"loadData");
        // Stays visible until either listener hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setKeyword(String key) {
        // A null or empty key does nothing; the same key reloads only when no users are loaded,
        // for example after an empty first result.
        if(!TextUtils.isEmpty(key) && (!key.equals(keyword) || users.isEmpty())){
            keyword = key;

            loadData(true);
        }
    }
}
