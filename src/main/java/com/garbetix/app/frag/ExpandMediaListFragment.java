/*
 * Shows a pull-to-refresh, paged list of photo and video posts, fetched from one of two endpoints
 * and filtered by the current PhotoType. In Recommend mode a pager of hot activities sits above
 * the list. Callers set the mode through filterByTag, showSearch or tryLoadData. onViewCreated
 * then builds the list view, and loadData runs showContent, which calls initList and in turn
 * loadPage. The medias list is shared with the adapter and is changed only in place, by page
 * replies and by like and follow broadcasts. All mode and paging state round-trips through
 * onSaveInstanceState and restoreState.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ExpandPhotoDetailAct;
import com.garbetix.app.ExpandPhotoLikedUserAct;
import com.garbetix.app.ExpandPhotoTagAct;
import com.garbetix.app.PartyDetailAct;
import com.garbetix.app.PlayVideoAct;
import com.garbetix.app.R;
import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.adapter.ExpandMediaListAdapter;
import com.garbetix.app.adapter.ExpandMediaListAdapter$Listener;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.ExpandPhotoListData;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.model.HallNoteEnum;
import com.garbetix.app.model.RichTag;
import com.garbetix.app.model.RichTagData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncFollow;
import com.garbetix.app.util.ExpandPhotoLike;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.HotActivityPager;

import java.util.ArrayList;
import java.util.List;

public class ExpandMediaListFragment extends BaseFragment {
    @InjectView(R.id.pBar)
    ProgressBar pBar;
    @InjectView(R.id.tv_no_data)
    TextView tv_no_data;
    @InjectView(R.id.tv_tips)
    TextView tv_tips;
    @InjectView(R.id.mPullListV)
    PullToRefreshListView mPullListV;
    /**
     * Prefix for every saved-state key below, which sets them apart from other keys in the same
     * Bundle.
     */
    private final String className = ExpandMediaListFragment.class.getCanonicalName();

    /**
     * Created once in onViewCreated over the medias list and kept when the view is recreated, so
     * medias is never reassigned, only cleared and refilled.
     */
    ExpandMediaListAdapter adapter;
    /**
     * Reset to false with each new view, so initList attaches the adapter to each new list view
     * once.
     */
    private boolean adapterAttached = false;
    ArrayList<ExpandMedia> medias = new ArrayList<>();
    private String keyword;
    /**
     * Index of the next page to request. It counts the pages received so far, so it is 0 before
     * the first reply and right after a refresh.
     */
    int pageIndex = 0;

    /**
     * Only created in Recommend mode in onViewCreated and otherwise null, so use it only under
     * that mode.
     */
    HotActivityPager hotActivityPager;

    /**
     * Defaults to Recommend. It selects the endpoint, the query filter and the empty view, and in
     * onViewCreated it also selects the compact layout and the header.
     */
    ExpandMediaListFragment$PhotoType photoType = ExpandMediaListFragment$PhotoType.Recommend;
    private String tag;
    private int userId;
    /**
     * True while in Search mode with no keyword yet, so initList does not load an unfiltered list;
     * search() clears it.
     */
    private boolean waitSearch = false;

    /**
     * Hot activities shown by the Recommend header; an empty list means they are not loaded yet.
     */
    ArrayList<RichTag> hotTags = new ArrayList<>();

    private final String listKey = className + "list";
    private final String pageIndexKey = className + "pageIndex";
    private final String photoTypeKey = className + "photoType";
    private final String photoTagKey = className + "photoTag";
    private final String userIdKey = className + "userId";
    private final String hotTagListKey = className + "hotTagList";
    private final String waitSearchKey = className + "waitSearch";
    private final String keywordKey = className + "keyword";


    /**
     * Keeps the list in step with like and follow changes. It updates the model item in medias
     * first and then tells the adapter, so the shown row and the saved state agree.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.garbetix.app_action_expand_photo_liked": {
                    // The media id arrives as an int extra keyed by the action string itself and
                    // defaults to 0 when absent.
                    int id = intent.getIntExtra(action, 0);
                    ExpandMedia media = findMedia(medias, id);
                    if (media != null) {
                        media.setLiked(true);
                        // Example: a post at 5 likes becomes liked with 6. An id that is not in
                        // the loaded pages is ignored.
                        media.setLikes(media.getLikes() + 1);

                        adapter.markLiked(id);
                    }

                    break;
                }
                case "com.garbetix.app_action_expand_photo_unliked": {
                    int id = intent.getIntExtra(action, 0);

                    ExpandMedia media = findMedia(medias, id);
                    if (media != null) {
                        media.setLiked(false);
                        media.setLikes(media.getLikes() - 1);

                        adapter.markUnliked(id);
                    }

                    break;
                }
                case "com.garbetix.app_action_user_followed": {
                    // Here the user id travels under "id" and the follow status under the action
                    // key; both go to the adapter.
                    int userId = intent.getIntExtra("id", 0);
                    int followStatus = intent.getIntExtra(action, 0);

                    adapter.updatePhoto(userId, followStatus);

                    break;
                }
            }
        }
    };

    /**
     * Routes each row tap in the adapter to a screen or an action for that row's media or user.
     */
    private ExpandMediaListAdapter$Listener adapterListener = new ExpandMediaListAdapter$Listener() {
        @Override
        public void onHeadClick(User user) {
            AppUtils.openUserProfile(getActivity(), user.getId());
        }

        @Override
        public void onLikedUsersClick(int id) {
            ExpandPhotoLikedUserAct.start(getActivity(), id);
        }

        @Override
        public void onAddressClick(ExpandMedia media) {
            if (!TextUtils.isEmpty(media.getCity())) {
                TravelSightDetailAct.startByCity(getActivity(), media.getCity());
            }
        }

        @Override
        public void onUserClick(User user) {
            AppUtils.openUserProfile(getActivity(), user.getId());
        }

        @Override
        public void onTextClick(CharSequence text) {
            // Removes every '#', so "#beach#" opens the tag screen for "beach".
            String tag = text.toString().replaceAll("#", "");
            ExpandPhotoTagAct.start(getActivity(), tag);
        }

        @Override
        public void onVideoClick(ExpandMedia media) {
            PlayVideoAct.startPlayer(getActivity(), media);
        }

        @Override
        public void onFollowClick(ExpandMedia media) {
            User author = media.getUser();

            if (author != null) {
                FollowData followData = UserFollowLoader.getInstance().getFollowData(author.getId());

                // Follows only when no follow data is cached for the author, or when that data
                // shows neither following nor friend; otherwise the tap does nothing.
                if (followData == null || (!followData.isfollowing() && !followData.isFriend())) {
                    AsyncFollow.followFrom(getActivity(), media.getId(), author.getId());
                }
            }
        }

        @Override
        public void onLikeClick(ExpandMedia media) {
            // Chooses the action from the local liked flag. The flag and the count are changed
            // only in the receiver above, not here.
            if (media.isLiked()) {
                ExpandPhotoLike.unlike(getActivity(), media.getId());
            } else {
                ExpandPhotoLike.like(getActivity(), media.getId());
            }
        }

        @Override
        public void onCommentClick(ExpandMedia media) {
            ExpandPhotoDetailAct.startWithMedia(getActivity(), media);
        }

        @Override
        public void onShareClick(ExpandMedia media) {
            ((BaseActivity)getActivity()).showShareDialog(media);
        }
    };

    /**
     * Scans the list in order and returns the first item with the given id, or null when none
     * matches or the list is empty.
     */
    final ExpandMedia findMedia(List<ExpandMedia> mediaList, int id) {
        for (ExpandMedia media : mediaList) {
            if (media.getId() == id) {
                return media;
            }
        }

        return null;
    }

    /**
     * Reads back, under the same keys, every value onSaveInstanceState writes; a null Bundle
     * leaves the field defaults. The lists are refilled in place so the adapter built over medias
     * still sees them.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<ExpandMedia> media = savedInstanceState.getParcelableArrayList(listKey);
            medias.clear();
            medias.addAll(media);
            pageIndex = savedInstanceState.getInt(pageIndexKey);
            photoType = (ExpandMediaListFragment$PhotoType) savedInstanceState.getSerializable(photoTypeKey);

            ArrayList<RichTag> tags = savedInstanceState.getParcelableArrayList(hotTagListKey);
            hotTags.clear();
            hotTags.addAll(tags);

            tag = savedInstanceState.getString(photoTagKey);
            userId = savedInstanceState.getInt(userIdKey);
            waitSearch = savedInstanceState.getBoolean(waitSearchKey);
            keyword = savedInstanceState.getString(keywordKey);
        }
    }

    /**
     * Requests one page of 10 items for the current mode. With refresh true the index drops to 0,
     * but medias is cleared only when the reply arrives, so the old rows stay visible until then.
     */
    private void loadPage(boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        }

        Uri.Builder builder;

        // Follow has its own endpoint. Every other mode queries the general photo endpoint with a
        // filter chosen below.
        if (ExpandMediaListFragment$PhotoType.Follow.equals(photoType)) {
            builder = Uri.parse(APPConstant.URL_FOLLOWED_PHOTOS).buildUpon();
        } else {
            builder = Uri.parse(APPConstant.URL_PHOTOS).buildUpon();
        }

        builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        builder.appendQueryParameter("pageSize", String.valueOf(10));
        builder.appendQueryParameter("hasPhoto", String.valueOf(true));
        builder.appendQueryParameter("includeVideo", String.valueOf(true));
        builder.appendQueryParameter("onlyVideo", String.valueOf(false));

        // Latest and Follow add no filter; Tag, User, Search and Recommend each add one parameter.
        if (ExpandMediaListFragment$PhotoType.Tag.equals(photoType)) {
            builder.appendQueryParameter("tags", tag);
        } else if (ExpandMediaListFragment$PhotoType.User.equals(photoType)) {
            builder.appendQueryParameter("owner_id", String.valueOf(userId));
        } else if (ExpandMediaListFragment$PhotoType.Recommend.equals(photoType)) {
            builder.appendQueryParameter("orderby", String.valueOf(HallNoteEnum.OrderBy.hot));
        } else if (ExpandMediaListFragment$PhotoType.Search.equals(photoType)) {
            builder.appendQueryParameter("keyword", keyword);
        }

        String url = builder.toString();

        BasicDataRequest<ExpandPhotoListData> req = new BasicDataRequest<>(Request.Method.GET, url, ExpandPhotoListData.class,
                new CodeListener<ExpandPhotoListData>() {
                    @Override
                    public void onCodeResponse(int code, String response, ExpandPhotoListData photoListData) {
                        // pageIndex is read when the reply arrives: a reply while it is 0 replaces
                        // the list, and later replies append.
                        if (AppUtils.handleResponseStatus(getActivity(), code, response)) {

                            if (pageIndex == 0) {
                                medias.clear();
                            }

                            List<ExpandMedia> list = photoListData.getNotes();

                            // Example: with pageIndex 0 and 10 items returned, pageIndex becomes
                            // 1, so the next pull-up requests pageIndex=1. An empty page leaves
                            // the index unchanged and shows an info toast on the first page or a
                            // hint toast on later ones.
                            if (null != list && !list.isEmpty()) {
                                pageIndex += 1;
                                medias.addAll(list);
                            } else {
                                if (pageIndex == 0) {
                                    AppUtils.showInfoToast(getActivity());
                                } else {
                                    AppUtils.showHintToast(getActivity());
                                }
                            }

                            adapter.notifyDataSetChanged();

                            // When the list is empty, Follow mode shows its own tips text and
                            // other modes show the generic no-data text.
                            if (medias.isEmpty()) {
                                if (ExpandMediaListFragment$PhotoType.Follow.equals(photoType)) {
                                    tv_tips.setVisibility(View.VISIBLE);
                                } else
                                    tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.INVISIBLE);
                                tv_tips.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Runs whether or not the status check passed, and the error path does the
                        // same, so the pull spinner and the progress bar stop after every request.
                        mPullListV.onRefreshComplete();
                        pBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPullListV.onRefreshComplete();

                        pBar.setVisibility(View.GONE);
                        AppUtils.showGenericError(getActivity());
                    }
                });

        ((BaseActivity) getActivity()).addRequest(req);
    }

    /**
     * In Recommend mode this fills the header pager from hotTags and fetches the tags only when
     * the list is empty. After a restore with saved tags it shows them without a request.
     */
    private void showContent() {
        if (ExpandMediaListFragment$PhotoType.Recommend.equals(photoType)) {
            hotActivityPager.setItems(hotTags);
            if (hotTags.isEmpty()) {
                loadHotActivities();
            } else {
                hotActivityPager.showData();
            }
        }

        initList();
    }

    private void initList() {
        if (!adapterAttached) {
            adapterAttached = true;
            mPullListV.setAdapter(adapter);
        }

        // Loads only when nothing is shown and no search is pending. Restored or kept items are
        // shown without a request.
        if (medias.isEmpty() && !waitSearch) {
            loadPage(true);
        } else {
            pBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the mode; the next loadPage filters by this tag. Call it before the view is
     * created so that the header and layout choices in onViewCreated match.
     */
    public void filterByTag(String tag) {
        photoType = ExpandMediaListFragment$PhotoType.Tag;
        this.tag = tag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_expand_media_list;
    }

    /**
     * Sets the keyword, clears the pending flag and reloads from page 0. It does not change
     * photoType, so the keyword is sent only if showSearch ran first.
     */
    public void search(String text) {
        keyword = text;
        waitSearch = false;
        loadPage(true);
    }

    @Override
    public void loadData() {
        showContent();
    }

    // Only switches the list to photos of followed users; loading happens later.
    public void tryLoadData() {
        photoType = ExpandMediaListFragment$PhotoType.Follow;
    }

    /**
     * Enters Search mode and holds off loading until search() supplies a keyword.
     */
    public void showSearch() {
        photoType = ExpandMediaListFragment$PhotoType.Search;
        waitSearch = true;
    }

    /**
     * Fetches up to 6 activity tags for the header pager and shows the loading state first. A bad
     * status or a network error shows the tips view, and tapping it retries through onTipsClick.
     */
    void loadHotActivities() {
        hotActivityPager.showLoading();

        Uri.Builder builder = Uri.parse(APPConstant.URL_RICH_TAGS).buildUpon();
        builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex", String.valueOf(0));
        builder.appendQueryParameter("pageSize", String.valueOf(6));
        builder.appendQueryParameter("activity", String.valueOf(true));
        builder.appendQueryParameter("type", "note");
        builder.appendQueryParameter("onlyTag", String.valueOf(false));
        builder.appendQueryParameter("hasPhoto", String.valueOf(true));

        String url = builder.toString();

        BasicDataRequest<RichTagData> req = new BasicDataRequest<>(url, RichTagData.class,
                new CodeListener<RichTagData>() {
                    @Override
                    public void onCodeResponse(int code, String response, RichTagData data) {
                        if (AppUtils.handleResponseStatus(getActivity(), code, response)) {
                            List<RichTag> items = data.getTag();

                            hotTags.clear();
                            // Refills hotTags in place, keeping the same list object that
                            // showContent passed to the pager's setItems.
                            hotTags.addAll(items);

                            hotActivityPager.showData();
                        } else {
                            hotActivityPager.showTips();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hotActivityPager.showTips();
                    }
                });

        ((BaseActivity) getActivity()).addRequest(req, photoTagKey + "loadHotActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the fragment's whole life, not just its view, and
        // unregistered in onDestroy. It uses adapter, which exists once onViewCreated has run.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garbetix.app_action_expand_photo_liked");
        filter.addAction("com.garbetix.app_action_expand_photo_unliked");
        filter.addAction("com.garbetix.app_action_user_followed");

        ((BaseActivity) getActivity()).registerAppReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ((BaseActivity) getActivity()).unregisterAppReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves every value that restoreState reads back; medias and hotTags go in as Parcelable
        // lists.
        outState.putParcelableArrayList(listKey, medias);
        outState.putInt(pageIndexKey, pageIndex);
        outState.putSerializable(photoTypeKey, photoType);
        outState.putParcelableArrayList(hotTagListKey, hotTags);
        outState.putString(photoTagKey, tag);
        outState.putInt(userIdKey, userId);
        outState.putBoolean(waitSearchKey, waitSearch);
        outState.putString(keywordKey, keyword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before restoreState and before anything below touches mPullListV.
        ButterKnife.inject(this, getView());

        restoreState(savedInstanceState);
        // A new view means a new list view, so initList must attach the adapter again.
        adapterAttached = false;

        // BOTH enables pull-down, which reloads from page 0, and pull-up, which appends the next
        // page.
        mPullListV.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }
        });

        // The adapter and medias survive view recreation, so the loaded rows are kept without a
        // new request.
        if (adapter == null) {
            adapter = new ExpandMediaListAdapter(getActivity(), medias, adapterListener);
        }

        if (ExpandMediaListFragment$PhotoType.Follow.equals(photoType)) {
            adapter.setCompact(true);
        }

        // The hot activity pager is added as a non-selectable list header only in this mode, so
        // hotActivityPager stays null in every other mode.
        if (ExpandMediaListFragment$PhotoType.Recommend.equals(photoType)) {
            View hotActivities = LayoutInflater.from(getActivity()).inflate(R.layout.hot_activity_pager, null);
            hotActivityPager = (HotActivityPager) hotActivities.findViewById(R.id.hotActivityPager);
            hotActivityPager.setListener(new HotActivityPager.Listener() {
                @Override
                public void onItemClick(RichTag item) {
                    PartyDetailAct.start(getActivity(), item);
                }

                @Override
                public void onTipsClick() {
                    loadHotActivities();
                }
            });

            ((ListView) mPullListV.getRefreshableView()).addHeaderView(hotActivities, null, false);
        }

        // Image loading pauses during flings but not during ordinary scrolling.
        mPullListV.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }
}
