/*
 * Searches sights by keyword in pages of ten, keeping the Sight objects in sights and their names,
 * in the same order, in names, which backs the ArrayAdapter. setKeyword starts a fresh search;
 * pulling down reloads from page 0 and pulling up asks for the next page. Each accepted response
 * clears both lists when pageIndex is 0 and appends any results. It advances pageIndex only when
 * the page was not empty. Both the success and error paths hide the progress bar and end the pull
 * refresh.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.SearchAct;
import com.garbetix.app.SearchAct$SearchImpl;
import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.SightListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The sights tab of SearchAct: sights whose name matches the keyword; a tap opens the sight.
 */
public class SearchSightFragment extends BaseFragment implements SearchAct$SearchImpl {

    private final String logTag = SearchSightFragment.class.getCanonicalName();

    ProgressBar progressBar;
    TextView tv_no_data;
    PullToRefreshListView mPullListV;

    /**
     * Parallel to names: index i in one list belongs to index i in the other, and the item click
     * relies on this.
     */
    List<Sight> sights = new ArrayList<Sight>();
    List<String> names = new ArrayList<String>();
    ArrayAdapter<String> adapter = null;
    /**
     * The next page to request. At 0, the next accepted response replaces the list instead of
     * adding to it.
     */
    int pageIndex = 0;
    private String keyword = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_search_result;
    }

    @Override
    public void loadData() {
        // Hidden first; it is shown again only when setKeyword actually starts a request.
        progressBar.setVisibility(View.INVISIBLE);
        // The keyword comes from the host when it is SearchAct; any other host leaves the list as
        // it is.
        if (getActivity() instanceof SearchAct) {
            setKeyword(((SearchAct) getActivity()).keyword);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        mPullListV = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // Created once and kept across view recreation, so the loaded names reappear without a new
        // request.
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        }
        // Mode BOTH enables pull down to reload from the start and pull up to load the next page.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view counts its header, so the position is taken from the item.
                int index = names.indexOf(parent.getAdapter().getItem(position));
                if (index >= 0) {
                    TravelSightDetailAct.startById(getActivity(), sights.get(index).getId());
                }
            }
        });
        mPullListV.setAdapter(adapter);
    }

    /**
     * Example: a fresh search asks for pageIndex 0 with pageSize 10. If ten sights come back,
     * pageIndex becomes 1 and a pull up asks for page 1.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        }
        Uri.Builder ub = Uri.parse(APPConstant.SIGHT_LIST_URL).buildUpon();
        ub.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        ub.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        ub.appendQueryParameter("pageSize", String.valueOf(10));
        ub.appendQueryParameter("keyword", keyword);

        BasicDataRequest<SightListData> request = new BasicDataRequest<SightListData>(ub.toString(), SightListData.class,
                new CodeListener<SightListData>() {
                    @Override
                    public void onCodeResponse(int code, String msg, SightListData data) {
                        // When handleResponseStatus rejects the code, the lists stay untouched,
                        // but the spinner and the refresh are still ended below.
                        if (AppUtils.handleResponseStatus(getActivity(), code, msg)) {
                            // Cleared only when the response arrives, so the old results stay
                            // visible while a refresh is in flight.
                            if (pageIndex == 0) {
                                sights.clear();
                                names.clear();
                            }
                            List<Sight> ls = data.getSightseeings();
                            if (ls != null && ls.size() > 0) {
                                pageIndex++;
                                sights.addAll(ls);
                                for (Sight sight : ls) {
                                    names.add(sight.getName());
                                }
                            } else if (pageIndex == 0) {
                                AppUtils.showInfoToast(getActivity());
                            } else {
                                AppUtils.showHintToast(getActivity());
                            }
                            adapter.notifyDataSetChanged();
                            tv_no_data.setVisibility(sights.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        mPullListV.onRefreshComplete();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showGenericError(getActivity());
                        progressBar.setVisibility(View.INVISIBLE);
                        mPullListV.onRefreshComplete();
                    }
                });
        ((BaseActivity) getActivity()).addRequest(request, logTag + "loadData");
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Like the users tab: an empty keyword, or the same keyword with results shown, loads nothing.
     */
    @Override
    public void setKeyword(String key) {
        // Example: the same keyword again while sights holds results does nothing. After an empty
        // result, the same keyword is requested again.
        if (!TextUtils.isEmpty(key) && (!key.equals(keyword) || sights.isEmpty())) {
            keyword = key;
            loadData(true);
        }
    }
}
