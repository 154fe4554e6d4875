/*
 * Shows a paged list of travel dates in a ListView, requested ten at a time from an endpoint
 * chosen by dateType; setCity selects the city endpoint. It uses the same header-first gating as
 * the tag list: headerPending blocks requests until addHeader runs, and adapterPending lets
 * tryLoadData attach the adapter and start a refreshing load at most once per new view or header.
 * Responses fill dates and advance pageIndex, and the footer loads the next page. A broadcast
 * receiver, registered from onCreate to onDestroy, raises reply counts or removes entries when
 * matching broadcasts arrive. Clicking a row or parts of it opens the date, the user profile or
 * the photo viewer.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garbetix.app.adapter.TravelDateListAdapter$ItemListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.TravelDateListData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

import java.util.ArrayList;
import java.util.List;

public class SightTravelDateFrag extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Tag under which date requests are queued on the host activity.
     */
    private final String tag = SightTravelDateFrag.class.getName();
    ProgressBar progressBar = null;
    TextView emptyView = null;
    private ListView listView = null;

    /**
     * Dates from every loaded page; the adapter is built over this list, and the receiver edits
     * entries in place by id.
     */
    List<TravelDate> dates = new ArrayList<TravelDate>();
    TravelDateListAdapter adapter = null;
    /**
     * Next page to request; 0 means the next response replaces the list. loadDates(true) resets
     * it, and it advances only on a non-empty page.
     */
    int pageIndex = 0;
    // Nothing is requested until the header has been added.
    private boolean headerPending = true;
    private TextView headerView = null;
    private View footerView = null;

    /**
     * Picks the endpoint and the active flag in loadDates; it stays null until setCity sets City,
     * and null selects the generic date URL with active false.
     */
    private TravelDateListFrag$DateType dateType;
    private String city;
    /**
     * True while a date request is in flight; the footer click checks it so page requests do not
     * overlap.
     */
    boolean loading = false;
    TextView footerText;
    private boolean adapterPending = false;

    /**
     * Keeps the loaded list in step with broadcasts: a comment on a listed date adds one to its
     * reply count, and a deletion removes that date. Ids not in the list are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garbetix.app_action_travel_date_commented".equals(action)) {
                // A missing extra reads as 0, which matches only a date whose id is 0.
                int dateId = intent.getIntExtra("target.id", 0);
                TravelDate date = findDate(dateId);
                if (date != null) {
                    date.setReply_amount(date.getReply_amount() + 1);
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.garbetix.app_action_travel_date_deleted".equals(action)) {
                // The deleted id is stored under the action name itself.
                int dateId = intent.getIntExtra(action, 0);
                TravelDate date = findDate(dateId);
                if (date != null) {
                    dates.remove(date);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Linear search that returns the first date with this id, or null when none matches.
     */
    TravelDate findDate(int dateId) {
        for (TravelDate date : dates) {
            if (date.getId() == dateId) {
                return date;
            }
        }
        return null;
    }

    /**
     * Routes adapter callbacks: a date opens its detail screen, a user opens the profile, and a
     * photo opens the viewer at the tapped position.
     */
    private TravelDateListAdapter$ItemListener itemListener = new TravelDateListAdapter$ItemListener() {
        @Override
        public void onDateClick(TravelDate date) {
            TravelDateDetailAct.startById(getActivity(), date.getId());
        }

        @Override
        public void onUserClick(User user) {
            AppUtils.openUserProfile(getActivity(), user.getId());
        }

        @Override
        public void onPhotosClick(ArrayList<Photo> photos, int position) {
            PhotoAct.openPhotos(getActivity(), photos, position);
        }
    };

    /**
     * Inserts a non-selectable spacer header and allows loading; the first load starts at once
     * only if the fragment is resumed and visible, otherwise it waits for loadData. The adapter is
     * attached afterwards, so the header is always added first.
     */
    public void addHeader(int topMargin, int height) {
        headerPending = false;
        adapterPending = true;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(topMargin, height);
        if (headerView == null) {
            headerView = new TextView(getActivity());
        }
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView, null, false);

        if (isResumedAndVisible()) {
            tryLoadData();
        }
    }

    /**
     * Switches the list to the city endpoint; nothing is reloaded here, so the change applies from
     * the next loadDates call.
     */
    public void setCity(String city) {
        dateType = TravelDateListFrag$DateType.City;
        this.city = city;
    }

    /**
     * Returns without sending until addHeader has run. refresh=true sets pageIndex to 0 so the
     * response replaces the list; false requests the next page and appends to it.
     */
    void loadDates(boolean refresh) {
        if (headerPending) {
            return;
        }
        if(refresh) {
            pageIndex = 0;
        }

        Uri.Builder builder;
        // equals is called on the constant, so a null dateType falls through every branch to the
        // generic URL.
        if (TravelDateListFrag$DateType.Nearby.equals(dateType)) {
            builder = Uri.parse(APPConstant.NEARBY_TRAVEL_DATE_URL).buildUpon();
            // Nearby requests add the stored latitude and longitude as query strings.
            String lat = LocationPreference.getLatitude(getActivity());
            String lng = LocationPreference.getLongitude(getActivity());
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else if (TravelDateListFrag$DateType.Hot.equals(dateType)) {
            builder = Uri.parse(APPConstant.HOT_TRAVEL_DATE_URL).buildUpon();
        } else if (TravelDateListFrag$DateType.City.equals(dateType)) {
            // The city is formatted into the URL pattern instead of being added as a query
            // parameter.
            builder = Uri.parse(String.format(APPConstant.CITY_TRAVEL_DATE_URL, city)).buildUpon();
        } else {
            builder = Uri.parse(APPConstant.TRAVEL_DATE_URL).buildUpon();
        }
        builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        builder.appendQueryParameter("pageSize", String.valueOf(10));
        // Only Hot and All send active=true; City, Nearby and a null type send false.
        if (TravelDateListFrag$DateType.Hot.equals(dateType) || TravelDateListFrag$DateType.All.equals(dateType)) {
            builder.appendQueryParameter("active", String.valueOf(true));
        } else {
            builder.appendQueryParameter("active", String.valueOf(false));
        }

        BasicDataRequest<TravelDateListData> request = new BasicDataRequest<TravelDateListData>(builder.toString(), TravelDateListData.class,
                new CodeListener<TravelDateListData>() {

                    @Override
                    public void onCodeResponse(int errCode, String errMsg, TravelDateListData data) {
                        loading = false;
                        if (AppUtils.handleResponseStatus(getActivity(), errCode, errMsg)) {
                            // Example: a refresh returns 10 dates, so the list is cleared, filled
                            // with 10 and pageIndex becomes 1. The next footer tap asks for page
                            // 1; an empty reply shows a hint toast and leaves pageIndex at 1, so
                            // the same page is requested on the following tap.
                            if (pageIndex == 0) {
                                dates.clear();
                            }

                            List<TravelDate> travelDates = data.getYue_you();
                            if (travelDates != null && !travelDates.isEmpty()) {
                                pageIndex++;
                                dates.addAll(travelDates);
                            } else {
                                if (pageIndex == 0) {
                                    AppUtils.showInfoToast(getActivity());
                                } else {
                                    AppUtils.showHintToast(getActivity());
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // The empty view follows the whole list, so an empty later page leaves
                            // earlier dates on screen.
                            if (dates.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.INVISIBLE);
                            }

                        }
                        // The spinner is restored after the response is handled, whether or not
                        // the status check passed.
                        progressBar.setVisibility(View.INVISIBLE);
                        footerText.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading = false;
                progressBar.setVisibility(View.INVISIBLE);
                footerText.setVisibility(View.VISIBLE);
                AppUtils.showGenericError(getActivity());
            }
        });

        ((BaseActivity) getActivity()).addRequest(request, tag);
        // Loading state is switched on right after queueing; both callbacks switch it off.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_list;
    }

    @Override
    public void loadData() {
        tryLoadData();
    }

    /**
     * Does nothing unless adapterPending is set. It attaches the adapter if the list holds another
     * one; on an empty list it shows the spinner, hides the empty view and starts a refreshing
     * load, and with dates already held it only hides the spinner.
     */
    void tryLoadData() {
        if (adapterPending) {
            adapterPending = false;
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            if (dates.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                loadDates(true);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only inside TravelSightDetailAct are this list's scroll events passed to a
        // CarouselScrollManager built on the activity's tabContainer.
        if (getActivity() instanceof TravelSightDetailAct) {
            TravelSightDetailAct act = ((TravelSightDetailAct) getActivity());
            listView.setOnScrollListener(new CarouselScrollManager(act.tabContainer, 1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for both the commented and deleted actions, through the host activity, for the
        // fragment's whole life.
        IntentFilter filter = new IntentFilter("com.garbetix.app_action_travel_date_commented");
        filter.addAction("com.garbetix.app_action_travel_date_deleted");
        ((BaseActivity) getActivity()).registerAppReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).unregisterAppReceiver(receiver);
        // Pairs with the registration in onCreate.
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter is read from the AdapterView because a ListView with a header and footer
        // wraps its adapter, and the wrapper's getItem maps positions past the header. The header
        // and footer were added as non-selectable, so clicks on them do not arrive here.
        TravelDate date = (TravelDate) adapterView.getAdapter().getItem(position);
        TravelDateDetailAct.startById(getActivity(), date.getId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh view has no adapter yet, so tryLoadData must attach one again.
        adapterPending = true;
        emptyView = (TextView) view.findViewById(R.id.garbetix_empty);
        listView = (ListView) view.findViewById(R.id.garbetix_list);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.sec_load_more_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.loadmore_text);
        // Unlike the empty view, the spinner comes from the footer, so loading feedback shows at
        // the bottom of the list.
        progressBar = (ProgressBar) footerView.findViewById(R.id.garbetix_pull_refresh_progress);
        // A load-more tap is ignored while a request is in flight and asks for the next page
        // without resetting.
        footerView.findViewById(R.id.loadmore_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loading) {
                    loadDates(false);
                }
            }
        });
        listView.addFooterView(footerView, null, false);

        // No city is passed to this adapter; setCity only changes the endpoint.
        adapter = new TravelDateListAdapter(getActivity(), dates, itemListener);
        // A tap on a whole row opens the date through onItemClick.
        listView.setOnItemClickListener(this);
    }
}
