/*
 * Shows the user's contacts in a tabbed pager of Friends, Follow and Fans lists, with a search bar
 * that filters the selected tab. While the search text is non-empty, a flat ListView replaces the
 * pager. It is fed by the shared users list, which searchUsers fills from the current tab's
 * ContactListFragment. Tapping a search result opens a chat with that user and tapping a head
 * opens the profile, and resume and pause are reported to MobclickAgent.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.garbetix.app.adapter.TabFragPageStateAdapter;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.frag.ContactListFragment;
import com.garbetix.app.frag.UserListFragment.UserType;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.inter.TabSource;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.widget.RectangleTab;
import com.garbetix.app.widget.SearchBar;
import com.garbetix.app.widget.SearchBar.SearchBarListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactAct extends BaseSessionAct implements
		OnItemClickListener {

	private RectangleTab tabs = null;
	private SearchBar searchBar = null;

	ListView listView = null;
	UserListAdapter adapter = null;
	/**
	 * Backing list handed to UserListAdapter; it is cleared and refilled in place, so the adapter
	 * sees each change after notifyDataSetChanged.
	 */
	List<User> users = new ArrayList<User>();
	ViewPager viewPager = null;
	private ContactFragmentAdapter fragmentAdapter = null;
	CharSequence[] tabTitles = null;

	String keyword = null;

	private HeadClickListener headClickListener = new HeadClickListener() {

		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(ContactAct.this, user.getId());
		}
	};

	public static void start(Activity context) {
		Intent intent = new Intent(context, ContactAct.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.create_content:
			InviteUserAct.start(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		tabs = (RectangleTab) findViewById(R.id.tab);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setListener(new SearchBarListener() {

			@Override
			public void onTextChanged(CharSequence s) {
				// Clearing the text restores the pager and hides both the list and its empty view.
				// The empty view is hidden by hand because an empty adapter would otherwise make
				// the ListView show it.
				keyword = s.toString();
				if (TextUtils.isEmpty(s)) {
					users.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.INVISIBLE);
					listView.getEmptyView().setVisibility(View.GONE);
					viewPager.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.INVISIBLE);
					users.clear();
					// Only the tab shown right now is searched; a null or empty result leaves
					// users empty, so the ListView shows its empty view.
					List<User> searchResult = searchUsers(keyword);
					if (searchResult != null && searchResult.size() > 0) {
						users.addAll(searchResult);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSearch(String word) {
			}

		});

		listView = (ListView) findViewById(R.id.listview);
		View emptyView = findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		adapter = new UserListAdapter(this, users, headClickListener);
		listView.setAdapter(adapter);
		// The list and its empty view start hidden, so the pager is what first appears.
		listView.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// tabTitles must be set before setAdapter, because getCount and getTabTitles read it.
		tabTitles = getResources().getStringArray(R.array.contact_tabs);
		if (fragmentAdapter == null) {
			fragmentAdapter = new ContactFragmentAdapter(this,
					getSupportFragmentManager());
		}
		viewPager.setAdapter(fragmentAdapter);
		tabs.bindViewPager(viewPager);
		tabs.setCurrentItem(0);
		
	}

	/**
	 * Asks the fragment at the current tab position to search, and returns null when getFragment
	 * gives null or something other than a ContactListFragment.
	 */
	private List<User> searchUsers(String keyWord) {
		int currentItem = tabs.getCurrentItem();
		Fragment currentFrag = fragmentAdapter.getFragment(currentItem);
		if (currentFrag != null && currentFrag instanceof ContactListFragment) {
			return ((ContactListFragment) currentFrag).searchUsers(keyWord);
		}
		return null;
	}

	class ContactFragmentAdapter extends TabFragPageStateAdapter implements TabSource{

		final ContactAct owner;
		
		public ContactFragmentAdapter(ContactAct act, FragmentManager fm) {
			super(fm);
			owner = act;
		}
		
		@Override
		public int getCount() {
			// The tab count follows the string array, so each added title adds a tab.
			return owner.tabTitles.length;
		}

		@Override
		public Fragment createFragment(int position) {
			ContactListFragment fragment = new ContactListFragment();
			// Position 0 is Friends, 1 is Follow, and every later position is Fans.
			if (position == 0) {
				fragment.setUserType(UserType.Friends);
			} else if (position == 1) {
				fragment.setUserType(UserType.Follow);
			} else {
				fragment.setUserType(UserType.Fans);
			}
			return fragment;
		}

		@Override
		public List<CharSequence> getTabTitles() {
			return Arrays.asList(owner.tabTitles);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the list's adapter, so it is an entry of users.
		ChatAct.openUserChat(this, (User) parent.getAdapter().getItem(position));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
