/*
 * Message tab with a pager holding system-message and chat pages, plus a tab strip that shows an
 * unread marker per page. onCreateView inflates and binds the views and reuses one adapter across
 * view recreations. onActivityCreated restores the saved page and refreshes the markers from
 * database counts. MainTabAct calls the public methods to pass chat, system and group events down
 * to the chat page.
 */
package com.garbetix.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.MessageFragment;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.widget.CustomViewPager;
import com.garbetix.app.widget.HorizontalTextTab;

public class MessageHomeFragment extends Fragment{

	/**
	 * Pager indexes matching the adapter's positions: 0 for system messages and 1 for chats.
	 */
	private final int sysMsgTab = 0;
	private final int messageTab = 1;
	CharSequence[] tabTitles = null;

	@InjectView(R.id.lay_login_first)
	View lay_login_first;

	@InjectView(R.id.tab)
	HorizontalTextTab mTab;

	@InjectView(R.id.pager)
	CustomViewPager mPagerV;

	private MessageHomeFragment$MyAdapter pagerAdapter = null;

	/**
	 * Page index kept while the view is destroyed and restored in onActivityCreated; it is 0 at
	 * first.
	 */
	private int currentPage;

	public void onSessionCleared(int type, int id) {

	}

	@OnClick(R.id.btn_retry)
	void addFriend() {
		InviteUserAct.start(getActivity());
	}

	public void showChatMsg(ChatMsg msg) {
		// 显示消息badge
		mTab.showMarker(messageTab);

		// 通知消息页面更新
		Fragment fragment = pagerAdapter.getFragment(1);
		// The chat page is looked up on each call and skipped when getFragment returns null.
		if (fragment != null && fragment instanceof MessageFragment) {
			((MessageFragment)fragment).showChatMsg(msg);
		}
	}

	public void onGroupExited(Group group) {
		Fragment fragment = pagerAdapter.getFragment(1);
		if (fragment != null && fragment instanceof MessageFragment) {
			((MessageFragment)fragment).onGroupExited(group);
		}
	}

	public void showSysMsg(SysMsg msg) {
		// 显示消息badge
		mTab.showMarker(sysMsgTab);
	}

	void refreshBadges() {
		// Logged-out users see the login prompt and get no markers. Otherwise each page is marked
		// if its unread count is above 0; for example, 0 chats and 2 system messages marks only
		// tab 0. This method only adds markers and never removes them.
		if (UserPreference.isLoggedIn(getActivity())) {
			lay_login_first.setVisibility(View.INVISIBLE);
			int userId = UserPreference.getUserId(getActivity());
			int unreadCount = DBManager.getInstance(getActivity()).getSessionUnreadCount(userId);
			int unreadCount1 = DBManager.getInstance(getActivity()).getSysUnreadCount(userId);
			if (unreadCount > 0) {
				// 显示消息badge
				mTab.showMarker(messageTab);
			}
			if (unreadCount1 > 0) {
				// 显示消息badge
				mTab.showMarker(sysMsgTab);
			}

		} else {
			lay_login_first.setVisibility(View.VISIBLE);
		}
	}

	public void updateChatMsg(ChatMsg msg) {
		final Fragment msgFrag = pagerAdapter.getFragment(messageTab);
		if (msgFrag != null && msgFrag instanceof MessageFragment) {
			((MessageFragment)msgFrag).updateChatMsg(msg);
		}
	}

	public void refresh() {
		refreshBadges();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPagerV.setCurrentItem(currentPage);
		refreshBadges();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lay_message_home, container, false );
		ButterKnife.inject(this, view);

		// Titles and adapter are built once and kept across view recreations; only the new views
		// get the adapter attached.
		if (tabTitles == null) {
			tabTitles = getActivity().getResources().getStringArray(R.array.message_titles);
		}

		if (pagerAdapter == null) {
			pagerAdapter = new MessageHomeFragment$MyAdapter(this, getChildFragmentManager());
		}

		mPagerV.setAdapter(pagerAdapter);
		mTab.setViewPager(mPagerV);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves the current page before the view is discarded.
		currentPage = mPagerV.getCurrentItem();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
