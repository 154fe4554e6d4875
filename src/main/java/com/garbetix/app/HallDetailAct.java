/*
 * Shows one hall note with its header, a paged comment list and a row of avatars of users who
 * liked it. The note comes either from the server via loadDataById or from the "data" extra.
 * Either way setupUIWithData fills the header and starts loadComment for page 0 and loadLikedUser.
 * Comment pages are cached in a SparseArray by page index, and the page bar checks that cache
 * before going to the network. A broadcast receiver registered in onStart keeps the like counter,
 * the avatar row and the comment list in step with likes and replies made elsewhere, while post,
 * delete and report tasks update the shared mList, mSubNote counters and pageTotal directly.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.HallCommentAdapter;
import com.garbetix.app.adapter.HallNoteAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.Comment;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.GeneralDeleteTask;
import com.garbetix.app.task.GeneralPostTask;
import com.garbetix.app.task.GeneralTaskListener;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.AsyncLike;
import com.garbetix.app.util.ClipboardManagerCompat;
import com.garbetix.app.util.DirectionTouchListener;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.CommentResponse;
import com.garbetix.app.volley.HallCommentListResponse;
import com.garbetix.app.volley.SubNoteResponse;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.widget.CommentBar;
import com.garbetix.app.widget.CommentPageBar;
import com.garbetix.app.widget.GeneralSpan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler for the header views and as the item-click handler of the comment
 * list, so all header actions are routed through onClick by view id.
 */
public class HallDetailAct extends BaseActivity implements View.OnLongClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Passes only the note id, so the screen fetches the note again from the server instead of
     * using the object it was given.
     */
    public static void callMe(Activity act, SubNote note) {
        callMe(act, note.getId());
    }

    /**
     * onCreate sees a nonzero "id" extra and loads the note by id; an id of 0 would fall through
     * to the "data" extra path instead.
     */
    public static void callMe(Activity act, long id) {
        Intent i = new Intent(act, HallDetailAct.class);
        i.putExtra("id", id);
        act.startActivity(i);
    }

    /**
     * Starts the screen the same way as callMe(act, id) but also puts a "type" extra of 2.
     */
    public static void callMeFromNote(Activity act, long id) {
        Intent i = new Intent(act, HallDetailAct.class);
        i.putExtra("id", id);
        i.putExtra("type", 2);
        act.startActivity(i);
    }

    private TextView tv_title = null;
    private ListView mListV = null;
    private HallCommentAdapter mAdapter = null;
    /**
     * Comments of the page now on screen; the adapter was built on this same list, so it is
     * changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<Comment> mList = new ArrayList<Comment>();
    private CommentBar commentBar = null;
    private SubNote mSubNote = null;
    /**
     * Holds the header views, filled by HallNoteAdapter.findView so the header can be bound with
     * the same code that binds hall list items.
     */
    private HallNoteAdapter.HallNoteItemHolder itemHolder = null;

    /**
     * Zero-based index of the page on screen; it only moves when the target page actually has
     * comments, in the cache or from the server.
     */
    private int currentPageIndex = 0;

    /**
     * Comments per page, sent as pageSize to the server and passed to the adapter with the page
     * index.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Sent to the server as the "reverse" query flag and checked in onCommentSuccess to decide
     * whether a new comment goes to the top of the list.
     */
    private boolean reverse = false;

    /**
     * Number of comment pages, computed as ceil(total / 10); for example 23 comments give 3 pages.
     */
    private int pageTotal;
    /**
     * Pages already loaded, keyed by page index; each value is the list object the server response
     * returned for that page.
     */
    private SparseArray<List<Comment>> cacheListArray = new SparseArray<List<Comment>>();

    private OptionListDialog menuDialog = null;
    /**
     * Number of liked-user avatars requested and the base of the threshold for the "more" button;
     * the default 5 is replaced from resources in onCreate.
     */
    private int maxCount = 5;
    private ImageView iv_hall_note_like;
    /**
     * Row of liked-user avatars; avatars are inserted at index 1, so whatever sits at index 0
     * stays first.
     */
    private LinearLayout lay_container;
    private Button btn_hall_note_like_more;
    /**
     * onStart runs every time the screen becomes visible, so this flag stops the receiver from
     * being registered more than once.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request is made, because loadLikedUser sends it as the page size.
        maxCount = getResources().getInteger(R.integer.hall_note_liked_user);
        setContentView(R.layout.hall_detail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mListV = (ListView) findViewById(R.id.pull_refresh_list);

        itemHolder = new HallNoteAdapter.HallNoteItemHolder();
        // Inflated without a parent because the ListView attaches it as a header view below.
        View headerV = LayoutInflater.from(this).inflate(R.layout.hall_detail_header, null);
        HallNoteAdapter.findView(itemHolder, headerV);
        lay_container = (LinearLayout) headerV.findViewById(R.id.lay_container);
        iv_hall_note_like = (ImageView) headerV.findViewById(R.id.iv_hall_note_like);
        iv_hall_note_like.setOnClickListener(this);

        btn_hall_note_like_more = (Button) headerV.findViewById(R.id.btn_hall_note_like_more);
        btn_hall_note_like_more.setOnClickListener(this);

        itemHolder.iv_head.setOnClickListener(this);

        commentBar = (CommentBar) findViewById(R.id.comment_bar);
        // Text sent from the input bar goes straight to toComment, which posts it for the current
        // note.
        commentBar.setListener(new CommentBar.Listener() {

            @Override
            public void onSend(String content) {
                toComment(content);
            }
        });

        // The field is declared at the end of the class but must be assigned here, before the
        // swipe listener or any paging callback touches it.
        commentPage = (CommentPageBar) findViewById(R.id.comment_page);
        commentPage.setListener(new CommentPageBar.Listener() {

            @Override
            public void onPrevious() {
                // Every paging action computes a target index and leaves the choice between cache
                // and network to tryLoadCache.
                int dstPagexIndex = currentPageIndex - 1;
                tryLoadCache(dstPagexIndex);
            }

            @Override
            public void onNext() {
                int dstPagexIndex = currentPageIndex + 1;
                tryLoadCache(dstPagexIndex);
            }

            @Override
            public void onLast() {
                // The last page index is pageTotal - 1; with 23 comments pageTotal is 3, so this
                // targets index 2.
                int dstPagexIndex = pageTotal - 1;
                tryLoadCache(dstPagexIndex);
            }

            @Override
            public void onFirst() {
                int dstPagexIndex = 0;
                tryLoadCache(dstPagexIndex);
            }
        });

        // The header is added as not selectable, so taps on it never reach onItemClick. Later item
        // positions count the header, which parent.getAdapter() accounts for.
        mListV.addHeaderView(headerV, null, false);

        mAdapter = new HallCommentAdapter(this, mList, commentListener, true);
        mListV.setAdapter(mAdapter);
        mListV.setOnItemClickListener(this);
        // Vertical swipes on the list switch the footer between the comment input bar and the page
        // bar.
        mListV.setOnTouchListener(new DirectionTouchListener(dirctionListener));

        // A nonzero id takes priority; only when it is missing or 0 is a serialized note read from
        // the "data" extra.
        long dynamicId = getIntent().getLongExtra("id", 0);
        if (dynamicId != 0) {
            getIntent().getIntExtra("type", 0);
            loadDataById(dynamicId);
        } else {
            SubNote subNote = (SubNote) getIntent().getSerializableExtra("data");
            setupUIWithData(subNote);
        }

    }

    /**
     * Stops users from replying to their own comment with a toast; otherwise opens the reply
     * screen for this note, with its id narrowed to int, addressed to the comment's author.
     */
    void callReplyAct(Comment item) {
        int userId = item.getUser().getId();
        int myId = UserPreference.getUserId(getApplicationContext());
        if (myId == userId) {
            AppUtils.showToast(getApplicationContext(), R.string.reply_self_tips);
        } else {
            CommentReplyAct.startForNote(this, (int) mSubNote.getId(), item.getUser());
        }
    }

    /**
     * Used by the liked-user avatars, which carry their User as a view tag set in handleLikedUser;
     * a view without a User tag is ignored.
     */
    private View.OnClickListener headClicker = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof User) {
                User user = (User) tag;
                AppUtils.openUserProfile(HallDetailAct.this, user.getId());
            }
        }
    };

    private HallCommentAdapter.ItemListener commentListener = new HallCommentAdapter.ItemListener() {

        @Override
        public void onReplyClick(Comment item) {
            callReplyAct(item);
        }

        @Override
        public void onHeadClick(User user) {
            AppUtils.openUserProfile(HallDetailAct.this, user.getId());
        }

        @Override
        public void onNameClick(CharSequence name) {
            // Removes every "@" before looking the user up by name, so "@amy" becomes "amy".
            String username = name.toString().replaceAll("@", "");
            AppUtils.openUserProfileByName(HallDetailAct.this, username);
        }
    };

    private Comment currentComment = null;
    private OptionListDialog itemOptionDialog = null;

    /**
     * The menu depends on the viewer. The comment's author gets the delete list. The note owner
     * gets the full list, an admin gets the admin list, and anyone else gets the default list. In
     * the non-author menus index 0 replies, 1 reports and 2 deletes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Stored in a field because the dialog callbacks run later; tapping another comment before
        // choosing replaces it.
        currentComment = (Comment) parent.getAdapter().getItem(position);
        int ownerId = currentComment.getUser().getId();
        int myId = UserPreference.getUserId(getApplicationContext());
        // Stays 0 while the note has not loaded, so the owner check below only matches if the
        // current user id is also 0.
        int noteUserId = 0;
        if (mSubNote != null) {
            noteUserId = mSubNote.getUser().getId();
        }
        if (ownerId == myId) {
            itemOptionDialog = new OptionListDialog(R.array.dynamic_delete, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int which) {
                    switch (which) {
                        case 0:
                            deleteComment(currentComment);
                            break;
                    }
                }
            });
        } else {
            boolean isAdmin = UserPreference.isAdmin(getApplicationContext());
            int resArrId = R.array.dynamic_comment_option;
            // The owner check comes before the admin check, so an admin who owns the note gets the
            // full list.
            if (noteUserId == myId) {
                resArrId = R.array.dynamic_comment_full;
            } else if (isAdmin) {
                resArrId = R.array.dynamic_comment_admin;
            }

            itemOptionDialog = new OptionListDialog(resArrId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int which) {
                    switch (which) {
                        case 0:
                            callReplyAct(currentComment);
                            break;
                        case 1:
                            InputDialog reportDialog = new InputDialog(R.string.input_report_reason,
                                    new InputDialog.Listener() {

                                        @Override
                                        public void onClick(String text) {
                                            // An empty reason only shows the prompt text again as
                                            // a toast and sends no report.
                                            if (TextUtils.isEmpty(text)) {
                                                AppUtils.showToast(getApplicationContext(),
                                                        R.string.input_report_reason);
                                            } else {
                                                reportComment(currentComment, text);
                                            }
                                        }

                                    });
                            showDialogFragment(reportDialog);
                            break;
                        case 2:
                            deleteComment(currentComment);
                            break;
                    }
                }
            });
        }
        showDialogFragment(itemOptionDialog);
    }

    /**
     * Topic links in the note text open the topic screen with every "#" removed, so "#beach#"
     * opens "beach".
     */
    private GeneralSpan.GeneralClickListener spanClicker = new GeneralSpan.GeneralClickListener() {

        @Override
        public void onTextClick(CharSequence name) {
            if (!TextUtils.isEmpty(name)) {
                String tag = name.toString().replaceAll("#", "");
                TopicDynamicAct.callMe(HallDetailAct.this, tag);
            }
        }

    };

    private HallNoteAdapter.HallItemListener mItemListener = new HallNoteAdapter.HallItemListener() {

        @Override
        public void onUserHeadClick(User user) {
            AppUtils.openUserProfile(HallDetailAct.this, user.getId());
        }

        // Chooses like or unlike from the note's current flag; the counter and avatar row are not
        // changed here but when the matching broadcast reaches the receiver.
        @Override
        public void onLikeClick(SubNote item) {
            if (item.isLiked()) {
                AsyncLike.noteUnlike(HallDetailAct.this, item.getId());
            } else {
                AsyncLike.noteLike(HallDetailAct.this, item.getUser().getId(), item.getId(), item.getTravelNotes());
            }
        }

        @Override
        public void onHallPhotoClick(ArrayList<Photo> photos, int index) {
            PhotoAct.openPhotos(HallDetailAct.this, photos, index);
        }

        @Override
        public void onNearbyClick(SubNote item) {
            NearbyDynamicAct.callMe(HallDetailAct.this, item);
        }
    };

    /**
     * Swiping up shows the page bar and hides the input bar, and swiping down does the reverse.
     * The animation is loaded on first use and then shared, and once it exists any running
     * animation on the view being hidden is cleared first. Each branch does nothing if its target
     * is already visible.
     */
    private DirectionTouchListener.DirectionListener dirctionListener = new DirectionTouchListener.DirectionListener() {

        @Override
        public void onSwipeUp() {
            if (commentPage.getVisibility() != View.VISIBLE) {
                if (appear != null) {
                    commentBar.clearAnimation();
                } else {
                    appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.footer_appear);
                }
                commentPage.setVisibility(View.VISIBLE);
                commentBar.setVisibility(View.GONE);
                commentPage.startAnimation(appear);
            }
        }

        @Override
        public void onSwipeDown() {
            if (commentBar.getVisibility() != View.VISIBLE) {
                if (appear != null) {
                    commentPage.clearAnimation();
                } else {
                    appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.footer_appear);
                }
                commentPage.setVisibility(View.INVISIBLE);
                commentBar.setVisibility(View.VISIBLE);
                commentBar.startAnimation(appear);
            }
        }
    };

    private Animation appear;


    /**
     * The menu is built on the first call and cached in menuDialog, so later calls reuse the same
     * options even if the user's admin status changes. Nothing happens before the note has loaded.
     */
    void showMenu() {
        if (mSubNote != null) {
            if (menuDialog == null) {
                int userId = mSubNote.getUser().getId();
                int myId = UserPreference.getUserId(getApplicationContext());
                if (myId == userId) {
                    menuDialog = new OptionListDialog(R.array.dynamic_delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The chosen index is ignored, so every entry in the owner's menu
                            // deletes the note.
                            deleteDynamic(mSubNote.getId());
                        }
                    });
                } else {
                    int resArrId = R.array.dynamic_report;
                    boolean isAdmin = UserPreference.isAdmin(getApplicationContext());
                    if (isAdmin) {
                        resArrId = R.array.dynamic_admin;
                    }
                    menuDialog = new OptionListDialog(resArrId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // For other users index 0 asks for a report reason and index 1
                            // deletes; which of these appear depends on whether the array is the
                            // report list or the admin list.
                            switch (arg1) {
                                case 0:
                                    InputDialog reportDialog = new InputDialog(R.string.input_report_reason,
                                            new InputDialog.Listener() {

                                                @Override
                                                public void onClick(String text) {
                                                    if (TextUtils.isEmpty(text)) {
                                                        AppUtils.showToast(getApplicationContext(),
                                                                R.string.input_report_reason);
                                                    } else {
                                                        reportDynamic(mSubNote.getId(), mSubNote.getUser().getId(), text);
                                                    }
                                                }

                                            });
                                    showDialogFragment(reportDialog);
                                    break;
                                case 1:
                                    deleteDynamic(mSubNote.getId());
                                    break;
                            }
                        }
                    });
                }
            }
            showDialogFragment(menuDialog);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_more:
                showMenu();
                break;
            case R.id.btn_travel_note:
                if (mSubNote != null && mSubNote.getTravelNotes() != null) {
                    TravelNoteAct.callMe(this, mSubNote.getTravelNotes().getId());
                }
                break;
            case R.id.iv_hall_note_like:
                // This image shows the note's circle picture (loaded in setupUIWithData), and
                // tapping it opens that circle's dynamic list.
                if (mSubNote != null && mSubNote.getQuan() != null) {
                    CircleDynamicListAct.callMe(this, mSubNote.getQuan());
                }
                break;
            case R.id.btn_hall_note_like_more:
                if (mSubNote != null) {
                    // The full liked-user list screen takes the note id narrowed to int.
                    ExpandPhotoLikedUserAct.start(this, (int) mSubNote.getId());
                }
                break;
        }
    }

    /**
     * A null note, such as one from a missing "data" extra, leaves the screen empty. Otherwise the
     * title is the travel note's name or a generic detail label, the header is bound, and page 0
     * of comments and the first liked users are requested.
     */
    void setupUIWithData(SubNote note) {
        if (note != null) {
            mSubNote = note;
            if (mSubNote.getTravelNotes() != null) {
                tv_title.setText(mSubNote.getTravelNotes().getName());
            } else {
                tv_title.setText(R.string.detail);
            }
            HallNoteAdapter.setupItemContent(note, itemHolder.tv_content, spanClicker);
            // ---------------------需要用到经纬度-------------------
            LatLng mPoint = LocationPreference.getLatLng(getApplicationContext());
            // The stored location is passed together with the note, and the final false is a flag
            // of setupItemView for this detail header.
            HallNoteAdapter.setupItemView(this, mPoint, mSubNote, itemHolder, mItemListener, false);

            mSubNote.getTravelNotes();
            if (mSubNote.getQuan() != null) {
                AsyncImage.displayUrl(getApplicationContext(), mSubNote.getQuan().getSmall_img(), iv_hall_note_like);
            }

            itemHolder.tv_like.setSelected(mSubNote.isLiked());
            // The arrow is hidden and the line limit lifted so the detail header shows the full
            // text instead of the list's shortened form.
            itemHolder.tv_arrow.setVisibility(View.INVISIBLE);

            itemHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
            loadComment(note.getId(), 0);
            loadLikedUser(note.getId());
        }
    }

    /**
     * Reply broadcasts go to onCommentSuccess. Like and unlike broadcasts change the screen only
     * when their id matches this note; they move the count by one, for example 4 to 5 on a like,
     * and add or remove the current user's avatar.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garbetix.app_action_note_comment_reply".equals(action)) {
                Comment comment = intent.getParcelableExtra(action);
                onCommentSuccess(comment);
            } else if ("com.garbetix.app_action_note_liked".equals(action)) {
                if (mSubNote != null) {
                    long resultId = intent.getLongExtra(action, 0);
                    if (mSubNote.getId() == resultId) {
                        mSubNote.setLiked(true);
                        int likes = mSubNote.getLikes() + 1;
                        mSubNote.setLikes(likes);
                        itemHolder.tv_like.setSelected(true);
                        itemHolder.tv_like.setText(String.valueOf(likes));

                        int myId = UserPreference.getUserId(getApplicationContext());
                        // The current user is read from the local database; if no record is found,
                        // handleLikedUser does nothing and only the counter changes.
                        User me = DBManager.getInstance(getApplicationContext()).findUserById(myId);
                        handleLikedUser(me);
                    }
                }
            } else if ("com.garbetix.app_action_note_unliked".equals(action)) {
                if (mSubNote != null) {
                    long resultId = intent.getLongExtra(action, 0);
                    if (mSubNote.getId() == resultId) {
                        mSubNote.setLiked(false);
                        int likes = mSubNote.getLikes() - 1;
                        mSubNote.setLikes(likes);
                        itemHolder.tv_like.setSelected(false);
                        itemHolder.tv_like.setText(String.valueOf(likes));

                        int myId = UserPreference.getUserId(getApplicationContext());
                        handleUnlikedUser(myId);
                    }
                }
            }
        }
    };

    /**
     * Unregistered only here; receiverRegistered is never reset, so the receiver stays registered
     * from the first onStart until the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAppReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garbetix.app_action_note_comment_reply");
        filter.addAction("com.garbetix.app_action_note_liked");
        filter.addAction("com.garbetix.app_action_note_unliked");
        registerAppReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * The avatar is inflated with lay_container as layout parent but not attached, then added at
     * index 1 so the newest liker comes right after the first child. With maxCount 5 the "more"
     * button appears once the row has 7 or more children.
     */
    void handleLikedUser(User user) {
        if (user != null) {
            ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.hall_note_liked_user,
                    lay_container, false);
            String headUrl = user.getSmall_img();
            AsyncImage.displayUrl(getApplicationContext(), headUrl, view);
            view.setTag(user);
            view.setOnClickListener(headClicker);
            lay_container.addView(view, 1);
            if (lay_container.getChildCount() >= maxCount + 2) {
                btn_hall_note_like_more.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Searches the row for the first child whose User tag has this id and removes it; if none
     * matches, nothing changes, including the "more" button.
     */
    void handleUnlikedUser(int userId) {
        int existIndex = -1;
        for (int i = 0; i < lay_container.getChildCount(); i++) {
            View view = lay_container.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null && tag instanceof User) {
                User user = (User) tag;
                if (user.getId() == userId) {
                    existIndex = i;
                    break;
                }
            }
        }
        if (existIndex != -1) {
            lay_container.removeViewAt(existIndex);
            // The button is hidden once the row falls below maxCount + 2 children, the same
            // threshold handleLikedUser uses to show it.
            if (lay_container.getChildCount() < maxCount + 2) {
                btn_hall_note_like_more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The loading dialog is closed by both the success and error callbacks; the user key goes as
     * the "ak" query parameter and the request is tagged "loadDataById".
     */
    void loadDataById(long id) {
        showLoadingDialog();
        String url = "https://api.tripnotes.example/note/" + id;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);

        BasicRequest<SubNoteResponse> request = new BasicRequest<SubNoteResponse>(builder.toString(),
                SubNoteResponse.class, new Response.Listener<SubNoteResponse>() {
            @Override
            public void onResponse(SubNoteResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    // If the response has no note, loading ends with the screen left empty.
                    if (response.getData().getNote() != null) {
                        SubNote note = response.getData().getNote();
                        setupUIWithData(note);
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
        addRequest(request, "loadDataById");
    }

    /**
     * The URL is built from mSubNote's id, so this relies on the note having been loaded.
     */
    void toComment(String content) {
        showLoadingDialog();
        String url = "https://api.tripnotes.example/reply/note/" + mSubNote.getId();
        List<VolleyEntry<String, String>> params = new ArrayList<VolleyEntry<String, String>>();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        params.add(new VolleyEntry<String, String>("ak", userkey));
        params.add(new VolleyEntry<String, String>("text", content));
        new GeneralPostTask<CommentResponse>(url, params, CommentResponse.class,
                new GeneralTaskListener<CommentResponse>() {

                    @Override
                    public void onResult(CommentResponse result) {
                        dismissLoadingDialog();
                        if (AppUtils.handleResponse(HallDetailAct.this, result)) {
                            Comment comment = result.getData().getReply();
                            // The comment object returned by the server is used, not the text
                            // typed locally.
                            onCommentSuccess(comment);
                            AppUtils.showToast(getApplicationContext(), R.string.comment_success);
                        }
                    }
                }).execute();
    }

    /**
     * New comments go to the top when reverse is set, otherwise to the end only if the page shown
     * has fewer than PAGE_SIZE items. The counter then rises, and pageTotal is recomputed; 10 to
     * 11 comments gives ceil(1.1) = 2 pages. Because mList was filled with addAll, the cached page
     * lists are not changed.
     */
    void onCommentSuccess(Comment comment) {
        if (reverse) {
            mList.add(0, comment);
            mAdapter.notifyDataSetChanged();
        } else if (mList.size() < PAGE_SIZE) {
            mList.add(mList.size(), comment);
            mAdapter.notifyDataSetChanged();
        }

        int count = mSubNote.getReply_amount() + 1;
        mSubNote.setReply_amount(count);
        itemHolder.tv_comment.setText(String.valueOf(count));
        int newPageCount = (int) Math.ceil(count / 10D);
        if (newPageCount != pageTotal) {
            pageTotal = newPageCount;
            commentPage.setPage(pageTotal, currentPageIndex);
        }

        // Broadcasts the updated note, the comment text and the travel note so other screens can
        // update their own copy.
        Intent intent = new Intent("com.garbetix.app_action_note_commented");
        intent.putExtra("com.garbetix.app_action_note_commented", mSubNote);
        intent.putExtra("text", comment.getText());
        intent.putExtra("travel_note", mSubNote.getTravelNotes());
        startIntent(intent);
    }

    /**
     * Only a non-empty cached page is shown from memory; a missing or emptied page, for example
     * after its last comment was deleted, is requested again.
     */
    void tryLoadCache(int index) {
        if (mSubNote != null) {
            List<Comment> tempList = cacheListArray.get(index);
            if (tempList != null && !tempList.isEmpty()) {
                currentPageIndex = index;
                mList.clear();
                mList.addAll(tempList);
                mAdapter.setPage(index, PAGE_SIZE);
                mAdapter.notifyDataSetChanged();
                commentPage.setPage(pageTotal, index);
                mListV.setSelection(0);
            } else {
                loadComment(mSubNote.getId(), index);
            }
        }
    }

    /**
     * pageTotal is refreshed from the server total even when the page comes back empty. The shown
     * list and currentPageIndex only change when replies exist, so an empty page leaves the
     * previous comments on screen.
     */
    private void loadComment(long id, final int pageIndex) {
        showLoadingDialog();

        String url = "https://api.tripnotes.example/reply/note/" + id;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
        builder.appendQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
        builder.appendQueryParameter("reverse", String.valueOf(reverse));

        BasicRequest<HallCommentListResponse> request = new BasicRequest<HallCommentListResponse>(builder.toString(),
                HallCommentListResponse.class, new Response.Listener<HallCommentListResponse>() {

            @Override
            public void onResponse(HallCommentListResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(HallDetailAct.this, response)) {
                    List<Comment> reply = response.getData().getReplies();
                    // A total of 0 gives 0 pages, and 11 gives ceil(1.1) = 2.
                    pageTotal = (int) Math.ceil(response.getData().getTotal() / 10D);
                    if (reply != null && reply.size() > 0) {
                        currentPageIndex = pageIndex;
                        mList.clear();
                        mList.addAll(reply);
                        mAdapter.setPage(pageIndex, PAGE_SIZE);
                        mAdapter.notifyDataSetChanged();
                        mListV.setSelection(0);
                        // The response's own list object is cached, so later removals from this
                        // cache entry change that list and not mList.
                        cacheListArray.put(pageIndex, reply);
                    }
                    commentPage.setPage(pageTotal, currentPageIndex);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(HallDetailAct.this);
            }
        });
        addRequest(request, "loadComment");
    }

    /**
     * Requests only the first page of maxCount likers and adds each through handleLikedUser. No
     * loading dialog is shown for this request, so the error path only shows the generic error.
     */
    void loadLikedUser(long id) {
        String url = String.format("https://api.tripnotes.example/note/%d/likes", id);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);
        builder.appendQueryParameter("pageSize", String.valueOf(maxCount));
        builder.appendQueryParameter("pageIndex", String.valueOf(0));

        // 加载点赞列表
        BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(builder.toString(),
                UserListResponse.class, new Response.Listener<UserListResponse>() {

            @Override
            public void onResponse(UserListResponse response) {
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    List<User> userList = response.getData().getUsers();
                    if (userList != null && !userList.isEmpty()) {
                        for (User user : userList) {
                            handleLikedUser(user);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(request, "loadLikedUser");
    }

    /**
     * If the screen is already finishing when the result arrives, the result is ignored. On
     * success the deleted id is broadcast so other lists can drop it, and the screen closes.
     */
    void deleteDynamic(final long id) {
        showLoadingDialog();
        List<VolleyEntry<String, String>> requestParams = new ArrayList<VolleyEntry<String, String>>();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        requestParams.add(new VolleyEntry<String, String>("ak", userkey));
        requestParams.add(new VolleyEntry<String, String>("ids", String.valueOf(id)));
        new GeneralPostTask<CodeResponse>("https://api.tripnotes.example/note/delete", requestParams, CodeResponse.class,
                new GeneralTaskListener<CodeResponse>() {

                    @Override
                    public void onResult(CodeResponse result) {
                        if (!isFinishing()) {
                            dismissLoadingDialog();
                            if (AppUtils.handleResponse(getApplicationContext(), result)) {
                                AppUtils.showToast(getApplicationContext(), R.string.dynamic_deleted);
                                Intent intent = new Intent("com.garbetix.app_action_dynamic_deleted");
                                intent.putExtra("com.garbetix.app_action_dynamic_deleted", id);
                                startIntent(intent);
                                finish();
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Reports the note with its owner's id as target, the note id as entity and the type "note".
     */
    void reportDynamic(long id, int userId, String reason) {
        showLoadingDialog();
        List<VolleyEntry<String, String>> requestParams = new ArrayList<VolleyEntry<String, String>>();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        requestParams.add(new VolleyEntry<String, String>("ak", userkey));
        requestParams.add(new VolleyEntry<String, String>("text", reason));
        requestParams.add(new VolleyEntry<String, String>("target.id", String.valueOf(userId)));
        requestParams.add(new VolleyEntry<String, String>("entity_id", String.valueOf(id)));
        requestParams.add(new VolleyEntry<String, String>("type", "note"));
        new GeneralPostTask<CodeResponse>("https://api.tripnotes.example/report", requestParams, CodeResponse.class,
                new GeneralTaskListener<CodeResponse>() {

                    @Override
                    public void onResult(CodeResponse result) {
                        dismissLoadingDialog();
                        if (AppUtils.handleResponse(getApplicationContext(), result)) {
                            AppUtils.showToast(getApplicationContext(), R.string.user_report_success);
                        }
                    }
                }).execute();
    }

    /**
     * Same report request as reportDynamic, but the target is the comment's author, the entity is
     * the comment id and the type is "note_reply".
     */
    void reportComment(Comment comment, String reason) {
        if (comment != null) {
            showLoadingDialog();
            List<VolleyEntry<String, String>> requestParams = new ArrayList<VolleyEntry<String, String>>();
            String userkey = UserPreference.getUserKey(getApplicationContext());
            requestParams.add(new VolleyEntry<String, String>("ak", userkey));
            requestParams.add(new VolleyEntry<String, String>("text", reason));
            int userId = comment.getUser().getId();
            requestParams.add(new VolleyEntry<String, String>("target.id", String.valueOf(userId)));
            int id = comment.getId();
            requestParams.add(new VolleyEntry<String, String>("entity_id", String.valueOf(id)));
            requestParams.add(new VolleyEntry<String, String>("type", "note_reply"));
            new GeneralPostTask<CodeResponse>("https://api.tripnotes.example/report", requestParams, CodeResponse.class,
                    new GeneralTaskListener<CodeResponse>() {

                        @Override
                        public void onResult(CodeResponse result) {
                            dismissLoadingDialog();
                            if (AppUtils.handleResponse(getApplicationContext(), result)) {
                                AppUtils.showToast(getApplicationContext(), R.string.user_report_success);
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Sends a delete request to a URL built from the comment id and the "note" kind, and updates
     * the screen only when the server reports success.
     */
    void deleteComment(final Comment comment) {
        if (comment != null) {
            showLoadingDialog();
            List<VolleyEntry<String, String>> requestParams = new ArrayList<VolleyEntry<String, String>>();
            String userkey = UserPreference.getUserKey(getApplicationContext());
            requestParams.add(new VolleyEntry<String, String>("ak", userkey));
            int id = comment.getId();
            String url = String.format("https://api.tripnotes.example/reply/%d/%s", id, "note");
            new GeneralDeleteTask<CodeResponse>(url, requestParams, CodeResponse.class,
                    new GeneralTaskListener<CodeResponse>() {

                        @Override
                        public void onResult(CodeResponse result) {
                            dismissLoadingDialog();
                            if (AppUtils.handleResponse(getApplicationContext(), result)) {
                                onCommentDeleted(comment);
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Removes the comment from the cached list of the current page and from the shown list, using
     * the Comment type's equality. The counter and page count change only if it was on screen; 11
     * to 10 comments drops pageTotal from 2 to 1.
     */
    void onCommentDeleted(Comment comment) {
        List<Comment> tempList = cacheListArray.get(currentPageIndex);
        if (tempList != null && tempList.contains(comment)) {
            tempList.remove(comment);
        }
        if (mList.contains(comment)) {
            mList.remove(comment);
            mAdapter.notifyDataSetChanged();
            AppUtils.showToast(getApplicationContext(), R.string.delete_comment_success);
            int count = mSubNote.getReply_amount() - 1;
            mSubNote.setReply_amount(count);
            itemHolder.tv_comment.setText(String.valueOf(count));
            int newPageCount = (int) Math.ceil(count / 10D);
            if (newPageCount != pageTotal) {
                pageTotal = newPageCount;
                commentPage.setPage(pageTotal, currentPageIndex);
            }
        }
    }

    /**
     * Analytics pause and resume are paired with the activity lifecycle.
     */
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

    /**
     * Whatever entry is chosen, the note text is copied to the clipboard once the note has loaded;
     * returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        OptionListDialog dialog = new OptionListDialog(R.array.hall_note_option,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSubNote != null) {
                            ClipboardManagerCompat.clipText(getApplicationContext(), mSubNote.getText());
                        }
                    }

                });
        showDialogFragment(dialog);
        return true;
    }

    /**
     * Declared here but assigned in onCreate before any listener that reads it can run.
     */
    private CommentPageBar commentPage = null;
}
