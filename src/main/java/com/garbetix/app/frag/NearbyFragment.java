/*
 * Shows two tabs of nearby content that share one progress bar and one empty-data label: tab 0
 * lists nearby users with a filter icon, and any other tab lists nearby notes. Each list pulls
 * down to reload from the first page and pulls up to fetch the next page. Requests carry the
 * stored location and user key and go through the host BaseActivity's queue. Successful pages are
 * appended to lists that back the adapters. The filter dialog feeds gender, distance and time into
 * the fields the next user request reads, and the selected tab is saved in onDestroyView and
 * restored in onActivityCreated.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ChatAct;
import com.garbetix.app.HallDetailAct;
import com.garbetix.app.NearbyDynamicAct;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.HallNoteAdapter;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.inter.TabChangeListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncLike;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.HallNoteListResponse;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.widget.RLTabButton;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends Fragment implements View.OnClickListener {
	/**
	 * The request tags passed to addRequest are built from this prefix, with a different suffix
	 * for user and note loads.
	 */
	private final String TAG = NearbyFragment.class.getName();
	private View ic_nearby_filter = null;
	/**
	 * Created on the first tap of the filter icon and then reused, so its selections persist
	 * between showings.
	 */
	private NearbyFilterDialog filterDialog = null;
	private RLTabButton mTab;
	private ProgressBar pBar = null;
	private TextView tv_no_data = null;
	/**
	 * Starts at 0; onDestroyView saves it so a recreated view returns to the same tab.
	 */
	private int currentItem;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mTab is assigned in onCreateView, which runs before this.
		mTab.setCurrentItem(currentItem);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.frag_nearby, container,
				false);
		
		mTab = (RLTabButton) contentView.findViewById(R.id.round_tab);
		// The listener uses ic_nearby_filter and both list views, which are assigned later in this
		// method, so it must not fire before onCreateView returns. Each switch calls an init
		// method that loads only when that list is empty.
		mTab.setTabChangeListener(new TabChangeListener(){

			@Override
			public void onTabChanged(int position) {
				if(position==0){
					ic_nearby_filter.setVisibility(View.VISIBLE);
					mNoteListV.setVisibility(View.INVISIBLE);
					mUserListV.setVisibility(View.VISIBLE);
					initUserData();
				}else{
					ic_nearby_filter.setVisibility(View.INVISIBLE);
					mUserListV.setVisibility(View.INVISIBLE);
					mNoteListV.setVisibility(View.VISIBLE);
					initNoteData();
				}
			}});
		ic_nearby_filter = contentView.findViewById(R.id.ic_nearby_filter);
		ic_nearby_filter.setOnClickListener(this);
		
		tv_no_data = (TextView) contentView.findViewById(R.id.tv_no_data);
		
		pBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
		
		initUserPart(contentView);
		initNotePart(contentView);
		
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		// Read before super so mTab still refers to this view's tab.
		currentItem = mTab.getCurrentItem();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_nearby_filter:
			// The dialog's listener routes confirmed selections into refreshUserData.
			if (filterDialog == null) {
				filterDialog = new NearbyFilterDialog(new NearbyFilterDialog.Listener() {
					
					@Override
					public void onFilter(int gender,int distance,int time) {
						refreshUserData(gender,distance,time);
					}
				});
			}
			((BaseActivity) getActivity()).showDialogFragment(filterDialog);
			break;
		}
	}

//user part start:
	private HeadClickListener headClicker = new HeadClickListener() {

		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(getActivity(), user.getId());
		}
	};
	/**
	 * The user list's fields; userList and the adapter outlive the view, so a recreated view shows
	 * the users already loaded.
	 */
	private PullToRefreshListView mUserListV = null;
	private UserListAdapter mUserAdapter = null;
	private List<User> userList = new ArrayList<User>();
	/**
	 * Index of the last page loaded; -1 means nothing is loaded for the current query, so the next
	 * response replaces the list.
	 */
	private int userPageIndex = -1;
	/**
	 * Defaults match the dialog: all genders, with no distance or time limit.
	 */
	private int gender = 2;
	private int distance = 0;
	private int time = 0;
	void initUserPart(View view){
		mUserListV = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down (reload from page 0) and pull-up (next page).
		mUserListV.setMode(PullToRefreshBase.Mode.BOTH);
		mUserListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadUserData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadUserData(false);
			}
		});
		mUserListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = (User) parent.getAdapter().getItem(position);
				ChatAct.openUserChat(getActivity(), user);
			}
		});
		// Only the new list view is bound; the adapter and its backing list are kept.
		if (mUserAdapter == null) {
			mUserAdapter = new UserListAdapter(getActivity(), userList, headClicker);
		}
		mUserListV.setAdapter(mUserAdapter);
	}
	void initUserData(){
		// The null check can never be true, since userList is final-initialized and never
		// reassigned; only emptiness decides whether to load.
		if(userList==null||userList.isEmpty())loadUserData(true);
		else{
			pBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A new filter always restarts from the first page.
	 */
	public void refreshUserData(int changedGender,int changedDistance,int changedTime){
		gender = changedGender;
		distance = changedDistance;
		time = changedTime;
		loadUserData(true);
	}
	void loadUserData(final boolean isFromHeader) {
		if (isFromHeader) userPageIndex = -1;
		Uri.Builder builder = Uri.parse("https://api.app-server.example/user/nearby").buildUpon();
		String userkey = UserPreference.getUserKey(getActivity());
		String latitudeStr = LocationPreference.getLatitude(getActivity());
		String longitudeStr = LocationPreference.getLongitude(getActivity());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("lat", latitudeStr);
		builder.appendQueryParameter("lng", longitudeStr);
		// Requests userPageIndex + 1. After a pull-down the index is -1, so page 0 is requested;
		// once page 0 arrives the index is 0, and a pull-up asks for page 1.
		builder.appendQueryParameter("pageIndex",
				String.valueOf(userPageIndex + 1));
		builder.appendQueryParameter("pageSize",
				String.valueOf(20));
		// Distance and time are left out when 0, meaning no limit; sex is always sent, 2 selecting
		// all.
		if(distance>0){
			builder.appendQueryParameter("distance", String.valueOf(distance));
		}
		builder.appendQueryParameter("sex", String.valueOf(gender));
		if(time>0){
			builder.appendQueryParameter("time", String.valueOf(time));
		}
		BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(builder.toString(),
				UserListResponse.class, new Response.Listener<UserListResponse>() {

					@Override
					public void onResponse(UserListResponse response) {
						boolean isSuccess = false;
						if (AppUtils.handleResponse(getActivity(), response)) {
							isSuccess = true;
							// The list is cleared only after an accepted response, so a failed
							// refresh keeps the old rows.
							if (userPageIndex == -1) userList.clear();
							List<User> tempList = response.getData().getUsers();
							if (tempList!=null && tempList.size() > 0) {
								// The index advances only on a non-empty page, so after an empty
								// page the next pull-up asks for the same page again. An empty
								// first page shows the info toast, and an empty later page shows
								// the hint toast.
								userPageIndex++;
								userList.addAll(tempList);
							} else {
								if (userPageIndex == -1)
									AppUtils.showInfoToast(getActivity());
								else
									AppUtils.showHintToast(getActivity());
							}
						}
						// Runs for any response, so the refresh indicator stops even when
						// handleResponse rejects it.
						mUserListV.onRefreshComplete();
						onUserDataLoaded(isSuccess);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(getActivity());
						mUserListV.onRefreshComplete();
						onUserDataLoaded(false);
					}
				});
		((BaseActivity) getActivity()).addRequest(request, TAG + "loadUserData");
	}
	/**
	 * The empty label follows the list's contents whether or not the load succeeded. The adapter
	 * is notified only on success, because otherwise the list is unchanged.
	 */
	void onUserDataLoaded(boolean isSuccess){
		if(userList!=null&&userList.size()>0){
			tv_no_data.setVisibility(View.INVISIBLE);
		}else{
			tv_no_data.setVisibility(View.VISIBLE);
		}
		if(isSuccess){
			mUserAdapter.notifyDataSetChanged();
		}
		pBar.setVisibility(View.INVISIBLE);
	}
//user part end.

//note part start:
	private PullToRefreshListView mNoteListV = null;
	/**
	 * The note tab's fields, with the same paging convention as userPageIndex.
	 */
	private HallNoteAdapter mNoteAdapter = null;
	private List<SubNote> mNoteList = new ArrayList<SubNote>();
	private int notePageIndex = -1;
	void initNotePart(View contentView){
		mNoteListV = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list_note);
		mNoteListV.setMode(PullToRefreshBase.Mode.BOTH);
		mNoteListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNoteData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNoteData(false);
			}
		});

		mNoteListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SubNote note = (SubNote) parent.getAdapter().getItem(position);
				HallDetailAct.callMe(getActivity(), note.getId());
			}

		});
		// Kept across view recreation, like the user adapter; mItemListener is a field
		// initializer, so it already exists here.
		if (mNoteAdapter == null) {
			mNoteAdapter = new HallNoteAdapter(getActivity(), mNoteList, mItemListener);
		}
		mNoteListV.setAdapter(mNoteAdapter);
	}
	void initNoteData(){
		// Unlike initUserData, this shows the spinner and hides the empty label before loading.
		if(mNoteList.size()<=0){
			pBar.setVisibility(View.VISIBLE);
			tv_no_data.setVisibility(View.INVISIBLE);
			loadNoteData(true);
		}else{
			pBar.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Uses the same paging scheme as loadUserData but sends no filter parameters.
	 */
	void loadNoteData(final boolean isFromHeader) {
		if (isFromHeader)
			notePageIndex = -1;
		Uri.Builder builder = Uri.parse("https://api.app-server.example/v2/1/note/nearby").buildUpon();
		String userkey = UserPreference.getUserKey(getActivity());
		String latStr = LocationPreference.getLatitude(getActivity());
		String lngStr = LocationPreference.getLongitude(getActivity());
		builder.appendQueryParameter("lat", latStr);
		builder.appendQueryParameter("lng", lngStr);
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(notePageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		BasicRequest<HallNoteListResponse> request = new BasicRequest<HallNoteListResponse>(builder.toString(),
				HallNoteListResponse.class, new Response.Listener<HallNoteListResponse>() {

					@Override
					public void onResponse(HallNoteListResponse response) {
						if (AppUtils.handleResponse(getActivity(), response)) {
							List<SubNote> list = response.getData().getNotes();
							if (notePageIndex == -1)
								mNoteList.clear();
							if (list != null && list.size() > 0) {
								notePageIndex++;
								mNoteList.addAll(list);
							} else {
								if (notePageIndex == -1)
									AppUtils.showInfoToast(getActivity());
								else
									AppUtils.showHintToast(getActivity());
							}
							// The adapter and empty label are updated only for an accepted
							// response.
							mNoteAdapter.notifyDataSetChanged();
							if(mNoteList.size()==0){
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						// Runs for any response, including one that handleResponse rejects, so the
						// spinner never stays up after an answer.
						pBar.setVisibility(View.INVISIBLE);
						mNoteListV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the list stays unchanged; only the spinner and
						// refresh indicator are reset.
						pBar.setVisibility(View.INVISIBLE);
						mNoteListV.onRefreshComplete();
						AppUtils.showGenericError(getActivity());
					}
				});
		((BaseActivity) getActivity()).addRequest(request, TAG + "loadNoteData");
	}
	private HallNoteAdapter.HallItemListener mItemListener = new HallNoteAdapter.HallItemListener() {

		@Override
		public void onUserHeadClick(User user) {
			AppUtils.openUserProfile(getActivity(), user.getId());
		}

		@Override
		public void onLikeClick(SubNote item) {
			// The like state is toggled from item.isLiked(); unliking sends only the note id,
			// while liking also sends the author's id and the item's travel notes.
			if (item.isLiked()) {
				AsyncLike.noteUnlike(getActivity(), item.getId());
			} else {
				int userId = item.getUser().getId();
				long noteId = item.getId();
				AsyncLike.noteLike(getActivity(), userId, noteId, item.getTravelNotes());
			}
		}

		@Override
		public void onHallPhotoClick(ArrayList<Photo> photos, int index) {
			PhotoAct.openPhotos(getActivity(), photos, index);
		}

		@Override
		public void onCommentClick(SubNote item) {
			// Comment and view clicks pass the whole item to the detail screen, whereas a row
			// click passes only its id.
			HallDetailAct.callMe(getActivity(), item);
		}

		@Override
		public void onViewClick(SubNote item) {
			HallDetailAct.callMe(getActivity(), item);
		}

		@Override
		public void onNearbyClick(SubNote item) {
			NearbyDynamicAct.callMe(getActivity(), item);
		}
	};
//note part end.
}
