/*
 * Lets the user pick friends from the locally stored friend list and, when started with a ChatMsg,
 * broadcasts a repost of that message to them. Two ListViews share one selection set:
 * friendListView shows allFriends and searchResultListView shows searchResults, each through its
 * own FriendAdapter. Typing in the search bar switches which list is visible. Because both
 * adapters get the same selectedFriends set, a friend chosen in search stays chosen in the full
 * list. The ok button sends the set and the message in one broadcast intent and finishes.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbetix.app.adapter.FriendAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChooseFriendAct extends BaseSessionAct {

    private SearchBar searchBar = null;
    ListView friendListView = null;
    FriendAdapter friendAdapter = null;

    private List<User> allFriends = new ArrayList<>();

    ListView searchResultListView = null;
    FriendAdapter searchAdapter = null;
    List<User> searchResults = new ArrayList<>();

    /**
     * Shared by both adapters. Membership depends on how User defines equality.
     */
    private HashSet<User> selectedFriends = new HashSet<User>();
    private int shareType;
    private ChatMsg chatMsg = null;

    /**
     * Opens only if checkLogin passes. Type 17 marks the data extra as a ChatMsg, and onCreate
     * reads it back.
     */
    public static void start(Activity activity, ChatMsg data) {
        if (UserPreference.checkLogin(activity)) {
            Intent intent = new Intent(activity, ChooseFriendAct.class);
            intent.putExtra("data", data);
            intent.putExtra("type", 17);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_ok:
                // With nothing selected, a toast is shown and the screen stays open. With a
                // selection but no chatMsg, the screen closes without broadcasting.
                if (selectedFriends.isEmpty()) {
                    AppUtils.showToast(getApplicationContext(), R.string.no_friend_select);
                } else {
                    if (chatMsg != null) {
                        Intent intent = new Intent("com.garbetix.app_action_repost_chat");
                        // The whole selection set is sent under ids, and the message uses the
                        // action string as its extra key.
                        intent.putExtra("ids", selectedFriends);
                        intent.putExtra("com.garbetix.app_action_repost_chat", chatMsg);
                        broadcast(intent);
                        AppUtils.showToast(getApplicationContext(), R.string.repost_success);
                    }
                    finish();
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friend);
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.setListener(new SearchBar.SearchBarListener() {
            // Filtering runs in onTextChanged on every edit, so a search submit does nothing more.
            @Override
            public void onSearch(String str) {

            }

            @Override
            public void onTextChanged(CharSequence cs) {
                // Clearing the text empties the results and brings back the full list. Refreshing
                // friendAdapter makes selections made during search visible there.
                if (TextUtils.isEmpty(cs)) {
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();

                    searchResultListView.setVisibility(View.INVISIBLE);
                    friendListView.setVisibility(View.VISIBLE);
                    friendAdapter.notifyDataSetChanged();
                } else {
                    // For any non-empty text, the results are rebuilt from scratch by
                    // filterFriends on each change.
                    friendListView.setVisibility(View.INVISIBLE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    searchResults.clear();
                    List<User> temp = filterFriends(cs);
                    if (temp != null && !temp.isEmpty()) {
                        searchResults.addAll(temp);
                    }
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
        friendListView = (ListView) findViewById(R.id.listview);
        View freshView = findViewById(R.id.empty_layout);
        friendListView.setEmptyView(freshView);
        friendAdapter = new FriendAdapter(this, allFriends, selectedFriends);
        friendListView.setAdapter(friendAdapter);
        friendListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this adapter's own list, allFriends here and searchResults
                // below.
                friendAdapter.toggleSelection(position);
            }
        });

        searchResultListView = (ListView) findViewById(R.id.search_listview);
        View searchFreshView = findViewById(R.id.search_fresh_layout);
        searchResultListView.setEmptyView(searchFreshView);
        searchAdapter = new FriendAdapter(this, searchResults, selectedFriends);
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchAdapter.toggleSelection(position);
            }
        });
        // The search list starts hidden until text is typed.
        searchResultListView.setVisibility(View.INVISIBLE);

        // Friends for the current user id are read once from the database when the screen opens
        // and are not refreshed later.
        int userId = UserPreference.getUserId(getApplicationContext());
        DBManager manager = DBManager.getInstance(getApplicationContext());
        List<User> friends = manager.getFriends(userId);
        if (friends != null && !friends.isEmpty()) {
            allFriends.addAll(friends);
            friendAdapter.notifyDataSetChanged();
        }
        // With no type extra the value is 0, so chatMsg stays null and ok only closes the screen.
        shareType = getIntent().getIntExtra("type", 0);
        switch (shareType) {
            case 17:
                chatMsg = getIntent().getParcelableExtra("data");
                break;
        }
    }

    /**
     * Case-sensitive substring match on username that skips empty usernames. For example, "an"
     * matches "Diana" but not "ANNA". The method always returns a list, empty when nothing
     * matches.
     */
    List<User> filterFriends(CharSequence cs) {
        List<User> matchedUsers = new ArrayList<>();
        if (allFriends != null && !allFriends.isEmpty()) {
            for (User friend : allFriends) {
                String username = friend.getUsername();
                if (!TextUtils.isEmpty(username) && username.contains(cs)) {
                    matchedUsers.add(friend);
                }
            }
        }
        return matchedUsers;
    }
}
