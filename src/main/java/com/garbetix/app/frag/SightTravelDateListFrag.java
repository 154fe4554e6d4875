/*
 * Lists travel dates of one kind in a ListView, ten per page, and requests the next page when the
 * footer is tapped. Callers pick the kind with setType, setTypeAndId or setTypeAndCity, and
 * loadData builds the endpoint and query from it. After waitForParent(true), loading is held back
 * until the host calls onHeaderMeasured, which adds a blank header of the measured size, attaches
 * the adapter and starts the first load. A local broadcast receiver, live from onCreate to
 * onDestroy, raises comment counts and removes deleted dates in the loaded list. Each accepted
 * reply also reports the total to a TravelSightDetailAct host.
 */
package com.garbetix.app.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.TravelDateDetailAct;
import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.adapter.TravelDateListAdapter;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.TravelDateListResponse;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合线路的约游列表页
 */
public class SightTravelDateListFrag extends Fragment implements AdapterView.OnItemClickListener{
    
    private final String TAG = SightTravelDateListFrag.class.getName();
    
    private ProgressBar pBar = null;
    private TextView tv_no_data = null, tv_loading;
    private ListView mPullListV = null;
    private List<TravelDate> mList = new ArrayList<TravelDate>();
    private TravelDateListAdapter mAdapter = null;
    /**
     * Next page to request, starting at 0; a new task resets it to 0 and each non-empty reply
     * raises it by one. Example: a first reply of 10 items sets it to 1, so a footer tap then asks
     * for pageIndex 1.
     */
    private int pageIndex = 0;
    /**
     * Selects the endpoint in loadData; null or an unmatched value falls through to the plain list
     * endpoint.
     */
    private TravelDateListFrag.DateType type;
    private int userId;
    private String city;
    
    /**
     * While true, loadData does nothing; onHeaderMeasured clears it.
     */
    private boolean isWaitForParent = false;
    
    /**
     * Blank header sized from the host's measured header, created once and then reused.
     */
    private TextView mBaseHeader = null;
    private View mBaseFooter = null;
    /**
     * Starts true so footer taps are ignored until the first response or error arrives. It is set
     * back to true whenever a later request starts.
     */
    private boolean isLoading = true;
    
    /**
     * Both actions are registered in onCreate; each looks up the date by id in the loaded list and
     * ignores ids that are not there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garbetix.app_action_travel_date_commented".equals(action)) {
                // The commented date's id comes in the "target.id" extra and defaults to 0 when
                // absent.
                int id = intent.getIntExtra("target.id", 0);
                TravelDate item = findItem(id);
                if (item != null) {
                    int commentCount = item.getReply_amount();
                    // Raises the count locally instead of reloading, so the row shows the new
                    // comment at once.
                    item.setReply_amount(commentCount+1);
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.garbetix.app_action_travel_date_deleted".equals(action)) {
                // the deleted item's id is sent under the action name as key
                int id = intent.getIntExtra(action, 0);
                TravelDate item = findItem(id);
                if (item != null) {
                    mList.remove(item);
                    mAdapter.notifyDataSetChanged();
                }
            } 
        }
    };
    
    /**
     * Linear search of the loaded items that returns the first date with that id, or null when
     * none matches.
     */
    TravelDate findItem(int targetId) {
        for (TravelDate date : mList) {
            int id = date.getId();
            if (id == targetId) {
                return date;
            }
        }
        return null;
    };
    
    /**
     * Member, view and comment taps all open the same date detail screen; avatar and photo taps
     * open the user page and the photo viewer.
     */
    private TravelDateListAdapter.TravelDateItemListener itemListener = new TravelDateListAdapter.TravelDateItemListener() {

        @Override
        public void onUserHeadClick(User user) {
            AppUtils.callUserInfo(getActivity(), user.getId());
        }

        @Override
        public void onPhotoClick(ArrayList<Photo> photos, int position) {
            PhotoAct.callMe(getActivity(), photos, position);
        }

        @Override
        public void onMemberClick(TravelDate item) {
            TravelDateDetailAct.callMe(getActivity(), item.getId());
        }

        @Override
        public void onViewClick(TravelDate item) {
            TravelDateDetailAct.callMe(getActivity(), item.getId());
        }

        @Override
        public void onCommentClick(TravelDate item) {
            TravelDateDetailAct.callMe(getActivity(), item.getId());
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IntentFilter filter = new IntentFilter("com.garbetix.app_action_travel_date_commented");
        filter.addAction("com.garbetix.app_action_travel_date_deleted");
        // Registered against the activity here and released in onDestroy, so updates still reach
        // the list while only the view is destroyed.
        AppUtils.registerLocalReceiver(getActivity(), receiver, filter );
    }
    
    @Override
    public void onDestroy() {
        AppUtils.unregisterLocalReceiver(getActivity(), receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty list means a first visit, so the footer spinner is shown and a fresh load
        // requested; with waitForParent set, this call returns without loading and the first load
        // comes from onHeaderMeasured instead.
        if (mList.isEmpty()) {
            pBar.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.INVISIBLE);
            loadData(true);
        } else {
            pBar.setVisibility(View.INVISIBLE);
        }
        // Inside a TravelSightDetailAct, scrolling this list drives the parent's carousel through
        // CarouselScrollManager.
        if (getActivity() instanceof TravelSightDetailAct) {
            TravelSightDetailAct parent = (TravelSightDetailAct) getActivity();
            mPullListV.setOnScrollListener(new CarouselScrollManager(parent.mCarousel, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.travel_date_list_frag_of_sight, container, false);
        tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
        
        mPullListV = (ListView) rootView.findViewById(R.id.pull_refresh_list);
        
        // pBar and tv_loading both live in this footer, so it shows a spinner while loading and a
        // tappable label between loads.
        mBaseFooter = LayoutInflater.from(getActivity()).inflate(R.layout.hall_note_list_footer, null);
        tv_loading = (TextView)mBaseFooter.findViewById(R.id.tv_content);
        pBar = (ProgressBar)mBaseFooter.findViewById(R.id.progressbar);
        mBaseFooter.findViewById(R.id.lay_footer_hall_note).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a request is in flight, and also before the first one ends,
				// since isLoading starts true.
				if (!isLoading) {
					loadData(false);
				}
			}
		});
        
        // Added as not selectable and without data, so taps on it do not reach onItemClick.
        mPullListV.addFooterView(mBaseFooter, null, false);
        
        // Created here but attached to the list only in initWhenReady.
        mAdapter = new TravelDateListAdapter(getActivity(), mList, itemListener);
        mPullListV.setOnItemClickListener(this);
        return rootView;
    }
    
    public void setType(TravelDateListFrag.DateType type) {
        this.type = type;
    }

    /**
     * userId goes into the path for the User kind and into the joined_user_id query for the Joined
     * kind.
     */
    public void setTypeAndId(TravelDateListFrag.DateType type, int userId) {
        this.type = type;
        this.userId = userId;
    }
    
    /**
     * For the City kind, city is appended to the request as a path segment.
     */
    public void setTypeAndCity(TravelDateListFrag.DateType type, String city) {
        this.type = type;
        this.city = city;
    }

    /**
     * Has to be set before onActivityCreated to hold back that method's first load.
     */
    public void waitForParent(boolean wait) {
        isWaitForParent = wait;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the list view's adapter, which wraps the adapter once headers or footers
        // are added and counts the header rows in the position.
        TravelDate item = (TravelDate) parent.getAdapter().getItem(position);
        TravelDateDetailAct.callMe(getActivity(), item.getId());
    }

    void loadData(boolean isNewTask) {
        if (!isWaitForParent) {
            // A new task restarts from page 0, which also makes the reply replace the list.
            if (isNewTask) {
                pageIndex = 0;
            } 
            String url = "";
            Uri.Builder builder = null;
            // Nearby sends the stored latitude and longitude as query parameters.
            if (TravelDateListFrag.DateType.Nearby.equals(type)) {
                url = "https://api.tripapp.example/yue_you/nearby";
                builder = Uri.parse(url).buildUpon();
                String lat = LocationPreference.getLatitude(getActivity()), lng = LocationPreference.getLongitude(getActivity());
                builder.appendQueryParameter("lat", lat);
                builder.appendQueryParameter("lng", lng);
            } else if (TravelDateListFrag.DateType.User.equals(type)) {
                // User puts the id into the path, while Joined below sends it as a query
                // parameter.
                url = String.format("https://api.tripapp.example/yue_you/user/%d", userId);
                builder = Uri.parse(url).buildUpon();
            } else if (TravelDateListFrag.DateType.Hot.equals(type)) {
                url = "https://api.tripapp.example/yue_you/hot";
                builder = Uri.parse(url).buildUpon();
            } else if (TravelDateListFrag.DateType.Joined.equals(type)) {
                url = "https://api.tripapp.example/yue_you/joined";
                builder = Uri.parse(url).buildUpon();
                builder.appendQueryParameter("joined_user_id", String.valueOf(userId));
            } else if (TravelDateListFrag.DateType.City.equals(type)) {
                url = "https://api.tripapp.example/yue_you/city";
                builder = Uri.parse(url).buildUpon();
                builder.appendPath(city);
            } else {
                url = "https://api.tripapp.example/yue_you";
                builder = Uri.parse(url).buildUpon();
            }

            String userkey = UserPreference.getUserKey(getActivity());
            builder.appendQueryParameter("ak", userkey);
            builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
            builder.appendQueryParameter("pageSize", String.valueOf(10));
            
            // Only the Hot and All kinds ask for active dates.
            if (TravelDateListFrag.DateType.Hot.equals(type) || TravelDateListFrag.DateType.All.equals(type)) {
                builder.appendQueryParameter("active", String.valueOf(true));
            }

            BasicRequest<TravelDateListResponse> request = new BasicRequest<TravelDateListResponse>(builder.toString(), TravelDateListResponse.class,
                    new Response.Listener<TravelDateListResponse>() {
                @Override
                public void onResponse(TravelDateListResponse response) {
                    // Cleared first, so the footer accepts taps again even when the reply is
                    // rejected.
                    isLoading = false;
                    if(AppUtils.responseDetect(getActivity(), response)) {
                        if (pageIndex == 0) {
                            mList.clear();
                        }
                        // The total is reported on every accepted reply, later pages included.
                        notifyParent(response.getData().getTotal());
                        List<TravelDate> tempList = response.getData().getYue_you();
                        // pageIndex advances only when items arrive, so after an empty reply the
                        // next footer tap asks for the same page.
                        if(tempList != null && !tempList.isEmpty()){
                            pageIndex ++;
                            mList.addAll(tempList);
                        } else {
                            // 0 here means the first page came back empty; an empty later page
                            // gets the no-more-data toast.
                            if (pageIndex == 0) {
                                AppUtils.showNoData(getActivity());
                            } else {
                                AppUtils.showNoMoreData(getActivity());
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        if(mList.isEmpty()) {
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_data.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Runs whether or not the reply was accepted and turns the footer back into
                    // its tappable label.
                    pBar.setVisibility(View.INVISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    pBar.setVisibility(View.INVISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    AppUtils.showNetErrorToast(getActivity());
                }
            });
            // Set before queuing so footer taps are ignored until this request succeeds or fails;
            // the host must be a BaseActivity for the cast below.
            isLoading = true;
            ((BaseActivity) getActivity()).addToReuestQueue(request, TAG);
            pBar.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.INVISIBLE);
        }
    }

    public void onHeaderMeasured(int headerWidth, int headHeight) {
        isWaitForParent = false;
        // The header takes exactly the measured width and height, so the list keeps that space
        // clear at its top.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(headerWidth, headHeight);
        if (mBaseHeader == null) {
            mBaseHeader = new TextView(getActivity());
        }
        mBaseHeader.setLayoutParams(params);
        // The blank header is added before initWhenReady sets the adapter.
        mPullListV.addHeaderView(mBaseHeader, null, false);
        initWhenReady();
    }

    void initWhenReady() {
        // Attaches the adapter and loads from page 0 once the header is in place.
        mPullListV.setAdapter(mAdapter);
        loadData(true);
    }
    
    void notifyParent(int total) {
        Activity parent = getActivity();
        // getActivity() is null once the fragment is detached, so a late reply updates nothing;
        // only a TravelSightDetailAct host receives the count.
        if (parent != null && parent instanceof TravelSightDetailAct) {
            TravelSightDetailAct act = (TravelSightDetailAct) parent;
            act.setDateCount(total);
        }
    }
}
