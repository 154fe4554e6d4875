/*
 * Shows a paged, pull-to-refreshable list of travel dates whose source is set by the caller before
 * loading. loadDates builds a URL from dateType and pageIndex and passes it to the hosting
 * activity's addRequest, and TravelDateListFrag$4 and $5 receive the result. Those helpers, the
 * refresh listener and the broadcast receiver read and write the package-visible fields dates,
 * pageIndex, adapter and the views directly. Type, list, page, user id, search flag and keyword
 * are carried across recreation in the saved-state bundle.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.TravelDateDetailAct;
import com.garbetix.app.adapter.TravelDateListAdapter;
import com.garbetix.app.adapter.TravelDateListAdapter$ItemListener;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.TravelDateListData;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.volley.BasicDataRequest;

import java.util.ArrayList;

public class TravelDateListFrag extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Class name, used as the request tag and as the prefix that keeps this fragment's bundle keys
     * distinct.
     */
    private final String tag = TravelDateListFrag.class.getName();
    private TravelDateListFrag$DateType dateType;
    private int userId;
    private String city;
    private String keyword;

    ProgressBar loadingBar = null;
    TextView emptyView = null;
    PullToRefreshListView listView = null;

    /**
     * The single list shared by the adapter, the response handler and the receiver. It is only
     * changed in place, never reassigned, so the adapter always sees the current items.
     */
    ArrayList<TravelDate> dates = new ArrayList<>();

    TravelDateListAdapter adapter = null;

    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh and advanced by
     * the response handler only when a page brings items.
     */
    int pageIndex = 0;

    /**
     * True while in search mode with no keyword yet; this keeps updateLoadingState from firing an
     * empty search.
     */
    private boolean waitSearch = false;

    private final String dateTypeKey = tag + "dateType";
    private final String dateListKey = tag + "dateList";
    private final String pageIndexKey = tag + "pageIndex";
    private final String userIdKey = tag + "userId";
    private final String waitSearchKey = tag + "waitSearch";
    private final String keywordKey = tag + "keyword";

    /**
     * Refills the existing list in place and restores type, page, user id, search flag and
     * keyword. A null bundle, as on first creation, keeps the field defaults.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.dateType = (TravelDateListFrag$DateType) savedInstanceState.getSerializable(dateTypeKey);
            ArrayList<TravelDate> cachedDates = (ArrayList) savedInstanceState.getSerializable(dateListKey);
            dates.clear();
            dates.addAll(cachedDates);
            pageIndex = savedInstanceState.getInt(pageIndexKey);
            userId = savedInstanceState.getInt(userIdKey);
            waitSearch = savedInstanceState.getBoolean(waitSearchKey);
            keyword = savedInstanceState.getString(keywordKey);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_date_list;
    }

    public void setDateType(TravelDateListFrag$DateType dateType) {
        this.dateType = dateType;
    }

    /**
     * Used for the User and Joined types, whose requests put userId in the path or in
     * joined_user_id.
     */
    public void setDateTypeAndUserId(TravelDateListFrag$DateType dateType, int userId) {
        this.dateType = dateType;
        this.userId = userId;
    }

    /**
     * Switches to City mode and empties the list without fetching. The next loadData then sees an
     * empty list and requests the city's page 0, unless a search is still pending.
     */
    public void filterByCity(String city) {
        this.dateType = TravelDateListFrag$DateType.City;
        this.city = city;
        dates.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void searchByKeyword(String keyword) {
        this.keyword = keyword;
        this.waitSearch = false;
        loadDates(true);
    }

    @Override
    public void loadData() {
        updateLoadingState();
    }

    // Switches to search mode; nothing is loaded until a keyword is given.
    public void tryLoadData() {
        dateType = TravelDateListFrag$DateType.Search;
        waitSearch = true;
    }

    /**
     * Starts a first-page load only when nothing is shown and no keyword is awaited; otherwise the
     * existing (for example restored) items stay and the spinner is hidden. This needs the views
     * set up in onViewCreated.
     */
    private void updateLoadingState() {
        if (dates.isEmpty() && !waitSearch) {
            listView.setRefreshing(true);
            loadingBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            loadDates(true);
        } else {
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * refresh=true restarts at page 0; false requests the page at the current pageIndex, which the
     * response handler then appends.
     */
    void loadDates(boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        }

        Uri.Builder builder = null;

        if (TravelDateListFrag$DateType.Nearby.equals(dateType)) {
            builder = Uri.parse(APPConstant.NEARBY_TRAVEL_DATE_URL).buildUpon();
            String latitude = LocationPreference.getLatitude(getActivity());
            String longitude = LocationPreference.getLongitude(getActivity());
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else if (TravelDateListFrag$DateType.User.equals(dateType)) {
            builder = Uri.parse(String.format(APPConstant.USER_TRAVEL_DATE_URL, userId)).buildUpon();
        } else if (TravelDateListFrag$DateType.Hot.equals(dateType)) {
            builder = Uri.parse(APPConstant.HOT_TRAVEL_DATE_URL).buildUpon();
        } else if (TravelDateListFrag$DateType.Joined.equals(dateType)) {
            builder = Uri.parse(APPConstant.JOINED_TRAVEL_DATE_URL).buildUpon();
            builder.appendQueryParameter("joined_user_id", String.valueOf(userId));
        } else if (TravelDateListFrag$DateType.City.equals(dateType) && !TextUtils.isEmpty(city)) {
            builder = Uri.parse(String.format(APPConstant.CITY_TRAVEL_DATE_URL, Uri.encode(city))).buildUpon();
        } else {
            builder = Uri.parse(APPConstant.TRAVEL_DATE_LIST_URL).buildUpon();
        }

        builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        // Page size is fixed at 10. For example, a refresh sends pageIndex=0, and once that page
        // returns items a pull-up sends pageIndex=1.
        builder.appendQueryParameter("pageSize", String.valueOf(10));

        boolean active = false;
        // Only Hot and All send active=true; every other type sends false.
        if (TravelDateListFrag$DateType.Hot.equals(dateType) || TravelDateListFrag$DateType.All.equals(dateType)) {
            active = true;
        }
        builder.appendQueryParameter("active", String.valueOf(active));

        // Search reuses the general list URL and narrows it by keyword.
        if (TravelDateListFrag$DateType.Search.equals(dateType)) {
            builder.appendQueryParameter("keyword", keyword);
        }

        BasicDataRequest request = new BasicDataRequest<TravelDateListData>(builder.toString(), TravelDateListData.class,
                new TravelDateListFrag$4(this), new TravelDateListFrag$5(this));

        ((BaseActivity) getActivity()).addRequest(request, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered in onCreate and unregistered in onDestroy, so it covers the
        // whole fragment lifetime, not only the view's.
        IntentFilter filter = new IntentFilter("com.garbetix.app_action_travel_date_commented");
        filter.addAction("com.garbetix.app_action_travel_date_deleted");
        ((BaseActivity) getActivity()).registerAppReceiver(commentDeleteReceiver, filter);
    }

    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).unregisterAppReceiver(commentDeleteReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver commentDeleteReceiver = new TravelDateListFrag$1(this);

    /**
     * Linear scan of the loaded pages; it returns the first match, or null when the id is not
     * loaded.
     */
    TravelDate findDateById(int id) {
        for (TravelDate date : dates) {
            if (date.getId() == id)
                return date;
        }
        return null;
    }

    private TravelDateListAdapter$ItemListener itemListener = new TravelDateListFrag$3(this);

    /**
     * A row tap opens the date's detail screen by id, the same target as the adapter's
     * onDateClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TravelDate date = (TravelDate) parent.getAdapter().getItem(position);
        TravelDateDetailAct.startById(getActivity(), date.getId());
    }

    /**
     * Saves the whole loaded list, so pages already seen are not fetched again after recreation;
     * this needs TravelDate to be Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(dateTypeKey, dateType);
        outState.putSerializable(dateListKey, dates);
        outState.putInt(pageIndexKey, pageIndex);
        outState.putInt(userIdKey, userId);
        outState.putBoolean(waitSearchKey, waitSearch);
        outState.putString(keywordKey, keyword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // State is restored before the adapter is built, so the adapter starts on the restored
        // list.
        restoreState(savedInstanceState);

        loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
        emptyView = (TextView) view.findViewById(R.id.emptyView);

        listView = (PullToRefreshListView) view
                .findViewById(R.id.dateListView);
        // BOTH turns on pull-down refresh and pull-up next-page loading through
        // TravelDateListFrag$2.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new TravelDateListFrag$2(this));

        adapter = new TravelDateListAdapter(getActivity(), dates, itemListener);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
    }
}
