/*
 * Shows a pull-to-refresh grid of sights fetched page by page, optionally filtered by a search
 * keyword. Pulling down or starting a search resets pageIndex to 0 and reloads; pulling up
 * requests the page pageIndex currently points to. loadTravelSight builds the query and queues it
 * through the host BaseActivity. The response callback then replaces or extends mSightList, which
 * the adapter reads directly. A host can hold loading off with waitForSearch until startSearch
 * supplies a keyword.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.adapter.TravelSightAdapter;
import com.garbetix.app.model.Sight;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.SightListResponse;

import java.util.ArrayList;
import java.util.List;

public class TravelSightListFrag extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Combined with the method name to tag the queued request.
     */
    private final String TAG = SightFragment.class.getName();

    private PullToRefreshGridView mPullRefreshListView;

    /**
     * Shared with the adapter by reference; as a fragment field it outlives view recreation, so
     * the adapter built in onCreateView sees items already loaded.
     */
    private List<Sight> mSightList = new ArrayList<Sight>();
    private TravelSightAdapter mSightAdapter = null;
    private ProgressBar pBar_sight;
    private TextView tv_no_data;
    /**
     * Index of the next page to request; while it is 0 the next successful response replaces the
     * list instead of appending.
     */
    private int pageIndex = 0;
    private String keyword = null;

    /**
     * While true, loadTravelSight sends no request.
     */
    private boolean isWaitForSearch = false;
    private boolean isDataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containter, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_travel_sight_list, containter, false);
        mPullRefreshListView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        // BOTH enables both pull directions, handled below as a reset to the first page and as a
        // load of the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex = 0;
                loadTravelSight();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadTravelSight();
            }
        });
        pBar_sight = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);

        mSightAdapter = new TravelSightAdapter(getActivity(), mSightList);
        mPullRefreshListView.setAdapter(mSightAdapter);
        mPullRefreshListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only on first creation or when earlier loads left the list empty, so returning to
        // a populated fragment does not refetch.
        if (!isDataLoaded || mSightList.isEmpty()) {
            isDataLoaded = true;
            pBar_sight.setVisibility(View.VISIBLE);
            loadTravelSight();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Sight item = (Sight) ((Adapter) parent.getAdapter()).getItem(position);
        // Opens the detail screen using the id of the tapped sight.
        TravelSightDetailAct.startById(getActivity(), item.getId());
    }

    /**
     * Clears the wait flag before loading so the request actually goes out; resetting pageIndex
     * makes the response replace the current results.
     */
    public void startSearch(String keyword) {
        this.keyword = keyword;
        this.isWaitForSearch = false;
        this.pageIndex = 0;
        loadTravelSight();
    }

    public void waitForSearch(boolean isWait) {
        this.isWaitForSearch = isWait;
    }

    void loadTravelSight() {
        if (!this.isWaitForSearch) {
            String url = "https://api.travel-app.example/v2/sightseeing";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            String userkey = UserPreference.getUserKey(getActivity());
            builder.appendQueryParameter("ak", userkey);
            builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
            // Pages are requested ten sights at a time.
            builder.appendQueryParameter("pageSize", String.valueOf(10));
            // A null or empty keyword leaves the parameter off, giving the unfiltered list.
            if (!TextUtils.isEmpty(this.keyword)) {
                builder.appendQueryParameter("keyword", this.keyword);
            }
            BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(0, builder.toString(),
                    SightListResponse.class, new Response.Listener<SightListResponse>() {
                        @Override
                        public void onResponse(SightListResponse response) {
                            pBar_sight.setVisibility(View.INVISIBLE);
                            if (AppUtils.handleResponse(getActivity(), response)) {
                                // A first-page response replaces the list; later pages append to
                                // it.
                                if (pageIndex == 0) {
                                    mSightList.clear();
                                }

                                List<Sight> tempList = response.getData().getSightseeings();
                                // pageIndex advances only when a page had items: after page 0
                                // returns 10 sights it becomes 1, and an empty page 1 leaves it at
                                // 1, so the next pull-up asks for page 1 again.
                                if (tempList != null && tempList.size() > 0) {
                                    pageIndex++;
                                    mSightList.addAll(tempList);
                                }
                                else {
                                    // An empty first page and an empty later page get different
                                    // toasts.
                                    if (pageIndex == 0) {
                                        AppUtils.showInfoToast(getActivity());
                                    }
                                    else {
                                        AppUtils.showHintToast(getActivity());
                                    }
                                }
                                mSightAdapter.notifyDataSetChanged();

                                // The no-data label reflects the whole accumulated list, not just
                                // this page.
                                if (mSightList.isEmpty()) {
                                    tv_no_data.setVisibility(View.VISIBLE);
                                }
                                else {
                                    tv_no_data.setVisibility(View.INVISIBLE);
                                }

                            }
                            // Ends the pull animation whether or not handleResponse accepted the
                            // response.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.showGenericError(getActivity());
                            pBar_sight.setVisibility(View.INVISIBLE);
                            mPullRefreshListView.onRefreshComplete();
                        }
                    });
            ((BaseActivity) getActivity()).addRequest(request, TAG + "loadTravelSight");
        }
        else {
            // While waiting for a search no request is made; only the progress bar is hidden.
            pBar_sight.setVisibility(View.INVISIBLE);
        }

    }

}
