/*
 * Shows one paged, pull-to-refresh list of users whose source is picked by a type plus an id or
 * group jid, set before the view loads. tryLoadData builds the URL for the next page. The Volley
 * reply lands in onUserListResult, which appends to the users list the adapter shares, and
 * pageIndex tracks how far paging has got. Pulling down resets paging and reloads from the first
 * page; pulling up asks for the next one. Type, ids, loaded users and page survive recreation
 * through the saved state bundle.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of users: follows or fans of a user, users who liked a post, locals of a sight,
 * recommended users or the members of a group. Tapping a row or a head opens the profile.
 */
public class UserListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Follow has no case of its own in makeUrl and takes the default user list URL.
	 */
	public enum UserType {
		Friends, Follow, Fans, ExpandPhotoLiked, Local, Recommend, Group
	}

	/**
	 * Labels every request this fragment queues on the activity.
	 */
	private final String tag = UserListFragment.class.getName();
	private final String userTypeKey = "userType";
	private final String requestIdKey = "requestId";
	private final String groupJidKey = "groupJid";
	private final String userListKey = "userList";
	private final String pageIndexKey = "pageIndex";

	UserType userType = UserType.Follow;
	int requestId = 0;
	String groupJid = null;

	ProgressBar progressBar = null;
	TextView emptyView = null;
	PullToRefreshListView listView = null;
	UserListAdapter adapter = null;

	/**
	 * The adapter holds this very list, so it is cleared and refilled rather than reassigned; a
	 * new list would leave the adapter showing the old one.
	 */
	ArrayList<User> users = new ArrayList<User>();
	/**
	 * The last page loaded, -1 for none; each request asks for pageIndex + 1.
	 */
	int pageIndex = -1;

	public void setFollowUserId(int userId) {
		setUserTypeWithRequestId(UserType.Follow, userId);
	}

	public void setFansUserId(int userId) {
		setUserTypeWithRequestId(UserType.Fans, userId);
	}

	public void setGroupJid(String jid) {
		this.userType = UserType.Group;
		this.groupJid = jid;
	}

	/**
	 * requestId is the user, post or sight the list belongs to, depending on the type.
	 */
	public void setUserTypeWithRequestId(UserType userType, int requestId) {
		this.userType = userType;
		this.requestId = requestId;
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_contact_list;
	}

	@Override
	public void loadData() {
		// A non-empty list means users are already loaded or restored, so no request is made and
		// only the spinner is hidden.
		if (users.isEmpty()) {
			tryLoadData();
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picks the endpoint by type and fills its placeholder: requestId for most types, groupJid for
	 * Group, and nothing for Recommend.
	 */
	private String makeUrl() {
		switch (userType) {
		case Friends:
			return String.format(APPConstant.FRIEND_LIST_URL, requestId);
		case Fans:
			return String.format(APPConstant.FANS_LIST_URL, requestId);
		case ExpandPhotoLiked:
			return String.format(APPConstant.URL_NOTE_LIKED_USERS, requestId);
		case Local:
			return String.format(APPConstant.SIGHT_USER_LIST_URL, requestId);
		case Recommend:
			return APPConstant.RECOMMEND_USER_URL;
		case Group:
			return String.format(APPConstant.GROUP_USERS_URL, groupJid);
		default:
			return String.format(APPConstant.USER_LIST_URL, requestId);
		}
	}

	/**
	 * Requests page pageIndex + 1 with 20 users per page: with pageIndex -1 it asks for page 0,
	 * and after one loaded page it asks for page 1. The user key goes along as ak. A network error
	 * hides the spinner, ends the refresh and shows a generic error, leaving pageIndex as it was
	 * so the next pull asks for the same page.
	 */
	final void tryLoadData() {
		Uri.Builder builder = Uri.parse(makeUrl()).buildUpon();
		builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));

		BasicDataRequest<UserListData> request = new BasicDataRequest<UserListData>(builder.toString(),
				UserListData.class, new CodeListener<UserListData>() {
					@Override
					public void onCodeResponse(int code, String msg, UserListData data) {
						onUserListResult(code, msg, data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressBar.setVisibility(View.INVISIBLE);
						listView.onRefreshComplete();
						AppUtils.showGenericError(getActivity());
					}
				});
		((BaseActivity) getActivity()).addRequest(request, tag);
	}

	/**
	 * Runs on every server reply. The list changes only when handleResponseStatus accepts the
	 * code, but the refresh animation ends either way.
	 */
	final void onUserListResult(int code, String msg, UserListData data) {
		progressBar.setVisibility(View.INVISIBLE);
		if (AppUtils.handleResponseStatus(getActivity(), code, msg)) {
			// pageIndex -1 marks a fresh load, so old rows are dropped before the new page is
			// added; this is what makes pull-down a full reload.
			if (pageIndex == -1) {
				users.clear();
			}
			List<User> datas = data.getUsers();
			// pageIndex grows only when a page had users, so an empty page leaves it unchanged and
			// the next pull asks for that page again. An empty fresh load gives the info toast; an
			// empty later page gives the hint toast.
			if (datas != null && datas.size() > 0) {
				++pageIndex;
				users.addAll(datas);
			} else if (pageIndex == -1) {
				AppUtils.showInfoToast(getActivity());
			} else {
				AppUtils.showHintToast(getActivity());
			}
			emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.INVISIBLE);
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	/**
	 * Head taps open the profile of the row's user, the same as tapping the row.
	 */
	private HeadClickListener headClickListener = new HeadClickListener() {
		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(getActivity(), user.getId());
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// State is restored before the adapter is built, so the adapter starts on the restored
		// users.
		if (savedInstanceState != null) {
			userType = (UserType) savedInstanceState.getSerializable(userTypeKey);
			requestId = savedInstanceState.getInt(requestIdKey);
			groupJid = savedInstanceState.getString(groupJidKey);
			users.clear();
			users.addAll((ArrayList<User>) savedInstanceState.getSerializable(userListKey));
			pageIndex = savedInstanceState.getInt(pageIndexKey);
		}

		progressBar = (ProgressBar) view.findViewById(R.id.loading_bar);
		emptyView = (TextView) view.findViewById(R.id.no_content_hint);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = -1;
				tryLoadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				tryLoadData();
			}
		});
		adapter = new UserListAdapter(getActivity(), this.users, headClickListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count any header rows the list adds, so the item comes from the list's own
		// adapter. Rows that are not a User are ignored.
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof User) {
			AppUtils.openUserProfile(getActivity(), ((User) item).getId());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(userTypeKey, userType);
		outState.putInt(requestIdKey, requestId);
		outState.putString(groupJidKey, groupJid);
		// The users list is stored as a Serializable, so every User in it must be serializable.
		outState.putSerializable(userListKey, users);
		outState.putInt(pageIndexKey, pageIndex);
	}
}
