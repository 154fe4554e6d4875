/*
 * Shows one travel date with its header, member grid and paged comments, and lets the user
 * comment, reply, report, join, exit, delete and share it. The date comes from saved state, from a
 * name or from an id, and each path that loads one ends in bindTravelDate. bindTravelDate fills
 * the header, checks local group membership and starts the comment and member requests. Comments
 * are shown one page of commentPageSize at a time, and pages already fetched are kept in pageCache
 * so the page bar can switch pages without a new request. Swipes, the close button and the back
 * key decide which of the comment bar, page bar and toolbar is shown.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.CommentAdapter;
import com.garbetix.app.adapter.DateMemberGridAdapter;
import com.garbetix.app.adapter.TravelDateListAdapter;
import com.garbetix.app.adapter.TravelDateListAdapter$ItemListener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.db.model.GroupList;
import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.ReportDialog;
import com.garbetix.app.frag.ShareDateDialog;
import com.garbetix.app.inter.OnItemClickListener;
import com.garbetix.app.model.Comment;
import com.garbetix.app.model.CommentListData;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.GroupData;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.TravelDateData;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.GeneralDeleteTask;
import com.garbetix.app.task.GeneralPostTask;
import com.garbetix.app.task.GeneralTaskListener;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.DirectionTouchListener;
import com.garbetix.app.util.StringUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.CommentResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.widget.CommentBar;
import com.garbetix.app.widget.CommentPageBar;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click, list-item and swipe listener. onClick dispatches on the title,
 * join, chat and toolbar button ids, onItemClick handles comment rows, and the DirectionListener
 * callbacks switch the bottom bars.
 */
public class TravelDateDetailAct extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DirectionTouchListener.DirectionListener {

    /**
     * Holds the class name and prefixes every Volley request tag, as in TAG + "loadComment", so
     * each request of this screen carries a tag of its own.
     */
    private final String TAG = TravelDateDetailAct.class.getName();

    /**
     * commentReceiver matches this action. The sender puts the date id under "target.id" and the
     * new Comment as a parcelable keyed by this same action string.
     */
    private static final String ACTION_TRAVEL_DATE_COMMENTED = "com.garbetix.app_action_travel_date_commented";

    /**
     * Bundle key under which onSaveInstanceState stores the bound TravelDate and onCreate and
     * onRestoreInstanceState read it back.
     */
    private static final String EXTRA_TRAVEL_DATE = "travelDate";

    ListView commentList = null;
    CommentAdapter commentAdapter = null;
    /**
     * The list the adapter shows, holding only the visible page. Page switches replace its
     * contents wholesale, while addComment and removeComment edit it in place.
     */
    List<Comment> comments = new ArrayList<Comment>();

    private CommentBar commentBar = null;

    /**
     * Reuses the list adapter's row holder so the header renders like a travel-date row, with the
     * list-only parts hidden in bindTravelDate.
     */
    TravelDateListAdapter.TravelDateItemHolder headerHolder = null;

    /**
     * Stays null until a load path binds a date. Most handlers check it before use because clicks
     * can arrive while the request is still running.
     */
    TravelDate travelDate = null;

    /**
     * Built lazily in checkIn and reused on later taps. joinGroup resets it to null so that the
     * next tap rebuilds it with the member options.
     */
    private OptionListDialog dateOptionDialog = null;

    /**
     * loadMembers asks only for page 0 of this size, so the header grid shows at most the first 8
     * members the server returns.
     */
    private final int memberPageSize = 8;

    /**
     * Passes the id under "id". onCreate uses it only when no non-empty "name" extra is present,
     * and it falls back to 0 when the extra is missing.
     */
    public static void startById(Activity activity, int travelDateId) {
        Intent intent = new Intent(activity, TravelDateDetailAct.class);
        intent.putExtra("id", travelDateId);
        activity.startActivity(intent);
    }

    /**
     * Passes the date name under "name", which onCreate checks first and resolves through
     * makeUniqueTag.
     */
    public static void startByName(Activity activity, String travelDateName) {
        Intent intent = new Intent(activity, TravelDateDetailAct.class);
        intent.putExtra("name", travelDateName);
        activity.startActivity(intent);
    }

    View joinButton;
    View chatButton;

    /**
     * Set in onItemClick and read later by the option and report dialog callbacks, which run after
     * the click has returned.
     */
    Comment selectedComment = null;

    private OptionListDialog commentOptionDialog = null;

    /**
     * The chat group of this date while the user is a member. bindTravelDate fills it from the
     * local database and joinGroup fills it from the server; it is also sent along with the exit
     * and delete intents.
     */
    Group group = null;

    /**
     * Zero-based index of the page shown. It changes only when a page actually fills the list,
     * either from the server or from pageCache.
     */
    int currentPage = 0;
    /**
     * Number of comment pages. It is derived from the server total in loadComments and from the
     * reply count in addComment and removeComment.
     */
    int pageCount;

    private final int commentPageSize = 10;
    /**
     * Sent to the server as the "reverse" query parameter, and read in addComment to decide
     * whether a new comment goes on top or at the end.
     */
    private boolean reverseOrder = false;
    /**
     * Keyed by zero-based page index, each entry holds the list returned for that page.
     * shareToWeChat reads it before requesting, and removeComment keeps the current page's entry
     * in step.
     */
    SparseArray<List<Comment>> pageCache = new SparseArray<List<Comment>>();

    CommentPageBar pageBar = null;

    private View toolBar = null;

    /**
     * Loaded on first use and shared by the page bar and the toolbar, so each show method clears
     * it from the other view before starting it again.
     */
    private Animation fadeAnimation;

    /**
     * Set in bindTravelDate together with shareUrl2, travelRoute and avatarUrl. Before a date is
     * bound it is null, and both share paths test it and send nothing in that case.
     */
    private String shareText;

    private ShareDateDialog shareDialog2 = null;

    private UMSocialService shareService = null;

    /**
     * Holds SHARE_MEDIA names as strings. Entries are only ever added, so every later share goes
     * to each platform authorised earlier on this screen.
     */
    Set<String> sharePlatforms = new HashSet<String>();

    private String shareUrl2;

    private String travelRoute;

    private String avatarUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.date_detail);

        commentList = (ListView) findViewById(R.id.comment_list);
        joinButton = findViewById(R.id.btn_join_date);
        chatButton = findViewById(R.id.btn_chat_date);

        toolBar = findViewById(R.id.tool_bar);

        pageBar = (CommentPageBar) findViewById(R.id.bar_share_page);
        // Each callback turns the button into a zero-based target page and hands it to
        // shareToWeChat, which serves the page from cache or loads it. For example, on page 2 of 5
        // onPrevious asks for 1, onNext for 3 and onLast for 4.
        pageBar.setListener(new CommentPageBar.Listener() {
            @Override
            public void onFirst() {
                shareToWeChat(0);
            }

            @Override
            public void onPrevious() {
                int target = currentPage - 1;
                shareToWeChat(target);
            }

            @Override
            public void onNext() {
                int target = currentPage + 1;
                shareToWeChat(target);
            }

            @Override
            public void onLast() {
                int target = pageCount - 1;
                shareToWeChat(target);
            }
        });

        commentBar = (CommentBar) findViewById(R.id.bar_comment_bar);
        // Text sent from the comment bar is posted by postComment, which adds the returned comment
        // to the list on success.
        commentBar.setListener(new CommentBar.Listener() {
            @Override
            public void onSend(String content) {
                postComment(content);
            }
        });

        headerHolder = new TravelDateListAdapter.TravelDateItemHolder();
        // Inflated without a parent because the ListView owns the header's layout parameters once
        // it is added below.
        View headerView = LayoutInflater.from(this).inflate(R.layout.date_detail_header, null);
        TravelDateListAdapter.initHolder(headerHolder, headerView);

        // Adding the header with isSelectable false keeps taps on it from reaching onItemClick. It
        // must be added before setAdapter so the ListView wraps the adapter and shifts positions
        // by one.
        commentList.addHeaderView(headerView, null, false);
        commentAdapter = new CommentAdapter(this, comments, commentListener);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(this);
        // Vertical swipes on the list are reported to onSwipeUp and onSwipeDown, which switch the
        // bottom bars.
        commentList.setOnTouchListener(new DirectionTouchListener(this));

        // A saved date is bound directly, without a request. Otherwise a non-empty name wins over
        // the id, and a missing id becomes 0.
        if (savedInstanceState != null && savedInstanceState.getSerializable(TravelDateDetailAct.EXTRA_TRAVEL_DATE) != null) {
            TravelDate travelDate = (TravelDate) savedInstanceState.getSerializable(TravelDateDetailAct.EXTRA_TRAVEL_DATE);
            bindTravelDate(travelDate);
        } else {
            String tag = getIntent().getStringExtra("name");
            if (!TextUtils.isEmpty(tag)) {
                makeUniqueTag(tag);
            } else {
                int travelDateId = getIntent().getIntExtra("id", 0);
                loadTravelDateById(travelDateId);
            }
        }

        // Set only once creation has finished. The OAuth and share callbacks skip their work while
        // this is true.
        destroyed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever date is bound, possibly null. The TravelDate has to be Serializable for
        // putSerializable.
        outState.putSerializable(TravelDateDetailAct.EXTRA_TRAVEL_DATE, travelDate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        TravelDate travelDate = (TravelDate) savedInstanceState.getSerializable(TravelDateDetailAct.EXTRA_TRAVEL_DATE);
        // A null date from the bundle is ignored by bindTravelDate, so a screen saved before
        // loading stays empty.
        bindTravelDate(travelDate);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // listen comment event
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TRAVEL_DATE_COMMENTED);
        // Any earlier registration is removed first, so the receiver is held once even though
        // onStart runs on every return to the foreground.
        unregisterAppReceiver(commentReceiver);
        registerAppReceiver(commentReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches a torn-down screen, and then
        // marks the activity destroyed for the async share callbacks.
        unregisterAppReceiver(commentReceiver);
        super.onDestroy();

        destroyed = true;
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only comments made on this date are added. The id under "target.id" defaults to 0
            // when absent, and the date's id is compared against it.
            if (ACTION_TRAVEL_DATE_COMMENTED.equals(action)) {

                int targetId = intent.getIntExtra("target.id", 0);
                if (targetId == travelDate.getId()) {
                    Comment comment = intent.getParcelableExtra(ACTION_TRAVEL_DATE_COMMENTED);
                    // addComment updates the visible list and the reply count, just as it does for
                    // a comment posted from this screen.
                    addComment(comment);
                }
            }
        }
    };

    private CommentAdapter.ItemListener commentListener = new CommentAdapter.ItemListener() {
        @Override
        public void onReplyClick(Comment comment) {
            openReply(comment);
        }

        @Override
        public void onUserClick(User user) {
            AppUtils.openUserProfile(TravelDateDetailAct.this, user.getId());
        }

        @Override
        public void onMentionClick(CharSequence name) {
            // Every '@' in the tapped text is stripped before the profile lookup, so "@name" opens
            // the profile for "name".
            String userName = name.toString().replaceAll("@", "");
            AppUtils.openUserProfileByName(TravelDateDetailAct.this, userName);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking needs onResume and onPause to be paired on every
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getAdapter returns the wrapper added by addHeaderView, so position i, counted with the
        // header, maps to the correct comment.
        selectedComment = (Comment) adapterView.getAdapter().getItem(i);
        int commentUserId = selectedComment.getUser().getId();

        int myId = UserPreference.getUserId(getApplicationContext());

        // Falls back to 0 when no date is bound, so the owner branch below is taken only when a
        // date is loaded and the user owns it.
        int dateUserId = travelDate != null ? travelDate.getUser().getId() : 0;

        // For the user's own comment the dialog offers only deletion, at index 0. Any other index
        // does nothing.
        if (commentUserId == myId) {
            commentOptionDialog = new OptionListDialog(R.array.my_comment_options,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:
                                    deleteComment(selectedComment);
                                    break;
                            }
                        }
                    });
        } else {
            // The options array goes to the date owner first, then to an admin, then to everyone
            // else, so an owner who is also an admin gets the owner array. The handler below reads
            // index 0 as reply, 1 as report and 2 as delete for whichever array is shown.
            int options = R.array.date_comment_options;

            boolean admin = UserPreference.isAdmin(getApplicationContext());

            if (dateUserId == myId) {
                options = R.array.date_onwner_comment_options;
            } else if (admin) {
                options = R.array.date_comment_admin_options;
            }

            commentOptionDialog = new OptionListDialog(options,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:
                                    openReply(selectedComment);
                                    break;
                                case 1:
                                    ReportDialog dialog = ReportDialog.newInstance(new ReportDialog.Listener() {
                                        @Override
                                        public void onReportSelected(String content, int which) {
                                            // Report choices 0 and 1 send their preset text right
                                            // away. Any other choice opens an input dialog for
                                            // free text, and empty text only shows a toast.
                                            switch (which) {
                                                case 0:
                                                case 1:
                                                    postReply(selectedComment, content);
                                                    break;
                                                default:
                                                    InputDialog dialog = InputDialog.newInstance(new InputDialog.Listener() {
                                                        @Override
                                                        public void onClick(String msg) {
                                                            if (TextUtils.isEmpty(msg)) {
                                                                AppUtils.showToast(getApplicationContext(), R.string.error_input_empty);
                                                            } else {
                                                                postReply(selectedComment, msg);
                                                            }
                                                        }
                                                    });
                                                    showDialogFragment(dialog);
                                                    break;
                                            }
                                        }
                                    });

                                    showDialogFragment(dialog);
                                    break;
                                case 2:
                                    deleteComment(selectedComment);
                                    break;
                            }
                        }
                    });
        }

        // Unlike dateOptionDialog, this dialog is rebuilt on each tap, so it follows the current
        // user, admin flag and owner.
        showDialogFragment(commentOptionDialog);
    }

    /**
     * Single entry point for showing a date. It fills the header, works out membership from the
     * local database, starts the comment load for page 0 and the member load, and prepares the
     * share fields. A null date changes nothing.
     */
    void bindTravelDate(TravelDate travelDate) {
        if (travelDate != null) {
            this.travelDate = travelDate;

            // Lifts whatever line limit initHolder or the layout sets, so the detail header shows
            // the full text.
            headerHolder.contentText.setMaxLines(Integer.MAX_VALUE);

            TravelDateListAdapter.bindHolder(getApplicationContext(), headerHolder, travelDate, new TravelDateListAdapter$ItemListener() {
                @Override
                public void onDateClick(TravelDate travelDate) {
                    // ignore
                }

                @Override
                public void onUserClick(User user) {
                    AppUtils.openUserProfile(TravelDateDetailAct.this, user.getId());
                }

                @Override
                public void onPhotosClick(ArrayList<Photo> photos, int index) {
                    // Opens the photos of the bound date rather than the list passed in, starting
                    // at the tapped index.
                    PhotoAct.openPhotos(TravelDateDetailAct.this, TravelDateDetailAct.this.travelDate.getPhotos(), index);
                }
            });

            // The bottom bar and divider belong to list rows and are hidden in the detail header.
            headerHolder.listBottomBar.setVisibility(View.GONE);
            headerHolder.listDivider.setVisibility(View.GONE);

            int myId = UserPreference.getUserId(getApplicationContext());
            int dateId = travelDate.getRoomId();
            // Membership is looked up by the current user id and the date's room id. group is
            // replaced only when a row is found, so an earlier value survives a miss.
            GroupList groupList = DBManager.getInstance(getApplicationContext()).findGroupList(myId, dateId);
            if (groupList != null) {
                group = groupList.getGroup();
            }

            if (group != null) {
                // INVISIBLE rather than GONE keeps the hidden button's space, so the visible
                // button does not shift.
                joinButton.setVisibility(View.INVISIBLE);
                chatButton.setVisibility(View.VISIBLE);
                isMember = true;
            } else {
                joinButton.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.INVISIBLE);
                isMember = false;
            }

            int dateId2 = travelDate.getId();
            // Comments start from page 0 of the bound date. loadComments also sets pageCount and
            // refreshes the page bar.
            loadComments(dateId2, 0);

            loadMembers(travelDate.getJid_name());

            // The date id is formatted into the share URL, and shareText embeds that URL. The
            // route becomes the WeChat title and the author's small image its thumbnail.
            shareUrl2 = String.format(APPConstant.SHARE_TRAVEL_DATE_URL, this.travelDate.getId());
            shareText = getResources().getString(R.string.share_travel_date_text, shareUrl2);
            travelRoute = this.travelDate.getRoute();
            avatarUrl = this.travelDate.getUser().getSmall_img();
        }
    }

    @Override
    public void onClick(View view) {
        // btn_title_right opens the date options through checkIn, and btn_close_toolbar hides the
        // toolbar and brings the comment bar back through cancelRequests.
        switch (view.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right:
                checkIn();
                break;
            case R.id.btn_join_date:
                if (travelDate != null) {
                    joinGroup(travelDate.getJid_name());
                }
                break;
            case R.id.btn_chat_date:
                if (group != null) {
                    ChatAct.openGroupChat(this, group);
                }
                break;
            case R.id.btn_chat_user:
                if (travelDate != null) {
                    ChatAct.openUserChat(this, travelDate.getUser());
                }
                break;
            case R.id.btn_close_toolbar:
                if (travelDate != null) {
                    cancelRequests();
                }
                break;
        }
    }

    /**
     * Starts true, so callbacks see the screen as not ready until onCreate has finished.
     */
    boolean destroyed = true;

    /**
     * Mirrors which of the join and chat buttons is visible, and picks the member or non-member
     * options array in checkIn.
     */
    private boolean isMember = false;

    private final String travelDateKey = "travelDate";

    /**
     * Loads a date by name. The name is formatted into the by-name URL and the user key is added
     * as the "ak" query parameter. The loading dialog is dismissed on both the response and the
     * error path.
     */
    void makeUniqueTag(String name) {
        showLoadingDialog();
        String url = String.format(APPConstant.TRAVEL_DATE_BY_NAME_URL, name);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String ak = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", ak);

        BasicDataRequest<TravelDateData> travelDataRequest = new BasicDataRequest<TravelDateData>(builder.toString(),
                TravelDateData.class, new CodeListener<TravelDateData>() {
            @Override
            public void onCodeResponse(int errorCode, String msg, TravelDateData result) {
                handleTravelDate(errorCode, msg, result);
            }

            private void handleTravelDate(int errorCode, String msg, TravelDateData result) {
                dismissLoadingDialog();
                boolean bSuccess = AppUtils.handleResponseStatus(getApplicationContext(), errorCode, msg);

                // Only a successful status binds the date. On failure handleResponseStatus gets
                // the code and message and nothing is bound.
                if (bSuccess) {
                    TravelDate date = result.getYue_you();
                    bindTravelDate(date);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });

        addRequest(travelDataRequest, TAG + "loadDataByName");
    }

    /**
     * Loads a date by id, appended as a path segment, so id 42 becomes TRAVEL_DATES_URL + "/42",
     * with "ak" as a query parameter.
     */
    void loadTravelDateById(int travelDateId) {
        showLoadingDialog();

        String url = APPConstant.TRAVEL_DATES_URL + "/" + travelDateId;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String ak = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", ak);

        BasicDataRequest<TravelDateData> travelDataRequest = new BasicDataRequest<TravelDateData>(builder.toString(),
                TravelDateData.class, new CodeListener<TravelDateData>() {
            @Override
            public void onCodeResponse(int errorCode, String msg, TravelDateData result) {
                handleTravelDate(errorCode, msg, result);
            }

            private void handleTravelDate(int errorCode, String msg, TravelDateData result) {
                dismissLoadingDialog();
                boolean bSuccess = AppUtils.handleResponseStatus(getApplicationContext(), errorCode, msg);

                if (bSuccess) {
                    TravelDate date = result.getYue_you();
                    bindTravelDate(date);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });

        addRequest(travelDataRequest, TAG + "loadDataById");
    }

    /**
     * The add cell opens the member list for the date's room, and a member cell opens that user's
     * profile.
     */
    DateMemberGridAdapter.ItemListener memberListener = new DateMemberGridAdapter.ItemListener() {
        @Override
        public void onAddClick() {
            if (travelDate != null) {
                TravelDateUserAct.start(TravelDateDetailAct.this, travelDate.getJid_name());
            }
        }

        @Override
        public void onMemberClick(User user) {
            AppUtils.openUserProfile(TravelDateDetailAct.this, user.getId());
        }
    };

    /**
     * Requests the first page (pageIndex 0) of at most memberPageSize members of the room, with
     * the user key as "ak".
     */
    void loadMembers(String roomJid) {
        String url = String.format(APPConstant.GROUP_USERS_URL, roomJid);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String ak = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", ak);

        int pageSize = memberPageSize;
        builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
        int pageIndex = 0;
        builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));

        BasicDataRequest<UserListData> request = new BasicDataRequest<UserListData>(builder.toString(), UserListData.class,

                new CodeListener<UserListData>() {
                    @Override
                    public void onCodeResponse(int errorCode, String msg, UserListData result) {
                        handleMembers(errorCode, msg, result);
                    }

                    private void handleMembers(int errorCode, String msg, UserListData result) {

                        boolean bSuccess = AppUtils.handleResponseStatus(getApplicationContext(), errorCode, msg);

                        if (bSuccess) {
                            ArrayList<User> users = result.getUsers();
                            // A new adapter is made for each response and replaces the grid's old
                            // contents. The grid is made visible only after a successful load.
                            DateMemberGridAdapter adapter = new DateMemberGridAdapter(TravelDateDetailAct.this,
                                    users, memberListener);

                            headerHolder.memberGrid.setAdapter(adapter);

                            headerHolder.memberGrid.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppUtils.showGenericError(getApplicationContext());
            }
        });

        addRequest(request, TAG + "loadMembers");
    }

    /**
     * Sends an HTTP DELETE for the date id. On success it shows a toast, hands out a date-deleted
     * intent with the id and a group-exited intent with group, and closes the screen.
     */
    void deleteTravelDate(final int travelDateId) {
        showLoadingDialog();
        String ak = UserPreference.getUserKey(getApplicationContext());

        String url = APPConstant.TRAVEL_DATES_URL + "/" + travelDateId;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("ak", ak);

        // method 3 is an HTTP DELETE
        BasicDataRequest<Object> dateRequest = new BasicDataRequest<Object>(3, builder.toString(),
                Object.class, new CodeListener<Object>() {

            @Override
            public void onCodeResponse(int errorCode, String msg, Object result) {
                dismissLoadingDialog();

                boolean bSuccess = AppUtils.handleResponseStatus(getApplicationContext(), errorCode, msg);
                if (bSuccess) {
                    AppUtils.showToast(getApplicationContext(), R.string.delete_date_success);

                    Intent intent = new Intent("com.garbetix.app_action_travel_date_deleted");
                    intent.putExtra("com.garbetix.app_action_travel_date_deleted", travelDateId);
                    startIntent(intent);

                    Intent intent2 = new Intent("com.garbetix.app_action_group_exited");
                    // group is whatever bindTravelDate or joinGroup set, and it is null for a user
                    // who never joined.
                    intent2.putExtra("com.garbetix.app_action_group_exited", group);
                    startIntent(intent2);

                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });

        addRequest(dateRequest, TAG + "deleteTravelDate");
    }

    void addComment(Comment comment) {
        // In reverse order the newest comment appears first, so it goes on top of the shown page
        // regardless of its size.
        if (reverseOrder) {
            comments.add(0, comment);
            commentAdapter.notifyDataSetChanged();
        } else {
            // only append while the current page is not full
            if (comments.size() < 10) {
                // With 9 comments shown the new one becomes the tenth. With 10 shown it is not
                // added here and the reply count below still rises.
                comments.add(comments.size(), comment);
                commentAdapter.notifyDataSetChanged();
            }
        }

        // update the page count if it changed
        int amount = travelDate.getReply_amount();
        amount++;
        travelDate.setReply_amount(amount);

        // The count is rounded up to whole pages. For example, 20 replies give 2 pages and adding
        // one gives ceil(21 / 10.0) = 3, so the page bar is refreshed.
        int pc = (int) Math.ceil((double) amount / commentPageSize);
        if (pc != pageCount) {
            pageCount = pc;
            pageBar.setPage(pageCount, currentPage);
        }

    }

    /**
     * Removes a deleted comment from the cached current page too, so switching back from cache
     * does not bring it back. The count and toast change only when the visible list held it.
     */
    void removeComment(Comment comment) {
        List<Comment> subList = pageCache.get(currentPage);
        if (subList != null) {
            if (subList.contains(comment)) {
                subList.remove(comment);
            }
        }

        if (comments.contains(comment)) {
            comments.remove(comment);
            commentAdapter.notifyDataSetChanged();

            AppUtils.showToast(getApplicationContext(), R.string.msg_delete_success);

            int amount = travelDate.getReply_amount();
            amount--;
            travelDate.setReply_amount(amount);

            // update the page count if it changed
            int pc = (int) Math.ceil((double) amount / commentPageSize);
            if (pc != pageCount) {
                pageCount = pc;
                pageBar.setPage(pageCount, currentPage);
            }
        }
    }

    /**
     * Posts the text under "text" with "ak" to the comments URL with the date id appended
     * directly. On success the returned reply goes through addComment.
     */
    void postComment(String comment) {
        showLoadingDialog();
        // Needs a bound date, since the id is read without a null check.
        String url2 = APPConstant.TRAVEL_DATE_COMMENTS_URL + travelDate.getId();
        List<VolleyEntry> paramList = new ArrayList<VolleyEntry>();
        String ak = UserPreference.getUserKey(getApplicationContext());
        paramList.add(new VolleyEntry("ak", ak));
        paramList.add(new VolleyEntry("text", comment));
        new GeneralPostTask<CommentResponse>(url2, paramList, CommentResponse.class,
                new GeneralTaskListener<CommentResponse>() {
                    @Override
                    public void onResult(CommentResponse result) {
                        dismissLoadingDialog();
                        boolean bSuccess = AppUtils.handleResponse(TravelDateDetailAct.this, result);
                        if (bSuccess) {
                            Comment reply = result.getData().getReply();
                            addComment(reply);

                            AppUtils.showToast(getApplicationContext(), R.string.msg_post_success);
                        }
                    }
                }).execute();
    }

    /**
     * Leaves the date's chat group and expects group to be set. The user key goes in through
     * addRequestParamters rather than the query string, and on success a group-exited intent is
     * handed out and the screen closes.
     */
    void exitGroup() {
        showLoadingDialog();

        String url = String.format(APPConstant.EXIT_GROUP_URL, group.getJid_name());

        // method 1 is an HTTP POST
        BasicDataRequest<Object> request = new BasicDataRequest<Object>(1, url, Object.class, new CodeListener<Object>() {
            @Override
            public void onCodeResponse(int errorCode, String msg, Object result) {
                dismissLoadingDialog();

                boolean bSuccess = AppUtils.handleResponseStatus(getApplicationContext(), errorCode, msg);
                if (bSuccess) {
                    AppUtils.showToast(getApplicationContext(), R.string.msg_quit_date_success);

                    Intent intent = new Intent("com.garbetix.app_action_group_exited");
                    intent.putExtra("com.garbetix.app_action_group_exited", group);
                    startIntent(intent);
                    TravelDateDetailAct.this.finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });

        String ak = UserPreference.getUserKey(getApplicationContext());
        request.addRequestParamters("ak", ak);

        addRequest(request, TAG + "exitGroup");
    }

    /**
     * POSTs to the same group-users URL that loadMembers reads with a GET, which joins the room
     * given as groupId.
     */
    void joinGroup(String groupId) {
        showLoadingDialog();
        String url = String.format(APPConstant.GROUP_USERS_URL, groupId);

        String ak = UserPreference.getUserKey(getApplicationContext());
        // method 1 is an HTTP POST
        BasicDataRequest<GroupData> request = new BasicDataRequest<GroupData>(1, url, GroupData.class,
                new CodeListener<GroupData>() {

                    @Override
                    public void onCodeResponse(int errorCode, String msg, GroupData result) {
                        handleGroupJoined(errorCode, msg, result);
                    }

                    private void handleGroupJoined(int errorCode, String msg, GroupData result) {
                        dismissLoadingDialog();
                        boolean bSuccess = AppUtils.handleResponseStatus(getApplicationContext(), errorCode, msg);

                        if (bSuccess) {

                            // The returned group is stored for the current user in the local
                            // database, which lets bindTravelDate find the membership next time.
                            group = result.getGroup();

                            int id = UserPreference.getUserId(getApplicationContext());
                            DBManager.getInstance(getApplicationContext()).saveGroupForUser(id, group);

                            AppUtils.showToast(getApplicationContext(), R.string.msg_join_date_success);

                            chatButton.setVisibility(View.VISIBLE);
                            joinButton.setVisibility(View.INVISIBLE);
                            isMember = true;
                            // Dropping the cached options dialog makes checkIn rebuild it with the
                            // member options on the next tap.
                            dateOptionDialog = null;

                            Intent intent = new Intent("com.garbetix.app_action_group_joined");
                            intent.putExtra("com.garbetix.app_action_group_joined", group);
                            startIntent(intent);

                            // After joining, the group chat opens straight away.
                            ChatAct.openGroupChatWithOptions(TravelDateDetailAct.this, group);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });

        request.addRequestParamters("ak", ak);

        addRequest(request, TAG + "toJoinGroup");
    }

    /**
     * Requests one page of comments, zero-based, with commentPageSize items and the reverse flag.
     * No user key is added to this request.
     */
    void loadComments(int targetId, final int page) {
        showLoadingDialog();

        String url = APPConstant.TRAVEL_DATE_COMMENTS_URL + targetId;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("pageIndex", String.valueOf(page));
        builder.appendQueryParameter("pageSize", String.valueOf(commentPageSize));
        builder.appendQueryParameter("reverse", String.valueOf(reverseOrder));

        BasicDataRequest<CommentListData> request = new BasicDataRequest<CommentListData>(builder.toString(),
                CommentListData.class,
                new CodeListener<CommentListData>() {
                    @Override
                    public void onCodeResponse(int errorCode, String msg, CommentListData result) {
                        handleComments(errorCode, msg, result);
                    }

                    private void handleComments(int errorCode, String msg, CommentListData result) {
                        dismissLoadingDialog();
                        boolean bSuccess = AppUtils.handleResponseStatus(TravelDateDetailAct.this,
                                errorCode, msg);

                        if (bSuccess) {
                            List<Comment> curComments = result.getReplies();

                            int total = result.getTotal();
                            // pageCount follows the server total, rounded up. A total of 25 gives
                            // ceil(2.5) = 3 pages, and a total of 0 gives 0.
                            pageCount = (int) Math.ceil((double) total / commentPageSize);

                            // An empty page leaves the list and currentPage as they were, but the
                            // page bar is still refreshed with the new count.
                            if (curComments != null && curComments.size() > 0) {
                                currentPage = page;

                                comments.clear();
                                comments.addAll(curComments);
                                // The adapter receives the page index and size before the refresh,
                                // and setSelection(0) scrolls back to the top for the new page.
                                commentAdapter.setPage(currentPage, commentPageSize);
                                commentAdapter.notifyDataSetChanged();
                                commentList.setSelection(0);

                                // The list returned by the server is cached, not the copy in
                                // comments, so removeComment has to edit both.
                                pageCache.put(currentPage, curComments);
                            }

                            pageBar.setPage(pageCount, currentPage);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                AppUtils.showGenericError(TravelDateDetailAct.this);
            }
        });

        addRequest(request, TAG + "loadComment");
    }

    void checkIn() {
        if (travelDate != null) {
            // The dialog is built once and reused; joining drops it, so that its options follow
            // the membership.
            if (dateOptionDialog == null) {

                // Owner options: index 0 shares and any other index deletes the date.
                int dateUserId = travelDate.getUser().getId();
                int myId = UserPreference.getUserId(getApplicationContext());
                if (myId == dateUserId) {
                    dateOptionDialog = new OptionListDialog(R.array.date_onwner_options,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case 0:
                                            showShareDialog();
                                            break;
                                        default:
                                            deleteTravelDate(travelDate.getId());
                                            break;
                                    }
                                }
                            });
                } else {
                    boolean admin = UserPreference.isAdmin(getApplicationContext());
                    // Member options: 0 shares, 1 reports, 2 leaves the group and 3 deletes. The
                    // admin or attendee array decides which of these indexes the user can pick.
                    if (isMember) {
                        int options = admin ? R.array.date_admin_options : R.array.date_attendee_options;
                        dateOptionDialog = new OptionListDialog(options,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case 0:
                                                showShareDialog();
                                                break;
                                            case 1:
                                                ReportDialog dialog = ReportDialog.newInstance(new ReportDialog.Listener() {
                                                    @Override
                                                    public void onReportSelected(String content, int which) {
                                                        // Report choices 0 and 1 send their preset text as
                                                        // is, and any other choice asks for free text first.
                                                        switch (which) {
                                                            case 0:
                                                            case 1:
                                                                reportTravelDate(travelDate.getId(), travelDate.getUser().getId(), content);
                                                                break;
                                                            default:
                                                                InputDialog dialog = InputDialog.newInstance(new InputDialog.Listener() {
                                                                    @Override
                                                                    public void onClick(String msg) {
                                                                        if (TextUtils.isEmpty(msg)) {
                                                                            AppUtils.showToast(getApplicationContext(), R.string.error_input_empty);
                                                                        } else {
                                                                            reportTravelDate(travelDate.getId(), travelDate.getUser().getId(), msg);
                                                                        }
                                                                    }
                                                                });

                                                                showDialogFragment(dialog);
                                                                break;
                                                        }
                                                    }
                                                });

                                                showDialogFragment(dialog);
                                                break;
                                            case 2:
                                                exitGroup();
                                                break;
                                            case 3:
                                                deleteTravelDate(travelDate.getId());
                                                break;
                                        }
                                    }
                                });
                    } else {
                        // Non-member options: 0 shares, 1 reports and 2 deletes.
                        int options = admin ? R.array.date_user_admin_options : R.array.date_user_options;
                        dateOptionDialog = new OptionListDialog(options,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case 0:
                                                showShareDialog();
                                                break;
                                            case 1: {
                                                ReportDialog dialog = ReportDialog.newInstance(new ReportDialog.Listener() {
                                                    @Override
                                                    public void onReportSelected(String content, int which) {
                                                        switch (which) {
                                                            case 0:
                                                            case 1:
                                                                reportTravelDate(travelDate.getId(), travelDate.getUser().getId(), content);
                                                                break;
                                                            default:
                                                                InputDialog dialog = InputDialog.newInstance(new InputDialog.Listener() {
                                                                    @Override
                                                                    public void onClick(String msg) {
                                                                        if (TextUtils.isEmpty(msg)) {
                                                                            AppUtils.showToast(getApplicationContext(), R.string.error_input_empty);
                                                                        } else {
                                                                            reportTravelDate(travelDate.getId(), travelDate.getUser().getId(), msg);
                                                                        }
                                                                    }
                                                                });

                                                                showDialogFragment(dialog);
                                                                break;
                                                        }
                                                    }
                                                });

                                                showDialogFragment(dialog);
                                                break;
                                            }
                                            case 2:
                                                deleteTravelDate(travelDate.getId());
                                                break;
                                        }
                                    }
                                });
                    }
                }
            }

            // Shows the cached or newly built dialog. Nothing happens while no date is bound.
            showDialogFragment(dateOptionDialog);
        }
    }

    /**
     * Files a report against the date: "type" is "yue_you", "target.id" is the date author and
     * "entity_id" is the date id, sent with the text and user key to the report URL.
     */
    void reportTravelDate(int targetId, int userId, String msg) {

        showLoadingDialog();
        List<VolleyEntry> paramList = new ArrayList<VolleyEntry>();
        String ak = UserPreference.getUserKey(getApplicationContext());
        paramList.add(new VolleyEntry("ak", ak));
        paramList.add(new VolleyEntry("text", msg));

        String target = String.valueOf(userId);

        paramList.add(new VolleyEntry("target.id", target));
        paramList.add(new VolleyEntry("entity_id", String.valueOf(targetId)));

        paramList.add(new VolleyEntry("type", "yue_you"));

        new GeneralPostTask<CodeResponse>(APPConstant.REPORT_URL,
                paramList, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
            @Override
            public void onResult(CodeResponse result) {
                // If the screen is already finishing, the result is dropped and no dialog or toast
                // is touched.
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    boolean bSuccess = AppUtils.handleResponse(getApplicationContext(), result);

                    if (bSuccess) {
                        AppUtils.showToast(getApplicationContext(), R.string.msg_report_success);
                    }
                }
            }
        }).execute();
    }

    /**
     * Replying to one's own comment is refused with a toast. Otherwise the reply screen opens for
     * this date, aimed at the comment's author.
     */
    void openReply(Comment comment) {
        int commentUserId = comment.getUser().getId();

        // getUserId returns a boxed Integer here, so intValue is taken before comparing it with
        // the int author id.
        if (UserPreference.getUserId(getApplicationContext()).intValue() == commentUserId) {
            AppUtils.showToast(getApplicationContext(), R.string.error_post_reply);
        } else {
            if (travelDate != null) {
                CommentReplyAct.startForTravelDate(this, travelDate.getId(),
                        comment.getUser());
            }
        }
    }

    /**
     * Reports a comment rather than replying to it: it posts to the report URL with "type"
     * "yue_you_reply", "target.id" the comment author and "entity_id" the comment id. Nothing is
     * sent for a null comment.
     */
    void postReply(Comment comment, String content) {
        if (comment != null) {
            showLoadingDialog();
            List<VolleyEntry> paramList = new ArrayList<VolleyEntry>();
            String ak = UserPreference.getUserKey(getApplicationContext());
            paramList.add(new VolleyEntry("ak", ak));
            paramList.add(new VolleyEntry("text", content));

            int replyUserId = comment.getUser().getId();

            paramList.add(new VolleyEntry("target.id", String.valueOf(replyUserId)));
            int commentId = comment.getId();
            paramList.add(new VolleyEntry("entity_id", String.valueOf(commentId)));
            paramList.add(new VolleyEntry("type", "yue_you_reply"));

            new GeneralPostTask<CodeResponse>(APPConstant.REPORT_URL,
                    paramList, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
                @Override
                public void onResult(CodeResponse result) {
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        boolean bSuccess = AppUtils.handleResponse(getApplicationContext(), result);

                        if (bSuccess) {
                            AppUtils.showToast(getApplicationContext(), R.string.msg_report_success);
                        }
                    }
                }
            }).execute();
        }
    }

    /**
     * The comment id and the type "yue_you" are formatted into the delete URL, and "ak" goes in
     * the task's parameters. On success removeComment updates the list, cache and count.
     */
    void deleteComment(final Comment comment) {
        if (comment != null) {
            showLoadingDialog();
            List<VolleyEntry> paramList = new ArrayList<VolleyEntry>();
            String ak = UserPreference.getUserKey(getApplicationContext());
            paramList.add(new VolleyEntry("ak", ak));

            String type = "yue_you";

            int commentId = comment.getId();
            String url = String.format(APPConstant.DELETE_COMMENT_URL, commentId, type);

            new GeneralDeleteTask<CodeResponse>(url,
                    paramList, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
                @Override
                public void onResult(CodeResponse result) {
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        boolean bSuccess = AppUtils.handleResponse(getApplicationContext(), result);
                        if (bSuccess) {

                            removeComment(comment);
                        }
                    }
                }
            }).execute();
        }
    }

    /**
     * Brings the comment bar back with the toast_out animation and hides the toolbar. onClick
     * calls it for btn_close_toolbar.
     */
    void cancelRequests() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toast_out);
        commentBar.setVisibility(View.VISIBLE);
        commentBar.startAnimation(fadeOutAnimation);

        toolBar.setVisibility(View.GONE);
    }

    /**
     * Shows the toolbar and hides the page bar and comment bar. If the toolbar is already visible
     * nothing changes, which the back-key handler relies on.
     */
    void downloadPhotos() {
        if (toolBar.getVisibility() != View.VISIBLE) {
            // The shared animation may still be attached to the page bar. Clearing it there before
            // starting it on the toolbar keeps one Animation from running on two views.
            if (fadeAnimation != null) {
                pageBar.clearAnimation();
            } else {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toast_out);
            }

            toolBar.setVisibility(View.VISIBLE);
            toolBar.startAnimation(fadeAnimation);

            pageBar.setVisibility(View.GONE);
            commentBar.setVisibility(View.GONE);
        }
    }

    /**
     * A downward swipe shows the page bar and an upward swipe shows the toolbar. Each of these
     * hides the other two bars.
     */
    @Override
    public void onSwipeDown() {
        shareToSelected();
    }

    @Override
    public void onSwipeUp() {
        downloadPhotos();
    }

    void shareToSelected() {
        // Mirrors downloadPhotos for the page bar: when it is hidden, the shared animation is
        // taken off the toolbar and played on the page bar.
        if (pageBar.getVisibility() != View.VISIBLE) {
            if (fadeAnimation != null) {
                toolBar.clearAnimation();
            } else {
                fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toast_out);
            }

            pageBar.setVisibility(View.VISIBLE);
            pageBar.startAnimation(fadeAnimation);

            toolBar.setVisibility(View.GONE);
            commentBar.setVisibility(View.GONE);
        }
    }

    private OnItemClickListener shareListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Position 0 shares to Sina through Umeng. Positions 1 and 2 go to WeChat, and
            // shareToWeChat2 turns 0 into the timeline and 1 into a chat session.
            switch (position) {
                case 0:
                    shareViaPlatform(SHARE_MEDIA.SINA);
                    break;
                case 1:
                    shareToWeChat2(0);
                    break;
                case 2:
                    shareToWeChat2(1);
                    break;
            }
        }
    };

    /**
     * The share dialog is created once and reused, and it is shown only after a date is bound.
     */
    void showShareDialog() {
        if (travelDate != null) {
            if (shareDialog2 == null) {
                shareDialog2 = ShareDateDialog.newInstance(shareListener);
            }

            showDialogFragment(shareDialog2);
        }
    }

    /**
     * The Umeng service is made once, with a Sina SSO handler attached, and that handler later
     * needs onActivityResult. An already authorised platform is shared at once; otherwise sharing
     * waits for the OAuth result.
     */
    private void shareViaPlatform(SHARE_MEDIA platform) {
        String sns = platform.toString();

        if (shareService == null) {
            shareService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);

            SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
            shareService.getConfig().setSinaSsoHandler(sinaSsoHandler);
        }

        if (UMInfoAgent.isOauthed(this, platform)) {
            sharePlatforms.add(sns);
            shareToSelectedPlatforms();
        } else {
            shareService.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
                @Override
                public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
                    AppUtils.showToast(getApplicationContext(), R.string.msg_auth_error);
                }

                @Override
                public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {
                    if (!destroyed) {
                        // Authorisation counts as successful only when the result bundle carries a
                        // non-empty "uid". Anything else shows an error toast.
                        boolean bSuccess = bundle != null && !TextUtils.isEmpty(bundle.getString("uid"));

                        if (bSuccess) {
                            String platform = shareMedia.toString();
                            sharePlatforms.add(platform);
                            shareToSelectedPlatforms();
                        } else {
                            AppUtils.showToast(getApplicationContext(), R.string.msg_auth_error);
                        }
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA shareMedia) {
                    AppUtils.showToast(getApplicationContext(), R.string.msg_auth_cancel);
                }

                @Override
                public void onStart(SHARE_MEDIA shareMedia) {

                }
            });
        }
    }

    /**
     * Sends shareText, the share URL and a screenshot of the current screen to every platform
     * collected in sharePlatforms, with a toast when the set is empty.
     */
    final void shareToSelectedPlatforms() {
        if (sharePlatforms.isEmpty()) {
            AppUtils.showToast(this, R.string.error_no_share_nets);
        } else {
            if (!StringUtils.isEmpty(shareText) && sharePlatforms != null
                    && !sharePlatforms.isEmpty()) {

                shareService.setShareContent(shareText);

                shareService.setAppWebSite(shareUrl2);

                Bitmap bitmap = AppUtils.captureScreen(this);
                UMImage shareImage = new UMImage(this, bitmap);
                shareService.setShareImage(shareImage);

                Iterator<String> platforms = sharePlatforms.iterator();
                while (platforms.hasNext()) {
                    String platform = platforms.next();
                    SHARE_MEDIA media = null;

                    // The stored names are turned back into enum values. Only QZONE, SINA and
                    // RENREN are matched, and any other name is skipped.
                    if (SHARE_MEDIA.QZONE.toString().equals(platform)) {
                        media = SHARE_MEDIA.QZONE;
                    } else if (SHARE_MEDIA.SINA.toString().equals(platform)) {
                        media = SHARE_MEDIA.SINA;
                    } else if (SHARE_MEDIA.RENREN.toString().equals(platform)) {
                        media = SHARE_MEDIA.RENREN;
                    }

                    if (media != null) {
                        shareService.directShare(this, media, new SocializeListeners.SnsPostListener() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                if (!destroyed) {
                                    int msgId = 0;

                                    // Code 200 selects the success message and any other code the
                                    // error message. msgId stays 0 for other platforms, so no
                                    // toast is shown.
                                    if (eCode == 200) {
                                        if (SHARE_MEDIA.QZONE.equals(platform)) {
                                            msgId = R.string.share_success_qzone;
                                        } else if (SHARE_MEDIA.SINA.equals(platform)) {
                                            msgId = R.string.share_success_sina;
                                        } else if (SHARE_MEDIA.RENREN.equals(platform)) {
                                            msgId = R.string.share_success_renren;
                                        }
                                    } else {
                                        if (SHARE_MEDIA.QZONE.equals(platform)) {
                                            msgId = R.string.share_error_qzone;
                                        } else if (SHARE_MEDIA.SINA.equals(platform)) {
                                            msgId = R.string.share_error_sina;
                                        } else if (SHARE_MEDIA.RENREN.equals(platform)) {
                                            msgId = R.string.share_error_renren;
                                        }
                                    }

                                    if (msgId > 0) {
                                        AppUtils.showToast(getApplicationContext(), msgId);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends the date's share URL to WeChat as a webpage, with the route as title and shareText as
     * description. Nothing is sent before a date is bound, since shareText is empty then.
     */
    private void shareToWeChat2(int sence) {
        IWXAPI api = MyApplication.getInstance().getWxApi();

        if (!StringUtils.isEmpty(shareText)) {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl2;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = travelRoute;
            msg.description = shareText;

            Bitmap thumb = null;
            // The thumbnail is the author's avatar if it is already in the image cache, and the
            // launcher icon otherwise.
            if (!TextUtils.isEmpty(avatarUrl)) {
                String filePath = AsyncImage.getCachedFilePath(getApplicationContext(), avatarUrl);
                if (!TextUtils.isEmpty(filePath)) {
                    thumb = BitmapFactory.decodeFile(filePath);
                }
            }

            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_ic_launcher);
            }

            // The encoded thumbnail is held under 32 * 1024 = 32768 bytes by
            // bitmapToBytesUnderLimit.
            final int bufferLimit = 32 * 1024;
            msg.thumbData = BitmapUtil.bitmapToBytesUnderLimit(thumb, bufferLimit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildWeChatTransaction("webpage");
            req.message = msg;
            // scene 1 is the timeline, 0 a chat session
            req.scene = sence == 0 ? 1 : 0;
            api.sendReq(req);
        }
    }

    /**
     * Prefixes the current time in milliseconds with the type, so a time of 12345 gives
     * "webpage12345". A null type gives the bare number.
     */
    private String buildWeChatTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Switches the comment list to targetPage. A cached non-empty page is shown at once; otherwise
     * the page is requested, and currentPage changes only when that response brings comments.
     */
    void shareToWeChat(int targetPage) {
        if (travelDate != null) {
            List<Comment> subList = pageCache.get(targetPage);
            if (subList == null || subList.isEmpty()) {
                loadComments(travelDate.getId(), targetPage);
            } else {
                currentPage = targetPage;
                comments.clear();
                comments.addAll(subList);
                commentAdapter.setPage(currentPage, commentPageSize);
                commentAdapter.notifyDataSetChanged();
                commentList.setSelection(0);

                pageBar.setPage(pageCount, currentPage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareService != null) {
            UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (commentBar.getVisibility() == View.VISIBLE) {
            downloadPhotos();
        } else {
            super.onBackPressed();
        }
    }
}
