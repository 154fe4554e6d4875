/*
 * Shows one user's posted photos and videos as a paged ListView. It fetches ten per page from a
 * fixed list URL filtered by owner_id and adds replies to the list the adapter was built with.
 * Fetching waits until setHeaderSize has sized the blank header, and tryLoadData attaches the
 * adapter and loads page 0 only while adapterPending is set. A footer shows a spinner during a
 * request and otherwise a tap target for the next page. A broadcast receiver keeps loaded items in
 * step with like, unlike and follow events and reloads after the signed-in user publishes, while
 * the adapter listener turns taps into screens or actions.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garbetix.app.ExpandPhotoLikedUserAct;
import com.garbetix.app.ExpandPhotoTagAct;
import com.garbetix.app.MainTabAct;
import com.garbetix.app.PlayVideoAct;
import com.garbetix.app.R;
import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.adapter.ExpandMediaListAdapter;
import com.garbetix.app.adapter.ExpandMediaListAdapter$Listener;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.ExpandPhotoListData;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncFollow;
import com.garbetix.app.util.ExpandPhotoLike;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoListFrag extends BaseFragment{

    @InjectView(R.id.mPullListV)
    ListView mPullListV=null;

    @InjectView(R.id.iv_person_guide)
    ImageView iv_person_guide;

    /**
     * Sent as the owner_id query value; the request URL itself does not change with it.
     */
    int userId;
    /**
     * Passed to the adapter's constructor and only changed in place; findMedia searches it to
     * update like state from broadcasts.
     */
    List<ExpandMedia> medias = new ArrayList<>();
    ExpandMediaListAdapter adapter;
    /**
     * Next page to request; it grows only when a non-empty page arrives.
     */
    int pageIndex=0;
    private boolean headerUnset=true;
    /**
     * Created in onViewCreated; setHeaderSize only gives this instance its size, so it must exist
     * first.
     */
    private TextView headerView=null;
    private ProgressBar progressBar =null;
    private View footerView=null;
    private TextView emptyText=null;
    /**
     * Starts true, so footer taps do nothing until a request ends; both the success and the error
     * callbacks reset it.
     */
    boolean isLoading=true;
    /**
     * Set by onViewCreated, setHeaderSize and clearMedias, and cleared by tryLoadData. Attaching the adapter
     * and the first fetch happen once for each time it is set.
     */
    private boolean adapterPending=false;
    /**
     * Whether the current ListView has the spacer header; onViewCreated resets it for each new
     * view.
     */
    private boolean headerAdded=false;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_photo_list_view;
    }

    @Override
    public void loadData() {
        // Does nothing unless adapterPending is set.
        tryLoadData();
    }

    /**
     * Needs onViewCreated to have run. The flag is cleared first, so each setting gives one
     * attach. setAdapter is skipped when this adapter is already attached, and page 0 is fetched
     * only when the cache is empty.
     */
    void tryLoadData(){
        if(adapterPending){
            adapterPending=false;
            if (mPullListV.getAdapter() != adapter){
                mPullListV.setAdapter(adapter);
            }
            if (medias.isEmpty()){
                loadMedias(true);
            }
        }
    }

    /**
     * With refresh true it asks for page 0, otherwise for pageIndex. The request goes to the host
     * BaseActivity's queue.
     */
    private void loadMedias(final boolean refresh) {
        // nothing to load before the header size is known
        if(headerUnset){
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        if(refresh){
            pageIndex=0;
        }
        // For userId 42 asking page 1, the query carries ak, pageIndex=1, pageSize=10,
        // owner_id=42, hasPhoto=true, includeVideo=true and onlyVideo=false.
        Uri.Builder builder = Uri.parse(APPConstant.EXPAND_PHOTO_LIST_URL).buildUpon();
        builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        builder.appendQueryParameter("pageSize", String.valueOf(10));
        builder.appendQueryParameter("owner_id", String.valueOf(userId));
        builder.appendQueryParameter("hasPhoto",String.valueOf(true));
        builder.appendQueryParameter("includeVideo",String.valueOf(true));
        builder.appendQueryParameter("onlyVideo",String.valueOf(false));
        BasicDataRequest<ExpandPhotoListData> request = new BasicDataRequest<>(Request.Method.GET,
                builder.toString(), ExpandPhotoListData.class, new CodeListener<ExpandPhotoListData>() {
            @Override
            public void onCodeResponse(int statusCode, String msg, ExpandPhotoListData response) {
                onExpandPhotoListLoaded(statusCode,msg,response);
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
        // Set after queueing, so the spinner shows until a callback clears it.
        isLoading=true;
        updateFooterState();
    }

    /**
     * handleResponseStatus decides whether the body is used; a rejected status leaves the cache as
     * it was. Page 0 replaces the cache and later pages are appended.
     */
    public void onExpandPhotoListLoaded(int statusCode, String msg,ExpandPhotoListData data) {
        if(AppUtils.handleResponseStatus(getActivity(), statusCode, msg)){
            if(pageIndex==0){
                medias.clear();
            }
            List<ExpandMedia> notes= data.getNotes();
            // An empty first page shows the guide image only to the signed-in user on their own
            // list inside MainTabAct. An empty later page only shows a hint and leaves pageIndex,
            // so the next tap asks for that page again.
            if(notes==null||notes.isEmpty()){
                if(pageIndex==0){
                    if(userId== UserPreference.getUserId(getActivity())&&getActivity() instanceof MainTabAct){
                        iv_person_guide.setVisibility(View.VISIBLE);
                    }
                    AppUtils.showInfoToast(getActivity());
                }else{
                    AppUtils.showHintToast(getActivity());
                }

            }else{
                // After pages 0 and 1 have arrived, pageIndex is 2.
                pageIndex+=1;
                medias.addAll(notes);
                iv_person_guide.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
        // Runs for every reply, so the footer always leaves the spinner.
        isLoading=false;
        updateFooterState();
    }

    /**
     * Empties the cache, rewinds paging and marks the adapter pending, so the next tryLoadData
     * reloads page 0.
     */
    final void clearMedias(){
        medias.clear();
        pageIndex=0;
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        adapterPending=true;
    }

    /**
     * Repeats of the current id are ignored. A change only empties the cache and marks it pending;
     * the adapter takes no user id, so nothing else needs updating.
     */
    public void setUserId(int id){
        if(this.userId!=id){
            this.userId=id;
            clearMedias();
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
            headerView.setLayoutParams(lp);
            // Passing false makes the spacer unselectable; as a header it takes list position 0.
            mPullListV.addHeaderView(headerView, null, false);
        }
        if(isResumedAndVisible()){
            tryLoadData();
        }

    }

    /**
     * Exactly one of spinner and text is visible; INVISIBLE keeps the footer's space.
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
     * passes 1 where UserPhotoGridFrag passes 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getParentFragment() instanceof UserHomeFragment){
            final UserHomeFragment primary=(UserHomeFragment) getParentFragment();
            mPullListV.setOnScrollListener(new CarouselScrollManager(primary.mCarousel, 1));
        }
    }

    /**
     * Registers for four actions from onCreate to onDestroy, so events still reach the cache while
     * no view exists; the host must be a BaseActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter=new IntentFilter();
        filter.addAction("com.garbetix.app_action_expand_photo_liked");
        filter.addAction("com.garbetix.app_action_expand_photo_unliked");
        filter.addAction("com.garbetix.app_action_user_followed");
        filter.addAction("com.garbetix.app_action_publish_expand_photo_success");

        ((BaseActivity)getActivity()).registerAppReceiver(receiver,filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity)getActivity()).unregisterAppReceiver(receiver);
    }

    /**
     * Runs on each view creation: it binds views, marks the adapter pending and creates the header
     * and footer for the new ListView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
                    loadMedias(false);
                }
            }
        });
        mPullListV.addFooterView(footerView, null, false);
        // Built once with the listener field, which already exists because field initializers run
        // before any callback, and kept across view recreations.
        if (adapter==null){
            adapter = new ExpandMediaListAdapter(getActivity(),medias,listener);
        }

    }

    /**
     * Scans in order and returns the first entry with the id, or null. Ids outside the loaded
     * pages give null, so their broadcasts change nothing.
     */
    private ExpandMedia findMedia(List<ExpandMedia> medias,int id){
        ExpandMedia media=null;
        for(ExpandMedia one:medias){
            if(one.getId()==id){
                media=one;
                break;
            }
        }
        return media;
    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            switch (action){
                case "com.garbetix.app_action_user_followed":
                {
                    // Reads the user from the id extra and the new status from an extra keyed by
                    // the action name, 0 when absent. Both go to the adapter and medias is left
                    // unchanged.
                    int user_id=intent.getIntExtra("id",0);
                    int status=intent.getIntExtra(action,0);
                    adapter.updatePhoto(user_id,status);
                }
                break;
                case "com.garbetix.app_action_expand_photo_liked":
                {
                    // the photo id is sent with the action name as extra key
                    int photo_id=intent.getIntExtra(action,0);
                    // Only a loaded photo changes: one with 5 likes becomes liked with 6, and the
                    // adapter is told by id.
                    ExpandMedia media=findMedia(medias, photo_id);
                    if(media!=null){
                        media.setLiked(true);
                        media.setLikes(media.getLikes()+1);
                        adapter.markLiked(photo_id);
                    }
                }
                break;
                case "com.garbetix.app_action_expand_photo_unliked":
                {
                    int photo_id=intent.getIntExtra(action,0);
                    // Mirrors the liked case: 6 likes drop to 5. A repeated broadcast changes the
                    // count again, because the current liked state is not checked.
                    ExpandMedia media=findMedia(medias, photo_id);
                    if(media!=null){
                        media.setLiked(false);
                        media.setLikes(media.getLikes()-1);
                        adapter.markUnliked(photo_id);
                    }
                }
                break;
                case "com.garbetix.app_action_publish_expand_photo_success":
                {
                    // Compares the user_id extra, 0 when absent, with the signed-in user, not with
                    // userId, then empties the cache and reloads it only when resumed and visible.
                    int user_id=intent.getIntExtra("user_id",0);
                    if(user_id== UserPreference.getUserId(getActivity())){
                        clearMedias();
                        if(isResumedAndVisible()){
                            tryLoadData();
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Turns adapter taps into screens or actions. Each handler uses getActivity(), so taps must
     * arrive while the fragment is attached.
     */
    private ExpandMediaListAdapter$Listener listener=new ExpandMediaListAdapter$Listener() {
        @Override
        public void onTextClick(CharSequence text) {
            ExpandPhotoTagAct.start(getActivity(), (String) text);
        }

        // Picks unlike or like from the media's current state and changes no local fields; the
        // receiver updates counts when the matching broadcasts arrive.
        @Override
        public void onLikeClick(ExpandMedia media) {
            if (media.isLiked()) {
                ExpandPhotoLike.unlike(getActivity(),media.getId());
            } else {
                ExpandPhotoLike.like(getActivity(),media.getId());
            }
        }

        @Override
        public void onShareClick(ExpandMedia media) {
            ((BaseActivity)getActivity()).showShareDialog(media);
        }

        // Head and name taps both open the same profile by user id.
        @Override
        public void onHeadClick(User user) {
            AppUtils.openUserProfile(getActivity(), user.getId());
        }

        @Override
        public void onUserClick(User user) {
            AppUtils.openUserProfile(getActivity(), user.getId());
        }

        // Does nothing when the media has no city, whether null or empty.
        @Override
        public void onAddressClick(ExpandMedia media) {
            String city = media.getCity();
            if (!TextUtils.isEmpty(city)){
                TravelSightDetailAct.startByCity(getActivity(),city);
            }
        }

        @Override
        public void onCommentClick(ExpandMedia media) {
            ExpandPhotoDetailAct.startWithMedia(getActivity(), media);
        }

        @Override
        public void onLikedUsersClick(int media_id) {
            ExpandPhotoLikedUserAct.start(getActivity(),media_id);
        }

        @Override
        public void onVideoClick(ExpandMedia media) {
            PlayVideoAct.startPlayer(getActivity(),media);
        }

        // Follows only when the media has a user and the cached follow data shows neither
        // following nor friend. A user with no cached data (null) is followed too, and one already
        // followed is skipped.
        @Override
        public void onFollowClick(ExpandMedia media) {
            User user = media.getUser();
            if (user != null){
                FollowData followData = UserFollowLoader.getInstance().getFollowData(user.getId());
                if (followData==null||(!followData.isfollowing()&&!followData.isFriend())){
                    AsyncFollow.followFrom(getActivity(), media.getId(), user.getId());
                }
            }

        }
    };
}
