/*
 * Shows a paged grid of photo and video entries fetched over HTTP, choosing the endpoint and
 * filter from the photo type, and keeps the list across state saves. loadData starts a first fetch
 * only when the list is empty and no search is pending; after that, pull-down reloads from page
 * zero and pull-up appends the next page. Like and unlike broadcasts, registered in onCreate,
 * update matching entries in place and tell the adapter. Grid clicks open the detail screen or a
 * user profile, or toggle a like. The photos list is the one given to the adapter, so it is
 * changed in place and never replaced.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ExpandPhotoDetailAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.ExpandMediaGridAdapter;
import com.garbetix.app.adapter.ExpandMediaGridAdapter$Listener;
import com.garbetix.app.frag.ExpandMediaListFragment$PhotoType;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.ExpandPhotoListData;
import com.garbetix.app.model.HallNoteEnum.OrderBy;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.ExpandPhotoLike;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class ExpandMediaGridFragment extends BaseFragment {

	/**
	 * Prefix for every saved-state key below, which keeps these entries distinct from other keys
	 * in the same Bundle.
	 */
	private final String canonicalName = ExpandMediaGridFragment.class.getCanonicalName();
	
	@InjectView(R.id.pBar)
	ProgressBar pBar;
	
	@InjectView(R.id.tv_no_data)
	TextView tv_no_data;
	
	@InjectView(R.id.tv_tips)
	TextView tv_tips;
	
	@InjectView(R.id.lv_pull)
	PullToRefreshGridView mPullGridV;
	
	ExpandMediaGridAdapter adapter;
	/**
	 * Filled by restoreState and by responses, and cleared and refilled in place rather than
	 * reassigned, because the adapter is built with this same list object.
	 */
	ArrayList<ExpandMedia> photos = new ArrayList<ExpandMedia>();
	
	/**
	 * Next page to request. A first load resets it to 0, and it advances only after a response
	 * that returns entries.
	 */
	int pageIndex = 0;
	
	ExpandMediaListFragment$PhotoType photoType = ExpandMediaListFragment$PhotoType.Recommend;
	private String photoTag;
	private int userId;
	
	/**
	 * While true, an empty list does not trigger the automatic first load in refreshIfEmpty.
	 */
	private boolean waitSearch = false;
	private String keyword;
	
	private final String listKey = canonicalName + "list";
	private final String pageIndexKey = canonicalName + "pageIndex";
	private final String photoTypeKey = canonicalName + "photoType";
	private final String photoTagKey = canonicalName + "photoTag";
	private final String userIdKey = canonicalName + "userId";
	private final String waitSearchKey = canonicalName + "waitSearch";
	private final String keywordKey = canonicalName + "keyword";

	@Override
	public int getLayoutId() {
		return R.layout.l_expand_media_pulllist;
	}
	
	@Override
	public void loadData() {
		tryLoadData();
	}
	
	private BroadcastReceiver likeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// the media id is stored under the action name as extra key
			switch(action){
			case "com.garbetix.app_action_expand_photo_liked":{
				// An intent without the extra yields id 0, which only matches an entry whose id is
				// 0.
				int id = intent.getIntExtra(action, 0);
				ExpandMedia media = findMediaById(photos, id);
				if(null != media){
					media.setLiked(true);
					// Adjusts the cached count locally so the grid shows the change without a
					// refetch, for example 5 likes becomes 6.
					media.setLikes(media.getLikes() + 1);
					adapter.markLiked(id);
				}
			}
				break;
			case "com.garbetix.app_action_expand_photo_unliked":{
				int id = intent.getIntExtra(action, 0);
				ExpandMedia media = findMediaById(photos, id);
				if(null != media){
					media.setLiked(false);
					media.setLikes(media.getLikes() - 1);
					adapter.markUnliked(id);
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Linear scan that returns the first entry with the given id, or null when none matches; on
	 * null the receiver changes nothing.
	 */
	final ExpandMedia findMediaById(List<ExpandMedia> medias, int id){
		for(ExpandMedia media : medias){
			if(media.getId() == id){
				return media;
			}
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter likeFilter = new IntentFilter();
		likeFilter.addAction("com.garbetix.app_action_expand_photo_liked");
		// Registered here and unregistered in onDestroy, so broadcasts arrive for the whole
		// fragment lifetime and not only while its view exists.
		likeFilter.addAction("com.garbetix.app_action_expand_photo_unliked");
		((BaseActivity)getActivity()).registerAppReceiver(likeReceiver, likeFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((BaseActivity)getActivity()).unregisterAppReceiver(likeReceiver);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(listKey, photos);
		outState.putInt(pageIndexKey, pageIndex);
		outState.putSerializable(photoTypeKey, photoType);
		outState.putString(photoTagKey, photoTag);
		outState.putInt(userIdKey, userId);
		outState.putBoolean(waitSearchKey, waitSearch);
		outState.putString(keywordKey, keyword);
	}
	
	/**
	 * Restores exactly the values written by onSaveInstanceState. With a null bundle, as on first
	 * creation, the fields keep their current values.
	 */
	private void restoreState(Bundle savedInstanceState){
		if(null != savedInstanceState){
			ArrayList<ExpandMedia> newList = savedInstanceState.getParcelableArrayList(listKey);
			photos.clear();
			// Copies into the existing list instead of assigning it, which keeps the list object
			// that was handed to the adapter.
			photos.addAll(newList);
			pageIndex = savedInstanceState.getInt(pageIndexKey);
			photoType = (ExpandMediaListFragment$PhotoType) savedInstanceState.getSerializable(photoTypeKey);
			photoTag = savedInstanceState.getString(photoTagKey);
			userId = savedInstanceState.getInt(userIdKey);
			waitSearch = savedInstanceState.getBoolean(waitSearchKey);
			keyword = savedInstanceState.getString(keywordKey);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, getView());
		// Runs after inject and before the adapter is attached, so restored entries are present
		// when the grid first binds.
		restoreState(savedInstanceState);
		
		// BOTH enables pull-down and pull-up; the listener maps them to a reload from page 0 and
		// to appending the next page.
		mPullGridV.setMode(Mode.BOTH);
		mPullGridV.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPage(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPage(false);
			}
		});
		
		// The adapter is built only once and survives view recreation; below it is reattached to
		// the new grid.
		if(null == adapter){
			adapter = new ExpandMediaGridAdapter(getActivity(), photos, new ExpandMediaGridAdapter$Listener() {

				@Override
				public void onMediaClick(ExpandMedia media) {
					ExpandPhotoDetailAct.startWithMedia(getActivity(), media);
				}

				@Override
				public void onUserClick(User user) {
					AppUtils.openUserProfile(getActivity(), user.getId());
				}

				@Override
				public void onLikeClick(ExpandMedia media) {
					// Chooses the request from the entry's current liked flag.
					if(media.isLiked()){
						ExpandPhotoLike.unlike(getActivity(), media.getId());
					} else {
						ExpandPhotoLike.like(getActivity(), media.getId());
					}
				}
			});
		}
		mPullGridV.setAdapter(adapter);
		
		// Pauses image loading only during flings, not during normal scrolling.
		mPullGridV.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	/**
	 * loadPage reads this value to pick the endpoint and the filter, so it takes effect from the
	 * next request.
	 */
	public void setPhotoType(ExpandMediaListFragment$PhotoType photoType) {
		this.photoType = photoType;
	}
	
	private void tryLoadData(){
		refreshIfEmpty();
	}
	
	private void refreshIfEmpty(){
		// For example, a fresh fragment with no search pending has an empty list, so page 0 is
		// requested; after a restore that brought back entries, only the progress bar is hidden.
		if(photos.isEmpty() && !waitSearch){
			loadPage(true);
		} else {
			pBar.setVisibility(View.GONE);
		}
	}
	
	private void loadPage(boolean first){
		if(first){
			pageIndex = 0;
		}
		
		Uri.Builder uriB;
		
		// Follow gets its own endpoint and, below, no filter parameter; every other type uses the
		// list endpoint.
		if(ExpandMediaListFragment$PhotoType.Follow.equals(photoType)){
			uriB = Uri.parse(APPConstant.PHOTO_FOLLOW_URL).buildUpon();
		} else {
			uriB = Uri.parse(APPConstant.PHOTO_LIST_URL).buildUpon();
		}
		
		uriB.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
		uriB.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
		uriB.appendQueryParameter("pageSize", String.valueOf(10));
		
		uriB.appendQueryParameter("hasPhoto", String.valueOf(true));
		uriB.appendQueryParameter("includeVideo", String.valueOf(true));
		uriB.appendQueryParameter("onlyVideo", String.valueOf(false));
		// At most one filter is added per type: tag, owner id, hot ordering or keyword; Follow
		// adds none.
		if(ExpandMediaListFragment$PhotoType.Tag.equals(photoType)){
			uriB.appendQueryParameter("tags", photoTag);
		} else if(ExpandMediaListFragment$PhotoType.User.equals(photoType)){
			uriB.appendQueryParameter("owner_id", String.valueOf(userId));
		} else if(ExpandMediaListFragment$PhotoType.Recommend.equals(photoType)) {
			uriB.appendQueryParameter("orderby", String.valueOf(OrderBy.hot));
		} else if(ExpandMediaListFragment$PhotoType.Search.equals(photoType)) {
			uriB.appendQueryParameter("keyword", keyword);
		}
		
		BasicDataRequest<ExpandPhotoListData> req = new BasicDataRequest<ExpandPhotoListData>(Request.Method.GET, 
				uriB.toString(), ExpandPhotoListData.class, new CodeListener<ExpandPhotoListData>() {

					@Override
					public void onCodeResponse(int what, String msg, ExpandPhotoListData data) {
						// On a failed status the list is left untouched, but the refresh indicator
						// and progress bar are still cleared below.
						if (!AppUtils.handleResponseStatus(getActivity(), what, msg)) {
							
						} else {
							//首页
							if (pageIndex == 0) {
								// pageIndex is read as it stands when the response arrives; a
								// first load set it to 0, so the old entries are replaced rather
								// than appended.
								photos.clear();
							}
							
							if (data.getNotes() == null || data.getNotes().isEmpty()) {
								if(pageIndex == 0){
									AppUtils.showInfoToast(getActivity());
								}else{
									AppUtils.showHintToast(getActivity());
								}
							} else {
								// Advanced only when entries arrive, so an empty page leaves it
								// unchanged. For example, after pages 0 and 1 it is 2, and a
								// pull-up that gets nothing leaves it at 2, so page 2 is asked for
								// again next time.
								pageIndex++;
								photos.addAll(data.getNotes());
							}
							
							adapter.notifyDataSetChanged();
							
							// Follow uses tv_tips as its empty message and other types use
							// tv_no_data; both are hidden once there is at least one entry.
							if (photos.isEmpty()) {
								if(ExpandMediaListFragment$PhotoType.Follow.equals(photoType)){
									tv_tips.setVisibility(View.VISIBLE);
								}else{
									tv_no_data.setVisibility(View.VISIBLE);
								}
							} else {
								tv_no_data.setVisibility(View.INVISIBLE);
								tv_tips.setVisibility(View.INVISIBLE);
							}
						}
						
						// Ends the pull animation on every handled response, whether or not the
						// status succeeded.
						mPullGridV.onRefreshComplete();
						pBar.setVisibility(View.GONE);
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// An error only stops the indicators and shows a message; the list and
						// pageIndex stay as they were.
						mPullGridV.onRefreshComplete();
						pBar.setVisibility(View.GONE);
						AppUtils.showGenericError(getActivity());
					}
				});
		((BaseActivity)getActivity()).addRequest(req);
	}
}
