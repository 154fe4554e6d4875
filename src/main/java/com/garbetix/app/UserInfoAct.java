/*
 * Shows a user's home page and carries out the social actions on it: follow, unfollow, block,
 * unblock, report and, for admins, locking the account. onCreate wires the buttons and the
 * UserHomeFragment, and handleIntent passes the requested id or name to that fragment.
 * bindUserPage then fills the user, userId, the follower count and the button states from a loaded
 * page. Each action shows progress and queues a Volley request tagged with the class name and an
 * action suffix. The reply goes to a UserInfoAct$N listener, which hides progress and then updates
 * counters or local DBManager lists, or closes the page.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.UserHomeFragment;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.umeng.analytics.MobclickAgent;

public class UserInfoAct extends BaseSessionAct implements View.OnClickListener {

    /**
     * Joined with an action suffix to tag each request, for example the full class name followed
     * by "cancelFollow".
     */
    private final String requestTagPrefix = UserInfoAct.class.getName();
    /**
     * Rebuilt each time showOptionDialog runs, so its items match the current blacklist and admin
     * state.
     */
    private OptionListDialog optionDialog = null;

    private Button chatButton, followButton, moreButton;
    private User user = null;
    private UserHomeFragment homeFragment = null;

    /**
     * Package-visible so the listener classes can read userId and adjust followersAmount. Both
     * stay 0 until handleIntent or bindUserPage sets them.
     */
    int userId, followersAmount;

    /**
     * Does nothing while homeFragment is null, so the follow listeners can change the count
     * without a fragment attached.
     */
    void updateHomeFragment(int followersAmount){
        if(homeFragment != null){
            homeFragment.updateFansCount(followersAmount);
        }
    }

    /**
     * Posts a report of type "user" with the key, the text and the target id as form parameters.
     * On success $10 also blacklists the user locally and closes the page; on failure $11 only
     * shows an error.
     */
    void blackReportUser(final int userId, String reportContent) {

        showProgress();

        BasicRequest<CodeResponse> userRequest = new BasicRequest<CodeResponse>(Request.Method.POST,
                APPConstant.REPORT_URL, CodeResponse.class, new UserInfoAct$10(this, userId),
                new UserInfoAct$11(this));
        userRequest.addRequestParamters("ak",
                UserPreference.getUserKey(getApplicationContext()));
        userRequest.addRequestParamters("text", reportContent);
        userRequest.addRequestParamters("target.id", String.valueOf(userId));
        userRequest.addRequestParamters("type", "user");
        addRequest(userRequest, requestTagPrefix + "blackReportUser");
    }

    /**
     * Starts the page only when checkLogin passes; otherwise nothing is launched. The id goes
     * under "id", which handleIntent uses when no name is given.
     */
    public static void startById(Activity context, int userId) {
        if (UserPreference.checkLogin(context)) {
            Intent intent = new Intent(context, UserInfoAct.class);
            intent.putExtra("id", userId);
            context.startActivity(intent);
        }
    }

    /**
     * A non-empty name takes priority over any id in handleIntent.
     */
    public static void startByName(Activity context, String name) {
        if (UserPreference.checkLogin(context)) {
            Intent intent = new Intent(context, UserInfoAct.class);
            intent.putExtra("name", name);
            context.startActivity(intent);
        }
    }

    /**
     * POSTs to FOLLOW_URL formatted with the target id and sends the key as a form parameter. On
     * success $4 switches the buttons and raises the follower count.
     */
    private void followUser(final int userId) {

        showProgress();

        Uri.Builder builder = Uri.parse(String.format(APPConstant.FOLLOW_URL,
                userId)).buildUpon();

        String ak = UserPreference.getUserKey(getApplicationContext());

        BasicDataRequest<FollowData> userRequest = new BasicDataRequest<FollowData>(Request.Method.POST,
                builder.toString(), FollowData.class, new UserInfoAct$4(this, userId),
                new UserInfoAct$5(this));
        userRequest.addRequestParamters("ak", ak);
        addRequest(userRequest, requestTagPrefix + "followUser");
    }

    /**
     * Picks how the home fragment finds the user. A non-empty "name" extra wins and leaves userId
     * unchanged until bindUserPage sets it. Otherwise the "id" extra (0 if absent) is passed on
     * only when it differs from userId. For example, with userId 42, a new id 42 does nothing,
     * while id 7 sets userId to 7 and calls setUserId(7). With no extras at all, 0 equals the
     * initial userId, so the fragment gets neither an id nor a name.
     */
    private void handleIntent(Intent intent){

        String username = intent.getStringExtra("name");

        if(TextUtils.isEmpty(username)){
            int iUserId = intent.getIntExtra("id", 0);
            if(iUserId != userId){
                userId = iUserId;
                if(homeFragment != null){
                    homeFragment.setUserId(userId);
                }
            }
        }else{
            if(homeFragment != null){
                homeFragment.setUsername(username);
            }
        }

    }

    /**
     * 取消关注
     *
     * @param userId 目标完全id
     */
    void cancelFollow(final int userId) {

        // Sends DELETE to the same FOLLOW_URL that followUser posts to, but appends the key to the
        // query string instead of setting it as a request parameter. On success $6 lowers the
        // count, removes the friend record and broadcasts the unfollow.
        showProgress();

        Uri.Builder builder = Uri.parse(String.format(APPConstant.FOLLOW_URL,
                userId)).buildUpon();
        builder.appendQueryParameter("ak", UserPreference.getUserKey(getApplicationContext()));
        BasicRequest<CodeResponse> userRequest = new BasicRequest<CodeResponse>(Request.Method.DELETE,
                builder.toString(), CodeResponse.class, new UserInfoAct$6(this, userId),
                new UserInfoAct$7(this));
        addRequest(userRequest, requestTagPrefix + "cancelFollow");
    }

    /**
     * The followed state shows the more button, which leads to the unfollow confirmation, and
     * hides follow; otherwise the two swap. The chat button is left untouched.
     */
    void updateFollowButtons(boolean hasFollow){
        if(hasFollow){
            moreButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        }else{
            moreButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加入黑名单
     *
     * @param userId 完全id
     */
    final void blockUser(final int userId) {
        // POSTs to BLACKLIST_URL formatted with the id. On success $8 stores the block locally and
        // closes the page. Its tag suffix "blackUser" differs from unblockUser's "blackUserUndo".
        showProgress();
        String baseUrl = String.format(APPConstant.BLACKLIST_URL,
                userId);

        BasicRequest<CodeResponse> userRequest = new BasicRequest<CodeResponse>(Request.Method.POST,
                baseUrl, CodeResponse.class, new UserInfoAct$8(this, userId),
                new UserInfoAct$9(this));
        userRequest.addRequestParamters("ak", UserPreference.getUserKey(getApplicationContext()));
        addRequest(userRequest,
                requestTagPrefix + "blackUser");
    }

    /**
     * 取消加入黑名单
     *
     * @param userId 完全id
     */
    final void unblockUser(final int userId) {

        // Sends DELETE to the same blacklist URL with the key in the query string; on success the
        // page stays open.
        showProgress();

        Uri.Builder builder = Uri.parse(String.format(APPConstant.BLACKLIST_URL,
                userId)).buildUpon();

        builder.appendQueryParameter("ak",
                UserPreference.getUserKey(getApplicationContext()));

        BasicRequest<CodeResponse> userRequest = new BasicRequest<CodeResponse>(Request.Method.DELETE,
                builder.toString(), CodeResponse.class, new UserInfoAct$12(this, userId),
                new UserInfoAct$13(this));
        addRequest(userRequest,
                requestTagPrefix + "blackUserUndo");
    }

    /**
     * Builds the URL by appending "/" and the id to USER_URL instead of formatting a pattern; id
     * 42 gives USER_URL + "/42". It then sends DELETE with the key in the query string.
     */
    final void lockAccount(int userId) {
        showProgress();

        Uri.Builder builder = Uri.parse(APPConstant.USER_URL + "/" + userId).buildUpon();
        builder.appendQueryParameter("ak", UserPreference.getUserKey(getApplicationContext()));
        BasicRequest<CodeResponse> request = new BasicRequest<>(Request.Method.DELETE, builder.toString(), CodeResponse.class,
                new UserInfoAct$14(this), new UserInfoAct$15(this));
        addRequest(request, requestTagPrefix + "lockUserAccount");
    }

    public void showOptionDialog() {

        // Whether the user is blocked comes from the local DBManager blacklist, which the block
        // and unblock listeners keep up to date.
        int meId = UserPreference.getUserId(getApplicationContext());

        boolean needUnBlock = DBManager.getInstance(getApplicationContext()).isBlacklisted(meId, userId);

        // A blacklisted user gets user_option_2, where every click unblocks. Others get the admin
        // or the normal array, handled by $3.
        if(needUnBlock){
            optionDialog = new OptionListDialog(R.array.user_option_2,
                    new UserInfoAct$2(this));
        }else{

            boolean isAdmin = UserPreference.isAdmin(getApplicationContext());

            optionDialog = new OptionListDialog(isAdmin ? R.array.user_option_1_admin : R.array.user_option_1,
                    new UserInfoAct$3(this));
        }

        showDialogFragment(optionDialog);
    }

    /**
     * Sets followersAmount from the server first, so later follow and unfollow listeners count
     * from that value. It also shows the chat button and sets the follow buttons. userId is
     * replaced with the page's id, which gives a page opened by name an id for later actions.
     */
    public void bindUserPage(UserPage userPage){
        followersAmount = userPage.getFollowers_amount();

        chatButton.setVisibility(View.VISIBLE);

        updateFollowButtons(userPage.isFollowing());

        user = User.fromPage(userPage);

        userId = user.getId();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.chat_btn:
                // user stays null until bindUserPage runs, so chat does nothing before the page
                // loads.
                if(user != null){
                    ChatAct.openUserChat(this, user);
                }
                break;
            case R.id.follow_btn:
                // Uses the current userId, which is set only from the intent id or by
                // bindUserPage.
                followUser(userId);
                break;
            case R.id.more_btn:
                // The more button is visible only in the followed state; it asks for confirmation
                // before $1 calls cancelFollow.
                this.showDialogFragment(new MessageDialog(R.string.confirm_cancel_follow, new UserInfoAct$1(this)));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_home_page);

        chatButton = (Button) findViewById(R.id.chat_btn);
        followButton = (Button) findViewById(R.id.follow_btn);
        moreButton = (Button) findViewById(R.id.more_btn);

        // Only a fresh start creates the fragment. After recreation the restored one is looked up
        // in the container, so homeFragment points at the fragment on screen.
        if(savedInstanceState == null){
            homeFragment = new UserHomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.containner, homeFragment).commitAllowingStateLoss();
        }else{
            homeFragment = (UserHomeFragment) getSupportFragmentManager().findFragmentById(R.id.containner);
        }

        // Runs after homeFragment is assigned, so handleIntent can pass the id or name to it.
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new launch reuse this page for another user. getIntent is not replaced here, so
        // only this call sees the new extras.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
