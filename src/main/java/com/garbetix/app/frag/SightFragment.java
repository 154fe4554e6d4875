/*
 * Shows a grid of sights loaded page by page from the server, with pull-to-refresh at both ends
 * and a button showing the stored city. `page` holds the index of the last page received, with -1
 * meaning nothing is loaded yet. Pull-down resets it to -1, pull-up keeps it, and loadData always
 * asks for page+1. Each accepted reply replaces the list when page is -1 and otherwise appends to
 * it, then advances page. The views are wired in onCreateView through init, the first load starts
 * in onActivityCreated, and taps on items, the city button or the search field open other screens.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garbetix.app.MainTabAct;
import com.garbetix.app.R;
import com.garbetix.app.SearchAllAct;
import com.garbetix.app.SightInfoAct;
import com.garbetix.app.SightSubAct;
import com.garbetix.app.adapter.SightAdapter;
import com.garbetix.app.model.Sight;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.StringUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.SightListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * SightFragment---景点
 */
public class SightFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private final String TAG = SightFragment.class.getName();
	
    /**
     * Kept as a field, so loaded sights survive view recreation; the adapter built in init wraps
     * this same list, so loadData changes it in place and then notifies the adapter.
     */
    private List<Sight> mList = new ArrayList<Sight>();
    private SightAdapter mAdapter = null;
    /**
     * Index of the last page received, -1 before any. Example: at -1 the request asks for
     * pageIndex 0; a non-empty reply moves it to 0, so the next pull-up asks for pageIndex 1.
     */
    private int page = -1;
    private String keyword = null;
    private PullToRefreshGridView mPullRefreshListView;
    private Button btn_city;
    private ProgressBar pBar;
    private TextView tv_no_data;

    /**
     * Set when the first load starts; onActivityCreated loads again only if this is false or the
     * list is still empty.
     */
    private boolean isDataLoaded = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_sight, container, false);
        init(contentView);
        return contentView;
    }

    private void init(View view) {
        btn_city = (Button)view.findViewById(R.id.btn_loc_region);
        btn_city.setOnClickListener(this);
        
        view.findViewById(R.id.tv_fake_search).setOnClickListener(this);
        
        mPullRefreshListView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        // BOTH enables pull-down (restart from the first page) and pull-up (next page).
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting to -1 makes loadData request page 0 and makes the reply clear the old
                // items before adding.
                page = -1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData();
            }
        });
        pBar = (ProgressBar) view.findViewById(R.id.progressbar);
        tv_no_data = (TextView)view.findViewById(R.id.tv_no_data);
        mAdapter = new SightAdapter(getActivity(), mList);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(this);
        // Universal Image Loader's PauseOnScrollListener suspends image loading while the grid is
        // scrolled or flung and resumes it when scrolling stops.
        mPullRefreshListView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        
        // The spinner shows only when there is nothing to display; a recreated view that still has
        // items skips it.
        if (mList.size() <= 0) {
            pBar.setVisibility(View.VISIBLE);
        }
        
        onLocationChanged();
    }
    
    private void loadData() {
        String url = "https://api.tripapp.example/sightseeing/";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getActivity());
        builder.appendQueryParameter("ak", userkey);
        // keyword is sent only when non-blank; otherwise the query carries no keyword filter.
        if (StringUtils.isNotBlank(keyword))
        	builder.appendQueryParameter("keyword", keyword);
        // The server page is page+1, with a fixed size of 20 items per page.
        builder.appendQueryParameter("pageIndex", String.valueOf(page+1));
        builder.appendQueryParameter("pageSize", String.valueOf(20));

        // The request is queued through the host activity, which must be a MainTabAct, or the cast
        // throws ClassCastException.
        BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(Request.Method.GET, builder.toString(), SightListResponse.class,
                new Response.Listener<SightListResponse>() {
            @Override
            public void onResponse(SightListResponse response) {
                pBar.setVisibility(View.INVISIBLE);
                // When handleResponse rejects the reply, the list and page stay unchanged; only
                // the spinner and the refresh indicator are reset.
                if(AppUtils.handleResponse(getActivity(), response)) {
                    // -1 means this reply answers a fresh load, so the previous items are dropped
                    // first.
                    if (page == -1) {
                    	mList.clear();
                    }
                    List<Sight> tempList = response.getData().getSightseeings();
                    // page advances only on a non-empty reply, so after an empty one the next
                    // pull-up asks for the same page again.
                    if(tempList != null && tempList.size() > 0){
                    	page++;
                    	mList.addAll(tempList);
                    } else {
                        // An empty first page and an empty later page get different toasts:
                        // nothing at all versus no more items.
                        if (page == -1) {
                            AppUtils.showInfoToast(getActivity());
                        } else {
                            AppUtils.showHintToast(getActivity());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    if(mList.isEmpty()) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.INVISIBLE);
                    }
                }
                // Ends the pull indicator whether or not the reply was accepted; the error path
                // does the same, so the grid never stays in the refreshing state.
                mPullRefreshListView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showGenericError(getActivity());
                pBar.setVisibility(View.INVISIBLE);
                mPullRefreshListView.onRefreshComplete();
            }
        });
        ((MainTabAct) getActivity()).addRequest(request, TAG+ "loadData");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the city button again now that the activity is ready, in addition to the call
        // at the end of init.
        onLocationChanged();
        if (!isDataLoaded || mList.isEmpty()) {
        	isDataLoaded = true;
        	loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> patent, View view, int position, long id) {
        // The item comes from the view's adapter at the tapped position; its id and name are
        // passed to the sub page.
        Sight sight = (Sight) patent.getAdapter().getItem(position);
        SightSubAct.callMe(getActivity(), sight.getId(), sight.getName());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fake_search:
		case R.id.id_btn_search:
			SearchAllAct.callMe(getActivity());
			break;
		case R.id.btn_loc_region:
			// The city button opens the info screen only when a city is stored; with none, the tap
			// does nothing.
			String city = LocationPreference.getCity(getActivity());
			if (!TextUtils.isEmpty(city)) {
				SightInfoAct.callMe(getActivity(), city);
			}
			break;

		default:
			break;
		}
	}
	
	public void onLocationChanged() {
		// btn_city is null until init runs, so a call before onCreateView changes nothing.
		if (btn_city != null) {
			String city = LocationPreference.getCity(getActivity());
			// An empty city hides the button but keeps its space, because it uses INVISIBLE and
			// not GONE.
			if (!TextUtils.isEmpty(city)) {
				btn_city.setText(city);
				btn_city.setVisibility(View.VISIBLE);
			} else {
				btn_city.setVisibility(View.INVISIBLE);
			}
		}
	}
}
