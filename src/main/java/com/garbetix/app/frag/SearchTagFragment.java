/*
 * Shows paged tag search results in a pull-to-refresh list and opens a tag's photo page on tap.
 * The keyword comes from a hosting SearchAct through loadData, or directly through setKeyword.
 * Either path reaches the private loadData(boolean), which builds the query URL and queues the
 * request on the hosting BaseActivity. When the response arrives, it updates tags, pageIndex and
 * the empty-state label. The tags list is the one TagAdapter renders.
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
import com.garbetix.app.ExpandPhotoTagAct;
import com.garbetix.app.R;
import com.garbetix.app.SearchAct;
import com.garbetix.app.SearchAct$SearchImpl;
import com.garbetix.app.model.RichTag;
import com.garbetix.app.model.RichTagData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索标签列表界面
 *
 */
public class SearchTagFragment extends BaseFragment implements SearchAct$SearchImpl {

    private final String logTag = SearchTagFragment.class.getCanonicalName();

    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.tv_no_data)
    TextView tv_no_data;
    @InjectView(R.id.list_view)
    PullToRefreshListView mPullListV;

    /**
     * Results gathered across pages; cleared when a response arrives while pageIndex is 0.
     */
    List<RichTag> tags = new ArrayList<RichTag>();
    /**
     * Created once and kept when the view is recreated, so tags already loaded show again in a new
     * view.
     */
    SearchTagFragment$TagAdapter adapter = null;

    /**
     * Next page to request; reset to 0 on refresh and advanced only when a page returns items.
     */
    int pageIndex = 0;

    private String keyword = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_search_result;
    }

    @Override
    public void loadData() {
        // Hides the spinner first; setKeyword then requests only if the keyword is new or nothing
        // is loaded.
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

        if(adapter==null){
            adapter = new SearchTagFragment$TagAdapter(SearchTagFragment.this);
        }

        // Pulling down reloads from page 0; pulling up asks for the page after the last one
        // received.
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
                RichTag tag = (RichTag) parent.getAdapter()
                        .getItem(arg2);
                // Opens the expanded photo view for the tapped tag's name.
                ExpandPhotoTagAct.start(getActivity(), tag.getTag());
            }
        });

        mPullListV.setAdapter(adapter);
    }

    private void loadData(final boolean refresh){
        // Restarting at page 0 also makes the response handler clear the old results before adding
        // new ones.
        if(refresh){
            pageIndex = 0;
        }

        Uri.Builder ub = Uri.parse(APPConstant.SEARCH_TAG_URL)
                .buildUpon();
        ub.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        ub.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        // Pages hold ten results each, and pageIndex counts pages that returned items, not items.
        ub.appendQueryParameter("pageSize", String.valueOf(10));
        ub.appendQueryParameter("activity", String.valueOf(false));
        ub.appendQueryParameter("type", "note");
        ub.appendQueryParameter("onlyTag", String.valueOf(false));
        ub.appendQueryParameter("keyword", keyword);

        BasicDataRequest<RichTagData> request = new BasicDataRequest<RichTagData>(ub.toString(), RichTagData.class,
                new CodeListener<RichTagData>() {
                    public void handleResult(int code, String msg,
                                             RichTagData data) {
                        if (AppUtils.handleResponseStatus(getActivity(),
                                code, msg)) {
                            // pageIndex is read when the answer arrives, not when the request was
                            // made; 0 means this is a fresh first page, so earlier results are
                            // dropped.
                            if(pageIndex==0){
                                tags.clear();
                            }

                            List<RichTag> ls = data.getTag();

                            // Trace: on the first load pageIndex is 0 and ten tags come back, so
                            // the list is cleared and filled with ten, and pageIndex becomes 1. A
                            // later pull-up sends pageIndex 1; if nothing comes back, only the
                            // hint toast shows and pageIndex stays 1. An empty first page shows
                            // the info toast instead.
                            if(ls!=null && ls.size()>0){
                                pageIndex++;
                                tags.addAll(ls);
                            } else if(pageIndex==0){
                                AppUtils.showInfoToast(getActivity());
                            } else {
                                AppUtils.showHintToast(getActivity());
                            }
                            adapter.notifyDataSetChanged();

                            if(tags.isEmpty()){
                                tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Runs even when the status check fails, so the spinner and the pull
                        // indicator always stop.
                        progressBar.setVisibility(View.INVISIBLE);
                        mPullListV.onRefreshComplete();
                    }

                    @Override
                    public void onCodeResponse(int code, String msg, RichTagData data) {
                        handleResult(code, msg, data);
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request failure, tags and pageIndex stay as they were and only the
                // indicators are reset.
                AppUtils.showGenericError(getActivity());
                progressBar.setVisibility(View.INVISIBLE);

                mPullListV.onRefreshComplete();
            }
        });

        ((BaseActivity)getActivity()).addRequest(request, logTag+"loadData");
        // The spinner is shown after queuing and hidden by whichever listener answers.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setKeyword(String key) {
        // Example: calling setKeyword("cat") twice with results loaded sends one request, but with
        // an empty list the second call retries. Null or empty keys are ignored.
        if(!TextUtils.isEmpty(key) && (!key.equals(keyword) || tags.isEmpty())){
            keyword = key;

            loadData(true);
        }
    }
}
