/*
 * Shows another user's profile and lets the signed-in user follow, unfollow, chat with, blacklist,
 * report or lock that user. The profile is fetched by id or by name through UserHomeTask. Its
 * result comes back to the listener field and goes to setupUIWithData, which fills the title, head
 * URL and fan count, builds mUser and passes the page to the embedded UserInfoFragV3. Each social
 * action sends a BasicRequest through addRequest. When AppUtils.handleResponse accepts the
 * response, the action may update the follow buttons, the local fan count and the DBManager friend
 * or blacklist tables, and may close the screen. userId, fansCount, headUrl and mUser are the
 * state these steps share.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.UserInfoFragV3;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UserHomeTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.FollowResponse;
import com.umeng.analytics.MobclickAgent;

public class UserInfoActV3 extends BaseSessionAct implements View.OnClickListener {

    /**
     * Prefix for request tags; each request appends its action name, so a follow request is tagged
     * with the class name followed by followUser.
     */
    private final String TAG = UserInfoActV3.class.getName();

    private TextView tv_title;
    private Button btn_chat;
    private Button btn_follow;
    private Button btn_cancle_follow;

    /**
     * Rebuilt on every showMenu call, so the options always match the blacklist state at the
     * moment the menu opens.
     */
    private OptionListDialog optionDialog = null;

    /**
     * 0 means the screen was opened by name; setupUIWithData replaces it with the loaded user's
     * id, so later actions and sub-screens get a concrete id.
     */
    private int userId;
    /**
     * Taken from the loaded page, then adjusted locally by one after a follow or unfollow succeeds
     * instead of being fetched again.
     */
    private int fansCount;
    /**
     * Avatar URL from the page; a tap on the head opens it only when it is non-empty.
     */
    private String headUrl;
    /**
     * Stays null until a page loads, and until then the chat button does nothing.
     */
    private User mUser = null;

    /**
     * Starts the profile by id only when UserPreference.checkLogin returns true; otherwise nothing
     * is started.
     */
    public static void callMe(Activity act, int userId) {
        if (UserPreference.checkLogin(act)) {
            Intent intent = new Intent(act, UserInfoActV3.class);
            intent.putExtra("id", userId);
            act.startActivity(intent);
        }
    }
    
    /**
     * Name-based variant; it sets no id extra, so onCreate reads id 0 and takes the name path.
     */
    public static void callMe(Activity act, String name) {
        if (UserPreference.checkLogin(act)) {
            Intent intent = new Intent(act, UserInfoActV3.class);
            intent.putExtra("name", name);
            act.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_v3);

        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_chat = (Button) findViewById(R.id.btn_to_chat);
        btn_follow = (Button) findViewById(R.id.btn_to_follow);
        btn_cancle_follow = (Button) findViewById(R.id.btn_cancle_follow);

        // 0 is the default when the extra is absent, and it selects the by-name load below.
        userId = getIntent().getIntExtra("id", 0);
        
        if(userId != 0){
            loadUserData(userId);
        } 
        else {
            String name = getIntent().getStringExtra("name");
            loadUserData(name);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task listener is deactivated and released here; a UserHomeTask that has already
        // started still holds the reference it was given when it was built.
        if(listener != null) {
            listener.deactivate();
            listener = null;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // A reused instance reloads by name when the intent carries no id, and otherwise only when
        // the incoming id differs.
        int tempId = intent.getIntExtra("id", 0);
        
        if(tempId == 0) {
            // userId is cleared so that a later intent with any non-zero id counts as different;
            // setupUIWithData sets the real id once the name lookup returns.
            userId = 0;
            loadUserData(intent.getStringExtra("name"));
        }
        else if(tempId != userId) {
            userId = tempId;
            loadUserData(tempId);
        }
    }

    @Override
    public void onClick(View v) {
        // Each list entry passes the current userId, so it opens the sub-screen for the last
        // loaded user, or for 0 if a by-name load hasn't returned yet.
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.iv_head:
            if(!TextUtils.isEmpty(headUrl)) {
                PhotoAct.openDownloadable(this, headUrl);
            }
            break;
        case R.id.btn_more:
            showMenu(v);
            break;
        case R.id.lay_travel_note:
            UserTravelNoteAct.callMe(this, userId);
            break;
        case R.id.lay_dynamic:
            UserDynamicAct.callMe(this, userId);
            break;
        case R.id.lay_travel_date:
            UserTravelDateAct.start(this, userId);
            break;
        case R.id.lay_wish_go:
            UserWishgoAct.callMe(this, userId);
            break;
        case R.id.lay_been_to:
            UserBeentoAct.callMe(this, userId);
            break;
        case R.id.btn_to_chat:
            if(mUser != null) {
               ChatAct.openUserChat(this, mUser);
            }
            break;
        case R.id.btn_to_follow:
            followUser(userId);
            break;
        case R.id.btn_cancle_follow:
            // Unfollowing needs a confirmation: cancleFollow runs only from the dialog's click
            // callback.
            MessageDialog dialog = new MessageDialog(R.string.cancle_follow_tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancleFollow(userId);
                }
            });
            showDialogFragment(dialog);
            break;
        }
    }

    /**
     * The options depend on the local blacklist table. If myId has already blacklisted userId, the
     * menu offers only the undo. Otherwise the admin flag picks which array is shown, and
     * positions 0, 1 and 2 map to blacklist, report with a reason, and lock account.
     */
    private void showMenu(View v) {
        
        int myId = UserPreference.getUserId(getApplicationContext());
        boolean isBlack = DBManager.getInstance(getApplicationContext()).isBlacklisted(myId, userId);
        
        if(isBlack) {
            // The handler ignores which, so any item picked in this list runs the undo.
            optionDialog = new OptionListDialog(R.array.user_black_undo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blackUserUndo(userId);
                }
            });
        } else {
            int resArrId = R.array.user_black;
            boolean isAdmin = UserPreference.isAdmin(getApplicationContext());
            if(isAdmin) {
                resArrId = R.array.user_black_admin;
            }
            optionDialog = new OptionListDialog(resArrId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        blackUser(userId);
                        break;
                    case 1:
                        InputDialog reportDialog = new InputDialog(R.string.input_report_reason, new InputDialog.Listener() {
                            @Override
                            public void onClick(String text) {
                                // An empty reason only shows a toast; no report is sent and the
                                // input dialog isn't reopened.
                                if(TextUtils.isEmpty(text)) {
                                    AppUtils.showToast(getApplicationContext(), R.string.input_report_reason);
                                }
                                else {
                                        blackReportUser(userId, text);
                                }
                            }
                        });
                        showDialogFragment(reportDialog);
                        break;
                    case 2:
                        lockUserAccount(userId);
                        break;
                    }
                }
            });
        }
        
        showDialogFragment(optionDialog);
    }

    /**
     * The loading dialog opens before the task starts, and the listener's onResult closes it on
     * both success and failure.
     */
    private void loadUserData(int userId) {

        showLoadingDialog();

        new UserHomeTask(getApplicationContext(), listener, userId, null).execute();
    }
    
    private void loadUserData(String name) {
        showLoadingDialog();
        // Passes 0 as the id together with the name, the reverse of the id variant, which passes a
        // null name.
        new UserHomeTask(getApplicationContext(), listener, 0, name).execute();
    }

    /**
     * Given to each UserHomeTask when it is built. Field initialisation runs before onCreate, so
     * the listener is set before the first load.
     */
    private TaskListener listener = new TaskListener() {

        @Override
        public void onResult(boolean isSuccess, Bundle data) {

            dismissLoadingDialog();

            if (isSuccess) {
                // Expects the task to put the page under "activity_user_info"; a missing value reaches
                // setupUIWithData as null and leaves the screen unchanged.
                UserPage page = (UserPage) data.getSerializable("activity_user_info");
                setupUIWithData(page);
            } 
            else {
                AppUtils.showGenericError(getApplicationContext());
            }
        }

    };

    /**
     * A null page changes nothing. mUser is built before userId is overwritten from it, so a
     * screen opened by name gets a real id for follow, blacklist and the sub-list screens.
     */
    void setupUIWithData(UserPage page) {
        if (page != null) {
            tv_title.setText(page.getUsername());
            headUrl = page.getImg();
            fansCount = page.getFollowers_amount();
            
            btn_chat.setVisibility(View.VISIBLE);
            // Shows exactly one of the follow and cancel-follow buttons, based on the page's
            // isFollowing flag.
            switchFollow(page.isFollowing());
            
            mUser = User.fromPage(page);
            
            userId = mUser.getId();

            // When the fragment is missing or isn't a UserInfoFragV3, the instanceof check skips
            // the hand-off.
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (frag != null && frag instanceof UserInfoFragV3) {
                ((UserInfoFragV3) frag).setupUIWithData(page);
            }
        }
    }

    /**
     * Keeps the two follow buttons exclusive: one is VISIBLE and the other GONE.
     */
    private void switchFollow(boolean isFollow) {
        if(isFollow) {
            btn_cancle_follow.setVisibility(View.VISIBLE);
            btn_follow.setVisibility(View.GONE);
            return;
        } else {
            btn_cancle_follow.setVisibility(View.GONE);
            btn_follow.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Passes a following count to the fragment only when it is a UserInfoFragV3.
     */
    private void setupFollow(int followCount) {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (frag != null && frag instanceof UserInfoFragV3) {
            ((UserInfoFragV3) frag).setupFollow(followCount);
        }
    }

    /**
     * Sends the fan count to the fragment; the follow and unfollow handlers call it after changing
     * fansCount.
     */
    private void setupFans(int fansCount) {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (frag != null && frag instanceof UserInfoFragV3) {
            ((UserInfoFragV3) frag).setupFans(fansCount);
        }
    }

    /**
     * POSTs to the target user's following resource with the user key as the ak query parameter.
     * On an accepted response the buttons switch and the fan count rises by one, for example from
     * 10 to 11. On a network error only a generic message appears, and the buttons and count stay
     * as they were.
     */
    private void followUser(final int userId) {
        showLoadingDialog();

        String url = String.format("https://api.tripapp.example/user/%d/following", userId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);

        BasicRequest<FollowResponse> request = new BasicRequest<FollowResponse>(Method.POST, builder.toString(), FollowResponse.class, new Response.Listener<FollowResponse>() {
            @Override
            public void onResponse(FollowResponse response) {
                dismissLoadingDialog();

                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    switchFollow(true);
                    
                    fansCount++;
                    setupFans(fansCount);
                    
                    // A mutual follow is recorded as a friend locally, which is what removeFriend
                    // later removes on unfollow.
                    boolean isFriend = response.getData().isFriend();
                    if(isFriend) {
                        int myId = UserPreference.getUserId(getApplicationContext());
                        DBManager.getInstance(getApplicationContext()).addFriend(myId, userId);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        // The tag joins the class name with the action name.
        addRequest(request, TAG + "followUser");
    }

    /**
     * DELETE on the same following resource. On success the fan count drops by one, for example
     * from 11 to 10, any local friend row for the pair is removed, and the buttons switch back. A
     * broadcast then carries userId under the action string as its extra key, for receivers
     * registered for that action.
     */
    private void cancleFollow(final int userId) {
        showLoadingDialog();

        String url = String.format("https://api.tripapp.example/user/%d/following", userId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);

        BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.DELETE, builder.toString(), CodeResponse.class, new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                dismissLoadingDialog();

                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    
                    fansCount--;
                    setupFans(fansCount);
                    
                    int myId = UserPreference.getUserId(getApplicationContext());
                    DBManager.getInstance(getApplicationContext()).removeFriend(myId, userId);
                    
                    switchFollow(false);
                    
                    // 广播取消
                    Intent intent = new Intent("com.garbetix.app_action_follow_cancled");
                    intent.putExtra("com.garbetix.app_action_follow_cancled", userId);
                    sendBroadcast(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(request, TAG + "cancleFollow");
    }
    
    /**
     * Unlike the other calls, this one sends the user key in the request body rather than the
     * query. On success the pair is added to the local blacklist, which showMenu checks next time,
     * and the screen closes.
     */
    private void blackUser(final int userId) {
        
        showLoadingDialog();
        String url = String.format("https://api.tripapp.example/user/%d/black", userId);

        BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.POST, url, CodeResponse.class, new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                dismissLoadingDialog();

                if (AppUtils.handleResponse(getApplicationContext(), response)) {

                    int myId = UserPreference.getUserId(getApplicationContext());
                    DBManager.getInstance(getApplicationContext()).addToBlackList(myId, userId);
                    
                    AppUtils.showToast(getApplicationContext(), R.string.user_black_success);
                    // 返回上一页面
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        
        String userkey = UserPreference.getUserKey(getApplicationContext());
        // Body parameters are added after the request is built but before addRequest queues it.
        request.addRequestBody("ak", userkey);
        
        addRequest(request, TAG + "blackUser");
    }
    
    /**
     * A report also blacklists: on success it adds the same local blacklist row as blackUser, then
     * closes. The reason, target id and the type "user" go in the POST body.
     */
    private void blackReportUser(final int userId, String reason) {
        showLoadingDialog();

        BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.POST, "https://api.tripapp.example/report", CodeResponse.class, new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                dismissLoadingDialog();

                if (AppUtils.handleResponse(getApplicationContext(), response)) {

                    int myId = UserPreference.getUserId(getApplicationContext());
                    DBManager.getInstance(getApplicationContext()).addToBlackList(myId, userId);

                    AppUtils.showToast(getApplicationContext(), R.string.user_report_success);
                    // 返回上一页面
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        
        String userkey = UserPreference.getUserKey(getApplicationContext());
        request.addRequestBody("ak", userkey);
        request.addRequestBody("text", reason);
        request.addRequestBody("target.id", String.valueOf(userId));
        request.addRequestBody("type", "user");
        
        addRequest(request, TAG + "blackReportUser");
    }
    
    /**
     * DELETE on the black resource. On success the local blacklist entry is cleared, so the next
     * menu offers blacklisting again, and the screen stays open.
     */
    private void blackUserUndo(final int userId) {

        showLoadingDialog();
        String url = String.format("https://api.tripapp.example/user/%d/black", userId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);

        BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.DELETE, builder.toString(), CodeResponse.class, new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                dismissLoadingDialog();

                if (AppUtils.handleResponse(getApplicationContext(), response)) {

                    int myId = UserPreference.getUserId(getApplicationContext());
                    DBManager.getInstance(getApplicationContext()).clearBlackList(myId, userId);

                    AppUtils.showToast(getApplicationContext(), R.string.user_black_undo_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(request, TAG + "blackUserUndo");
    }
    
    /**
     * DELETE on the user resource itself, reached from menu position 2. On success it only shows a
     * toast and closes; no local table is touched.
     */
    private void lockUserAccount(final int userId) {
        showLoadingDialog();
        
        String url = "https://api.tripapp.example/user/" + userId;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);

        BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.DELETE, builder.toString(), CodeResponse.class, new Response.Listener<CodeResponse>() {
            @Override
            public void onResponse(CodeResponse response) {
                dismissLoadingDialog();

                if (AppUtils.handleResponse(getApplicationContext(), response)) {

                    AppUtils.showToast(getApplicationContext(), R.string.admin_user_black_success);
                    
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(request, TAG + "lockUserAccount");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics tracking comes in pairs: onPause here and onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
