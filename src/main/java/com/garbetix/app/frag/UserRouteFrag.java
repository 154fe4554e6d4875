/*
 * Lists the routes collected by one user in a pull-to-refresh list, loaded a page at a time. page
 * holds the last page loaded, with -1 meaning none. Each request asks for page + 1, and pulling
 * down resets page to -1 so the response replaces the list. setUserId must be called before the
 * activity is created, because onActivityCreated triggers the first load and the id is part of the
 * request path. Tapping a row opens that route's details.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.RouteDetailAct;
import com.garbetix.app.adapter.RouteAdapter;
import com.garbetix.app.model.Route;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.RouteResponse;

import java.util.ArrayList;
import java.util.List;

public class UserRouteFrag extends Fragment implements AdapterView.OnItemClickListener {

    private final String TAG = UserRouteFrag.class.getName();

    private PullToRefreshListView mPullRefreshListView;
    private RouteAdapter mAdapter;
    private ProgressBar pBar = null;
    private TextView tv_no_data;

    /**
     * -1 means nothing is loaded yet; the next successful response clears mList before adding to
     * it.
     */
    private int page = -1;
    private List<Route> mList = new ArrayList<Route>();
    /**
     * Stays 0 until setUserId is called, and that value would then go into the request path.
     */
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_route_frag, container, false);
        pBar = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = -1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        // The adapter and click listener go on the inner ListView rather than on the
        // pull-to-refresh wrapper.
        ListView listV = mPullRefreshListView.getRefreshableView();
        mAdapter = new RouteAdapter(getActivity(), mList);
        listV.setAdapter(mAdapter);
        listV.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads every time the activity is created, using page as it currently stands; there is no
        // already-loaded check.
        loadData();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    private void loadData() {
        Uri.Builder builder = Uri.parse(String.format("https://api.travel-app.example/v2/user/%d/collect/route", userId))
                .buildUpon();
        String userkey = UserPreference.getUserKey(getActivity());
        builder.appendQueryParameter("ak", userkey);
        // Example: starting at -1 requests page 0; a non-empty response moves page to 0, so the
        // next pull-up requests page 1.
        builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));
        BasicRequest<RouteResponse> request = new BasicRequest<RouteResponse>(builder.toString(),
                RouteResponse.class, new Response.Listener<RouteResponse>() {
                    @Override
                    public void onResponse(RouteResponse response) {
                        pBar.setVisibility(View.GONE);
                        if (AppUtils.handleResponse(getActivity(), response)) {
                            if (page == -1) {
                                mList.clear();
                            }

                            List<Route> tempList = response.getData().getRoutes();
                            // An empty page leaves page unchanged, so the next pull-up asks for
                            // the same index again.
                            if (tempList != null && tempList.size() > 0) {
                                page++;
                                mList.addAll(tempList);
                            }
                            mAdapter.notifyDataSetChanged();

                            if (mList.isEmpty()) {
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            else {
                                tv_no_data.setVisibility(View.INVISIBLE);
                            }

                        }
                        // Called on both the success and error paths so the pull indicator always
                        // stops.
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pBar.setVisibility(View.GONE);
                        AppUtils.showGenericError(getActivity());
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
        ((BaseActivity) getActivity()).addRequest(request, TAG + "loadData");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Route r = (Route) ((Adapter) parent.getAdapter()).getItem(position);
        // Opens the route detail screen by the tapped route's id.
        RouteDetailAct.callMe(getActivity(), r.getId());
    }

}
