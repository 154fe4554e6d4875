/*
 * Shows the signed-in user's profile page, or a sign-in prompt when no user key is stored. It
 * hosts one child UserInfoFragV3 through MyAdapter and loads a UserPage with UserHomeTask. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. It handles user-info
 * updates by reading the user from DBManager and merging it into the cached page, and it forwards
 * photo added or deleted events to the child. mUserPage is the cache shared by the click handlers,
 * the loader and the refresh path; refreshUserInfo clears it and forces a reload, and activity
 * results are passed on to the child.
 */
package com.garbetix.app.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.BaseActivity;
import com.garbetix.app.LoginAct;
import com.garbetix.app.MainTabAct;
import com.garbetix.app.R;
import com.garbetix.app.SettingAct;
import com.garbetix.app.UserInfoEditAct;
import com.garbetix.app.adapter.TabFragmentAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UserHomeTask;
import com.garbetix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonFragmentV3 extends Fragment implements View.OnClickListener {

	private TextView tv_title = null;
	private View lay_login_first = null;
	private ViewGroup lay_contaier = null;
	private MyAdapter mAdapter = null;
	/**
	 * Cached profile page. Null means not loaded yet: setUserPartForceRefresh then loads from the
	 * network, and the User-based setupUIWithData does nothing.
	 */
	private UserPage mUserPage = null;
	/**
	 * Set only in loadUserData; the receiver uses it to look up the current user in the database.
	 */
	private int myId;
	/**
	 * One listener is built and reused for every UserHomeTask; onDestroyView deactivates and drops
	 * it, so the next load builds a new one.
	 */
	private TaskListener listener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_person_v3, container, false);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		lay_login_first = view.findViewById(R.id.lay_login_first);
		lay_contaier = (ViewGroup) view.findViewById(R.id.lay_container);

		// The adapter outlives view recreation on the same fragment instance, so it is built only
		// on the first onCreateView.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(getChildFragmentManager());
		}
		// Selects position 0, the only one MyAdapter counts; its UserInfoFragV3 is what every
		// later getFragment(0) call reaches.
		mAdapter.switchTo(0);

		view.findViewById(R.id.btn_setting).setOnClickListener(this);
		view.findViewById(R.id.btn_edit).setOnClickListener(this);
		view.findViewById(R.id.btn_sign_in).setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so lay_login_first already exists; false reuses the cached page
		// when there is one instead of reloading.
		setUserPartForceRefresh(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (listener != null) {
			listener.deactivate();
			listener = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver lives from onCreate to onDestroy, so it also gets events while the fragment
		// has no view.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_uinfo_updated");
		filter.addAction("com.garbetix.app_action_person_show_photo_added");
		filter.addAction("com.garbetix.app_action_person_show_photo_deleted");
		AppUtils.registerLocalReceiver(getActivity(), receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppUtils.unregisterLocalReceiver(getActivity(), receiver);
	}

	/**
	 * Each payload extra is stored under the action string itself, and the "id" extra is passed
	 * through untouched to the child.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The user is re-read from the database by myId; if no page is cached yet,
			// setupUIWithData(User) ignores it.
			if ("com.garbetix.app_action_uinfo_updated".equals(action)) {
				User user = DBManager.getInstance(getActivity())
						.findUserById(myId);
				setupUIWithData(user);

			} else if ("com.garbetix.app_action_person_show_photo_added".equals(action)) {
				ArrayList<Photo> photos = (ArrayList<Photo>) intent
						.getSerializableExtra(action);
				String fragId = intent.getStringExtra("id");
				onPhotoAdded(fragId, photos);

			} else if ("com.garbetix.app_action_person_show_photo_deleted"
					.equals(action)) {
				Photo photo = (Photo) intent
						.getSerializableExtra(action);
				String fragId = intent.getStringExtra("id");
				onPhotoDeleted(fragId, photo);
			}
		}

	};
	
	/**
	 * The event is delivered only when the host is MainTabAct and the child exists as
	 * UserInfoFragV3; otherwise it is dropped.
	 */
	void onPhotoAdded(String fragId, List<Photo> photos){
		Activity parent = getActivity();
		if (parent != null && parent instanceof MainTabAct) {
			
			Fragment frag = mAdapter.getFragment(0);
			if (frag != null && frag instanceof UserInfoFragV3) {
				((UserInfoFragV3) frag).onPhotoAdded(fragId, photos);
			}
		}
	}

	void onPhotoDeleted(String fragId, Photo photo) {
		Activity parent = getActivity();
		if (parent != null && parent instanceof MainTabAct) {
			
			Fragment frag = mAdapter.getFragment(0);
			if (frag != null && frag instanceof UserInfoFragV3) {
				((UserInfoFragV3) frag).onPhotoDeleted(fragId, photo);
			}			
		}
	}

	public void onAvatarUpdated() {

	}

	public void onNameChanged() {

	}

	public void onReceiveDevReply() {

	}

	@Override
	public void onClick(View v) {

		// Settings gets mUserPage even when it is still null, while edit opens only once a page
		// has loaded.
		switch (v.getId()) {

		case R.id.btn_sign_in:
			LoginAct.start(getActivity());
			break;

		case R.id.btn_setting:
			SettingAct.start(getActivity(), mUserPage);
			break;

		case R.id.btn_edit:
			if (mUserPage != null) {
				User user = User.fromPage(mUserPage);
				// 编辑资料
				UserInfoEditAct.startEdit(getActivity(), mUserPage);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Signed-in is decided by a non-empty user key. Example: an empty key shows the prompt and
	 * loads nothing; a key with a cached page and isForce false redraws from the cache without a
	 * network call.
	 */
	private void setUserPartForceRefresh(boolean isForce) {
		// 检测用户是否登录
		String userkey = UserPreference.getUserKey(getActivity());

		if (TextUtils.isEmpty(userkey)) {
			// 没有登录, 显示请登录的布局
			lay_login_first.setVisibility(View.VISIBLE);

		} else {

			lay_login_first.setVisibility(View.INVISIBLE);
			if (isForce || mUserPage == null) {
				// 强制刷新, 或未加载过用户数据
				loadUserData();

			} else {
				// 不要重复加载
				setupUIWithData(mUserPage);
			}

		}
	}

	/**
	 * The cache is cleared first so the child drops its old page before the forced load fills it
	 * again.
	 */
	public void refreshUserInfo() {
		clearCache();
		setUserPartForceRefresh(true);

	}

	private void clearCache() {
		mUserPage = null;
		Fragment frag = mAdapter.getFragment(0);
		if (frag != null && frag instanceof UserInfoFragV3) {
			((UserInfoFragV3) frag).setupUIWithData(null);// 数据设置为null,下次重新设置就不会使用之前的数据了
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is passed on to the child UserInfoFragV3 when present; this fragment
		// handles none itself.
		Fragment frag = mAdapter.getFragment(0);
		if (frag != null && frag instanceof UserInfoFragV3) {
			((UserInfoFragV3) frag).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows the loading dialog on the host, which must be a BaseActivity; the listener dismisses
	 * it on success and on failure.
	 */
	private void loadUserData() {

		((BaseActivity) getActivity()).showLoadingDialog();
		myId = UserPreference.getUserId(getActivity());

		if (listener == null) {
			listener = new TaskListener() {

				@Override
				public void onResult(boolean isSuccess, Bundle bundle) {
					((BaseActivity) getActivity()).dismissLoadingDialog();

					if (isSuccess) {
						// On success the page is read from the result bundle under "user_info".
						UserPage userPage = (UserPage) bundle
								.getSerializable("user_info");
						setupUIWithData(userPage);

					} else {
						AppUtils.showGenericError(getActivity());
					}
				}
			};

		}

		UserHomeTask task = new UserHomeTask(getActivity(), listener, myId,
				null);
		task.execute();
	}

	/**
	 * A null page is ignored, so the previous cache and title stay as they were.
	 */
	void setupUIWithData(UserPage userPage) {

		if (userPage != null) {

			mUserPage = userPage;
			tv_title.setText(userPage.getUsername());

			Fragment frag = mAdapter.getFragment(0);
			if (frag != null && frag instanceof UserInfoFragV3) {
				((UserInfoFragV3) frag).setupUIWithData(userPage);
			}
		}
	}

	/**
	 * Merges the user into the cached page in place, then has the child redraw from the page it
	 * already holds (the no-argument call).
	 */
	void setupUIWithData(User user) {
		if (mUserPage != null) {

			mUserPage.copyFromUser(user);
			tv_title.setText(user.getUsername());

			Fragment frag = mAdapter.getFragment(0);
			if (frag != null && frag instanceof UserInfoFragV3) {
				((UserInfoFragV3) frag).setupUIWithData();
			}
		}
	}

	/**
	 * A single-page adapter whose pages go into R.id.lay_container; position 0 is always a new
	 * UserInfoFragV3.
	 */
	private class MyAdapter extends TabFragmentAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm, R.id.lay_container);
		}

		@Override
		public Fragment createFragment(int position) {
			return new UserInfoFragV3();
		}

		public int getCount() {
			return 1;
		}
	}

}
