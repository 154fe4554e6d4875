/*
 * Shows one user's timeline entries that have photos or video as a paged ListView. It fetches ten
 * per page with a GET request queued on the host BaseActivity and adds each reply to the list the
 * adapter was built with. Nothing is requested until setHeaderSize has given the blank header its
 * size, and attachAdapter acts only while adapterPending is set. A footer under the list shows a
 * spinner during a request and otherwise a tap target for the next page. A broadcast that the
 * signed-in user published a photo empties the list and reloads page 0 if the fragment is resumed
 * and visible.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ExpandPhotoDetailAct;
import com.garbetix.app.MainTabAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.UserTimeLineAdapter;
import com.garbetix.app.inter.NotePhotoListener;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.model.TimeLine;
import com.garbetix.app.model.TimeLineData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoGridFrag extends BaseFragment {

    @InjectView(R.id.mPullListV)
    ListView mPullListV=null;

    @InjectView(R.id.iv_person_guide)
    ImageView iv_person_guide;

    /**
     * Owner whose timeline is fetched; it is 0 until setUserId changes it and is formatted into
     * the request URL.
     */
    int userId;
    /**
     * Passed to the adapter's constructor and only changed in place with clear and addAll, never
     * reassigned.
     */
    List<TimeLine> timeLines = new ArrayList<>();
    UserTimeLineAdapter adapter=null;
    /**
     * Next page to request. It grows only when a non-empty page arrives, so after an empty page a
     * tap asks for the same index again.
     */
    int pageIndex=0;
    private boolean headerUnset=true;
    private TextView headerView=null;
    private ProgressBar progressBar =null;
    private View footerView=null;
    private TextView emptyText=null;
    /**
     * Starts true, so footer taps do nothing until a request has ended; the success and the error
     * callbacks both reset it.
     */
    boolean isLoading=true;
    /**
     * Built once and kept across view recreations, so the adapter keeps one listener.
     */
    private NotePhotoListener photoListener = null;
    /**
     * Set in onViewCreated, setHeaderSize and tryLoadData, and cleared by attachAdapter. The adapter is
     * attached and the first page loaded at most once for each time this flag is set.
     */
    private boolean adapterPending=false;
    /**
     * Tracks whether the current ListView already has the spacer header; onViewCreated resets it
     * because a new ListView has none.
     */
    private boolean headerAdded=false;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_photo_grid_view;
    }

    @Override
    public void loadData() {
        // Does nothing unless adapterPending is set, so repeated calls do not repeat the fetch.
        attachAdapter();
    }


    /**
     * Empties the list, rewinds paging and marks the adapter pending, so the next attachAdapter
     * loads page 0.
     */
    public void tryLoadData() {
        timeLines.clear();
        pageIndex = 0;
        if(adapter!=null){
            // Tells the list that the data shrank before any new page arrives.
            adapter.notifyDataSetChanged();
        }
        adapterPending=true;
    }

    /**
     * Uses mPullListV and the adapter, so onViewCreated must have run. It skips setAdapter when
     * that adapter is already attached, and fetches page 0 only when nothing is cached, so data
     * already shown is kept.
     */
    void attachAdapter(){
        if(adapterPending){
            adapterPending=false;
            if (mPullListV.getAdapter() != adapter){
                mPullListV.setAdapter(adapter);
            }
            if (timeLines.isEmpty()){
                loadTimeLine(true);
            }
        }
    }



    /**
     * With refresh true it asks for page 0, otherwise for pageIndex. The host activity must be a
     * BaseActivity, since the request is queued there.
     */
    private void loadTimeLine(final boolean refresh) {
        // nothing to load before the header size is known
        if(headerUnset){
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        if(refresh){
            pageIndex=0;
        }
        // For userId 42 asking page 2, the URL is filled with 42 and the query carries ak,
        // pageIndex=2, pageSize=10, hasPhoto=true and includeVideo=true.
        String uri= String.format(APPConstant.USER_TIMELINE_URL,userId);
        Uri.Builder builder= Uri.parse(uri).buildUpon();
        builder.appendQueryParameter("ak",UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex",String.valueOf(pageIndex));
        builder.appendQueryParameter("pageSize",String.valueOf(10));
        builder.appendQueryParameter("hasPhoto",String.valueOf(true));
        builder.appendQueryParameter("includeVideo",String.valueOf(true));
        BasicDataRequest<TimeLineData> request=new BasicDataRequest<>(Request.Method.GET, builder.toString(), TimeLineData.class, new CodeListener<TimeLineData>() {
            @Override
            public void onCodeResponse(int statusCode, String msg, TimeLineData response) {
                onTimeLineLoaded(statusCode,msg,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoading=false;
                updateFooterState();
                AppUtils.showGenericError(getActivity());
            }
        });
        ((BaseActivity)getActivity()).addRequest(request);
        // Set after the request is queued, so the footer shows the spinner until a callback clears
        // the flag.
        isLoading=true;
        updateFooterState();
    }

    /**
     * handleResponseStatus decides whether the body is used; on a rejected status the list stays
     * as it was but loading still ends. Page 0 replaces the list and later pages are appended.
     */
    public void onTimeLineLoaded(int statusCode, String msg, TimeLineData response) {
        if(AppUtils.handleResponseStatus(getActivity(),statusCode,msg)){
            if(pageIndex==0){
                timeLines.clear();
            }
            List<TimeLine> data= response.getTimeLine();
            // An empty first page shows the guide image only when viewing oneself inside
            // MainTabAct. An empty later page only shows a hint, and pageIndex is not advanced.
            if(data==null||data.isEmpty()){
                if(pageIndex==0){
                    if(userId== UserPreference.getUserId(getActivity())&&getActivity() instanceof MainTabAct){
                        iv_person_guide.setVisibility(View.VISIBLE);
                    }
                    AppUtils.showInfoToast(getActivity());
                }else{
                    AppUtils.showHintToast(getActivity());
                }

            }else{
                // After pages 0 and 1 have arrived, pageIndex is 2, the next page to fetch.
                pageIndex+=1;
                timeLines.addAll(data);
                iv_person_guide.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
        // Runs for every reply, rejected or not, so the footer leaves the spinner.
        isLoading=false;
        updateFooterState();
    }

    /**
     * Repeats of the current id are ignored and keep the loaded pages. A new id empties the list
     * and marks it pending, but the fetch waits for the next attachAdapter. An existing adapter
     * gets the id through setPhotoLimit.
     */
    public void setUserId(int id){
        if(this.userId!=id){
            this.userId=id;
            tryLoadData();
            if(adapter !=null){
                adapter.setPhotoLimit(id);
            }
        }
    }

    /**
     * Unblocks fetching and marks the adapter pending. The header is added once per view, so later
     * sizes do not resize it. It attaches at once only when resumed and visible; otherwise a later
     * loadData does it.
     */
    public void setHeaderSize(int width,int height){
        headerUnset=false;
        adapterPending=true;
        if(!headerAdded){
            headerAdded=true;
            // blank header view of the given size
            AbsListView.LayoutParams lp=new AbsListView.LayoutParams(width,height);
            headerView=new TextView(getActivity());
            headerView.setLayoutParams(lp);
            // Passing false makes the spacer unselectable. As a ListView header it also takes list
            // position 0.
            mPullListV.addHeaderView(headerView,null,false);
        }
        if(isResumedAndVisible()){
            attachAdapter();
        }

    }

    /**
     * Exactly one of spinner and text is visible; INVISIBLE keeps the footer's space in the
     * layout.
     */
    void updateFooterState(){
        if(isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
        }
        else{
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scrolling drives the parent's carousel only when nested in UserHomeFragment; this list
     * passes 0 where UserPhotoListFrag passes 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getParentFragment() instanceof UserHomeFragment){
            final UserHomeFragment primary=(UserHomeFragment) getParentFragment();
            mPullListV.setOnScrollListener(new CarouselScrollManager(primary.mCarousel,0));
        }
    }

    /**
     * The receiver lives from onCreate to onDestroy, so broadcasts still arrive while no view
     * exists; the host must be a BaseActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter=new IntentFilter();
        filter.addAction("com.garbetix.app_action_publish_expand_photo_success");

        ((BaseActivity)getActivity()).registerAppReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity)getActivity()).unregisterAppReceiver(receiver);
    }

    /**
     * Runs on each view creation: it binds views, marks the adapter pending and clears headerAdded
     * for the new ListView. Footer parts are looked up by id from a freshly inflated layout.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this,view);

        adapterPending=true;
        headerAdded=false;


        headerView=new TextView(getActivity());
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_footer_more,null);
        emptyText= (TextView) footerView.findViewById(R.id.mEmptyText);
        progressBar = (ProgressBar) footerView.findViewById(R.id.mProcessBar);
        View hintTap = footerView.findViewById(R.id.mHintTap);
        hintTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second request while one is running.
                if(!isLoading){
                    loadTimeLine(false);
                }
            }
        });
        mPullListV.addFooterView(footerView,null,false);

        if (photoListener == null){
            photoListener = new NotePhotoListener() {
                @Override
                public void onNotePhotoClick(NotePhoto photo) {
                    ExpandPhotoDetailAct.startById(getActivity(), photo.getId());
                }
            };
        }

        if (adapter==null){
            // Takes userId as it is now; later changes reach the adapter only through
            // setPhotoLimit.
            adapter = new UserTimeLineAdapter(getActivity(),timeLines,userId,photoListener);
        }

    }

    /**
     * Compares the user_id extra, 0 when absent, with the signed-in user, not with userId. So a
     * publish by the signed-in user reloads this list whichever profile it shows.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            switch (action){
                case "com.garbetix.app_action_publish_expand_photo_success":
                {
                    int user_id=intent.getIntExtra("user_id",0);
                    if(user_id== UserPreference.getUserId(getActivity())){
                        tryLoadData();
                        if(isResumedAndVisible()){
                            attachAdapter();
                        }
                    }
                }
                break;
            }
        }
    };
}
