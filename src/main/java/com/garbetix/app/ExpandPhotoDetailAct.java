/*
 * Shows one post in full as a list header above a paged list of its comments, and lets the user
 * like, follow, share, comment, report and delete. The post comes from saved state, then from a
 * post id fetched from the server, then from an object passed in the intent; showMedia binds it
 * and then fetches comment page 0. Comment pages arrive ten at a time through loadComments. They
 * are cached by page index in pageCache and copied into the single comments list the adapter
 * reads, while currentPage and pageCount are kept in step with the page bar. Broadcasts for likes,
 * follows and new replies update the shown post and list, and swiping the list switches between
 * the comment input bar and the page bar.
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
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.CommentAdapter;
import com.garbetix.app.adapter.ExpandMediaListAdapter;
import com.garbetix.app.adapter.ExpandMediaListAdapter$Listener;
import com.garbetix.app.adapter.ExpandPhotoItemHolder;
import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.ReportDialog;
import com.garbetix.app.model.Comment;
import com.garbetix.app.model.CommentListData;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.ExpandMediaData;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.GeneralDeleteTask;
import com.garbetix.app.task.GeneralPostTask;
import com.garbetix.app.task.GeneralTaskListener;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncFollow;
import com.garbetix.app.util.DirectionTouchListener;
import com.garbetix.app.util.ExpandPhotoLike;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.CommentResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.widget.CommentBar;
import com.garbetix.app.widget.CommentPageBar;

import java.util.ArrayList;
import java.util.List;

public class ExpandPhotoDetailAct extends BaseSessionAct implements AdapterView.OnItemClickListener {

    /**
     * Package-private so ExpandPhotoDetailAct$$ViewInjector can assign them directly; they are
     * null until ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.list_view) ListView mListV;
    @InjectView(R.id.comment_bar) CommentBar commentBar;
    @InjectView(R.id.comment_page) CommentPageBar commentPage;
    /**
     * Read once in onCreate and passed to the header holder on each bind.
     */
    private int highlightColor;

    /**
     * Header row holding the post; kept INVISIBLE until showMedia has a post to bind, so an empty
     * header is not shown while loading.
     */
    private View headerView;
    ExpandPhotoItemHolder headerHolder;

    /**
     * Loaded on the first swipe and then reused for both bars.
     */
    Animation commentAnim;
    /**
     * Post being shown; null until showMedia receives a non-null one.
     */
    ExpandMedia media;
    CommentAdapter commentAdapter = null;
    /**
     * The one list the adapter reads; page changes clear and refill this same list and then notify
     * the adapter.
     */
    ArrayList<Comment> comments = new ArrayList<>();

    // 分页加载评论
    private boolean reverseOrder = false;
    /**
     * Comments per page, used in the request, passed to the adapter with the page index, and used
     * in every page-count computation.
     */
    private final int pageSize = 10;
    /**
     * Zero-based index of the page on screen; it moves only when a page with comments is shown.
     */
    int currentPage = 0;
    /**
     * Ceiling of the total comment count over pageSize, so the last valid page index is pageCount
     * - 1.
     */
    int pageCount;
    /**
     * Comment lists keyed by page index as the server returned them, so returning to a page skips
     * the request; removeComment shrinks entries in place.
     */
    SparseArray<List<Comment>> pageCache = new SparseArray<>();

    /**
     * Comment last tapped; the option and report callbacks read this field when they fire, so a
     * newer tap changes their target.
     */
    Comment selectedComment = null;
    /**
     * Rebuilt on every comment tap because its options depend on who wrote the comment and who
     * owns the post.
     */
    private OptionListDialog commentOptionDialog = null;
    /**
     * Built on first use and then reused, so its option set is fixed by the roles seen at that
     * first open.
     */
    private OptionListDialog photoOptionDialog = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.global_back:
                finish();
                break;
            case R.id.expand_photo_option:
                showPhotoOptions();
                break;
            default:
                break;
        }
    }

    private void showPhotoOptions() {
        // The owner check needs the loaded post, so nothing opens before it exists.
        if (media == null) {
            return;
        }
        if (photoOptionDialog == null) {
            int ownerId = media.getUser().getId();
            int currentId = UserPreference.getUserId(getApplicationContext());
            if (currentId == ownerId) { // 自己的照片可以删除
                // For the owner the list's action ignores which item was chosen: any choice
                // deletes the post.
                photoOptionDialog = new OptionListDialog(R.array.options_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(media.getId());
                    }
                });
            } else {
                int optionsRes;
                // Admins and other users get different option arrays, but the callback below
                // treats both alike: index 0 reports, index 1 deletes.
                if (UserPreference.isAdmin(getApplicationContext())) {
                    optionsRes = R.array.options_admin_photo;
                } else {
                    optionsRes = R.array.options_others_photo;
                }
                photoOptionDialog = new OptionListDialog(optionsRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: //举报
                                ReportDialog reportDialog = ReportDialog.newInstance(new ReportDialog.Listener() {
                                    @Override
                                    public void onReportSelected(String reason, int reportType) {
                                        // Report types 0 and 1 send the chosen reason text as it
                                        // is; any other type opens an input dialog for free text
                                        // first.
                                        switch (reportType)
                                        {
                                            case 0:
                                            case 1:
                                                postNote(media.getId(), media.getUser().getId(), reason);
                                                return;
                                        }
                                        InputDialog other = InputDialog.newInstance(new InputDialog.Listener() {
                                            @Override
                                            public void onClick(String input) {
                                                // Blank input posts nothing; a toast asks for text
                                                // instead.
                                                if (!TextUtils.isEmpty(input)) {
                                                    postNote(media.getId(), media.getUser().getId(), input);
                                                } else {
                                                    AppUtils.showToast(getApplicationContext(), R.string.tips_report_input);
                                                }
                                            }
                                        });
                                        showDialogFragment(other);
                                    }
                                });
                                showDialogFragment(reportDialog);
                                break;
                            case 1: //删除
                                deletePhoto(media.getId());
                                break;
                        }
                    }
                });
            }
        }
        showDialogFragment(photoOptionDialog);
    }

    /**
     * Fetches one page of comments for the post; on success it shows and caches that page, but
     * only if the page holds comments.
     */
    private void loadComments(long noteId, final int page) {
        showLoadingDialog();
        // The query carries the zero-based page index, the page size and the order flag, appended
        // after the note id on APPConstant.z.
        Uri.Builder reqBuilder = Uri.parse(APPConstant.z + noteId).buildUpon();
        reqBuilder.appendQueryParameter("pageIndex", String.valueOf(page));
        reqBuilder.appendQueryParameter("pageSize", String.valueOf(pageSize));
        reqBuilder.appendQueryParameter("reverse", String.valueOf(reverseOrder));
        String url = reqBuilder.toString();

        BasicDataRequest<CommentListData> req = new BasicDataRequest<>(url, CommentListData.class, new CodeListener() {
            @Override
            public void onCodeResponse(int errorCode, String errorMessage, Object data) {
                onCommentsLoaded(errorCode, errorMessage, (CommentListData) data);
            }

            public void onCommentsLoaded(int errorCode, String errorMessage, CommentListData data) {
                dismissLoadingDialog();
                // Continues only when AppUtils.handleResponseStatus accepts the returned code.
                if (AppUtils.handleResponseStatus(ExpandPhotoDetailAct.this, errorCode, errorMessage)) {
                    List<Comment> comms = data.getReplies();
                    // Double division keeps the remainder: a total of 23 gives 2.3, ceiling 3
                    // pages, where int division would give 2 and leave the last three comments
                    // unreachable.
                    double total = data.getTotal();
                    double pageSizeD = pageSize;
                    double count = total / pageSizeD;
                    pageCount = (int) Math.ceil(count);

                    // An empty page leaves the list and currentPage unchanged and is not cached,
                    // while the page bar still gets the new count.
                    if (comms != null && comms.size() > 0) {
                        currentPage = page;
                        comments.clear();
                        comments.addAll(comms);
                        commentAdapter.setPage(page, pageSize);
                        commentAdapter.notifyDataSetChanged();
                        // Position 0 is the post header, so a new page starts scrolled to the top.
                        mListV.setSelection(0);

                        // Cached under the requested index so showCommentPage can show it again
                        // without a request.
                        pageCache.put(page, comms);
                    }
                    commentPage.setPage(pageCount, currentPage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(ExpandPhotoDetailAct.this);
            }
        });
        addRequest(req, "loadComment");
    }

    /**
     * 启动方法
     *
     * @param act 上下文对象
     * @param id  动态id
     */
    public static void startById(Activity act, int id) {
        // The id goes in the "id" extra; onCreate uses it whenever it is positive, ahead of any
        // "data" extra.
        Intent intent = new Intent(act, ExpandPhotoDetailAct.class);
        intent.putExtra("id", id);
        act.startActivity(intent);
    }

    /**
     * 启动方法
     *
     * @param act   上下文对象
     * @param media 动态信息
     */
    public static void startWithMedia(Activity act, ExpandMedia media) {
        Intent intent = new Intent(act, ExpandPhotoDetailAct.class);
        // Passed as the Parcelable "data" extra, which onCreate reads only when there is no saved
        // post and no positive "id" extra.
        intent.putExtra("data", media);
        act.startActivity(intent);
    }

    /**
     * Bundle key for the shown post, written in onSaveInstanceState and read in onCreate and
     * onRestoreInstanceState.
     */
    private static final String expandPhotoKey = "expandPhoto";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expand_photo_detail);
        // Every injected view is used below, so injection has to come first.
        ButterKnife.inject(this);

        highlightColor = getResources().getColor(R.color.pic);

        // 照片信息
        headerView = LayoutInflater.from(this).inflate(R.layout.adapter_expand_media_item, mListV, false);
        headerView.setVisibility(View.INVISIBLE);
        headerHolder = new ExpandPhotoItemHolder(headerView);
        // Added before setAdapter, as ListView on older platform versions rejects a header added
        // after an adapter; isSelectable false keeps taps on the header from reaching onItemClick.
        mListV.addHeaderView(headerView, null, false);

        // 评论列表
        commentAdapter = new CommentAdapter(this, comments, commentItemListener);
        mListV.setAdapter(commentAdapter);
        // 完成再设置点击监听和滑动监听
        mListV.setOnItemClickListener(this);
        // Swipes on the list switch between the comment input bar and the page bar through
        // directionListener.
        mListV.setOnTouchListener(new DirectionTouchListener(directionListener));
        commentBar.setListener(new CommentBar.Listener() {
            @Override
            public void onSend(String note) {
                postComment(note);
            }
        });
        commentPage.setListener(commentPageListener);


        // 根据数据来源显示
        ExpandMedia save = savedInstanceState != null ? (ExpandMedia) savedInstanceState.getParcelable(expandPhotoKey) : null;
        if (save != null) {
            showMedia(save);
        } else {
            // 通过传递的动态id初始化界面
            int noteId = getIntent().getIntExtra("id", 0);
            if (noteId > 0) {
                loadMediaById(noteId);
            } else {
                // 否则显示传递过来的对象信息
                ExpandMedia dynamic = getIntent().getParcelableExtra("data");
                showMedia(dynamic);
            }
        }

        // Registered here and unregistered in onDestroy, so updates arrive for the whole life of
        // the screen, not only while it is visible.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garbetix.app_action_expand_photo_liked");
        filter.addAction("com.garbetix.app_action_expand_photo_unliked");
        filter.addAction("com.garbetix.app_action_note_comment_reply");
        filter.addAction("com.garbetix.app_action_user_followed");
        registerAppReceiver(actionReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterAppReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * Fetches the post by id with the user key as "ak" and hands it to showMedia, which then
     * starts the comment load; a success with no note leaves the header hidden.
     */
    void loadMediaById(int dynamicId) {
        showLoadingDialog();
        Uri.Builder reqBuilder = Uri.parse(APPConstant.aO + "/" + dynamicId).buildUpon();
        reqBuilder.appendQueryParameter("ak", UserPreference.getUserKey(getApplicationContext()));
        String url = reqBuilder.toString();

        BasicDataRequest<ExpandMediaData> req = new BasicDataRequest<>(url, ExpandMediaData.class, new CodeListener() {
            @Override
            public void onCodeResponse(int errorCode, String errorMessage, Object data) {
                onMediaLoaded(errorCode, errorMessage, (ExpandMediaData) data);
            }

            public void onMediaLoaded(int errorCode, String errorMessage, ExpandMediaData data) {
                dismissLoadingDialog();
                if (AppUtils.handleResponseStatus(getApplicationContext(), errorCode, errorMessage) && data.getNote() != null) {
                    ExpandMedia dynamic = data.getNote();
                    showMedia(dynamic);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(req, "loadDataById");
    }

    /**
     * Inserts a new comment into the shown page where its order puts it, then recomputes the page
     * count from the post's reply amount plus this one.
     */
    void addComment(Comment comment){
        // Newest-first order puts it at the top of the page.
        if (reverseOrder) {
            comments.add(0, comment);
            commentAdapter.notifyDataSetChanged();
        } else {
            // Oldest-first order appends only while the shown page has fewer than pageSize items;
            // a full page of 10 is left alone.
            if (comments.size() < pageSize) {
                comments.add(comments.size(), comment);
                commentAdapter.notifyDataSetChanged();
            }
        }

        // Example: a reply amount of 20 plus this comment is 21, and 21 / 10 = 2.1 gives a ceiling
        // of 3, so a bar showing 2 pages is reset to 3.
        int rAmount = media.getReply_amount();
        double pageSizeD = pageSize;
        double countD = (rAmount + 1)/pageSizeD;
        int curPageCount = (int) Math.ceil(countD);
        if (curPageCount != pageCount) {
            pageCount = curPageCount;
            commentPage.setPage(pageCount, currentPage);
        }
    }

    /**
     * Applies broadcast changes to the shown post and list. Like and unlike carry the post id
     * under the action name as key.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action)
            {
                case "com.garbetix.app_action_expand_photo_liked":
                {
                    int id = intent.getIntExtra(action, 0);
                    // Likes for any other post, or before a post has loaded, are ignored.
                    if (media != null && id == media.getId()) {
                        media.setLiked(true);
                        media.setLikes(media.getLikes() + 1);
                        headerHolder.onMediaUpdated(ExpandPhotoDetailAct.this, id);
                    }
                    break;
                }
                case "com.garbetix.app_action_expand_photo_unliked":
                {
                    int id = intent.getIntExtra(action, 0);
                    if (media != null && id == media.getId()) {
                        media.setLiked(false);
                        media.setLikes(media.getLikes() - 1);
                    }
                    headerHolder.onLikesUpdated(ExpandPhotoDetailAct.this, id);
                    break;
                }
                case "com.garbetix.app_action_note_comment_reply":
                {
                    // The new comment travels as a Parcelable under the action name and goes
                    // through addComment just like a locally posted one.
                    Comment comment = intent.getParcelableExtra(action);
                    addComment(comment);
                    break;
                }
                case "com.garbetix.app_action_user_followed":
                {
                    // The followed user id is under "id" and the follow state under the action
                    // name; both are handed to the header holder.
                    int userId = intent.getIntExtra("id", 0);
                    int following = intent.getIntExtra(action, 0);
                    headerHolder.onFollowChanged(context, userId, following);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Stores and binds the post, then fetches comment page 0, so each call restarts paging at the
     * first page.
     */
    void showMedia(ExpandMedia media) {
        if (media == null) {
            return;
        }
        this.media = media;

        headerView.setVisibility(View.VISIBLE);
        headerHolder.bind(this, this.media, highlightColor, false, mediaListener);
        // Lifts the line limit so the detail screen shows the whole text.
        headerHolder.tv_content.setMaxLines(Integer.MAX_VALUE);

        loadComments(this.media.getId(), 0);
    }

    /**
     * Shows a page from pageCache when it holds comments and fetches it otherwise; an empty cached
     * list, such as removeComment can leave, counts as missing.
     */
    void showCommentPage(int page) {
        if (media == null)
            return;

        List<Comment> cs = pageCache.get(page);
        if (cs == null || cs.isEmpty()) {
            loadComments(media.getId(), page);
        } else {
            currentPage = page;
            comments.clear();
            comments.addAll(cs);
            commentAdapter.setPage(page, pageSize);
            commentAdapter.notifyDataSetChanged();
            // Unlike loadComments, this path does not recompute pageCount; the last known count is
            // reused.
            commentPage.setPage(pageCount, page);
            mListV.setSelection(0);
        }
    }

    private CommentAdapter.ItemListener commentItemListener = new CommentAdapter.ItemListener() {

        @Override
        public void onMentionClick(CharSequence text) {
            // Mention text reads "@name"; every @ is stripped before the profile is looked up by
            // name.
            String nickName = text.toString().replaceAll("@", "");
            AppUtils.openUserProfileByName(ExpandPhotoDetailAct.this, nickName);
        }

        @Override
        public void onUserClick(User user) {
            AppUtils.openUserProfile(ExpandPhotoDetailAct.this, user.getId());
        }

        @Override
        public void onReplyClick(Comment comment) {
            replyToComment(comment);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a header added, parent.getAdapter() is the header-wrapping adapter ListView
        // creates, so position maps to the comment without offset arithmetic.
        selectedComment = (Comment) parent.getAdapter().getItem(position);
        int userId = selectedComment.getUser().getId();
        int currentId = UserPreference.getUserId(getApplicationContext());
        // Stays 0 until the post has loaded.
        int ownerId = 0;
        if (media != null) {
            ownerId = media.getUser().getId();
        }
        if (userId == currentId) {  //自己的评论可以删除
            // For the user's own comment the list has one action: index 0 deletes.
            commentOptionDialog = new OptionListDialog(R.array.options_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: //删除
                            deleteComment(selectedComment);
                            break;
                    }
                }
            });
        } else {
            // Post owner, admin and other users get different arrays; the callback below maps
            // index 0 to reply, 1 to report and 2 to delete for all three.
            int optionsRes;
            if (ownerId == currentId) {
                optionsRes = R.array.options_self_media;
            } else if(UserPreference.isAdmin(getApplicationContext())){
                optionsRes = R.array.options_admin_reply;
            } else {
                optionsRes = R.array.options_others_reply;
            }
            commentOptionDialog = new OptionListDialog(optionsRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:         //回复评论
                            replyToComment(selectedComment);
                            break;
                        case 1:         //举报
                            ReportDialog reportDialog = ReportDialog.newInstance(new ReportDialog.Listener() {
                                @Override
                                public void onReportSelected(String reason, int reportType) {
                                    // Types 0 and 1 report with the chosen reason; other types ask
                                    // for text first, and blank text only shows a toast.
                                    switch (reportType) {
                                        case 0:
                                        case 1:
                                            postReply(selectedComment, reason);
                                            return;
                                    }
                                    InputDialog other = InputDialog.newInstance(new InputDialog.Listener() {
                                        @Override
                                        public void onClick(String input) {
                                            if (!TextUtils.isEmpty(input)) {
                                                postReply(selectedComment, input);
                                            } else {
                                                AppUtils.showToast(getApplicationContext(), R.string.tips_report_input);
                                            }
                                        }
                                    });
                                    showDialogFragment(other);
                                }
                            });
                            showDialogFragment(reportDialog);
                            break;
                        case 2:         //删除
                            deleteComment(selectedComment);
                            break;
                    }
                }
            });
        }
        showDialogFragment(commentOptionDialog);
    }

    /**
     * Opens CommentReplyAct for this post, aimed at the comment's author; a user replying to their
     * own comment gets a toast instead.
     */
    void replyToComment(Comment comment) {
        int userId = comment.getUser().getId();
        int currentId = UserPreference.getUserId(getApplicationContext());
        if (currentId == userId){
            AppUtils.showToast(getApplicationContext(), R.string.tips_comment_reply_self);
        } else {
            CommentReplyAct.startForNote(this, media.getId(), comment.getUser());
        }
    }

    /**
     * Posts the text with the user key as form fields to APPConstant.z plus the post id; on
     * success the returned reply is placed through addComment and a toast confirms it.
     */
    void postComment(String text) {
        showLoadingDialog();

        String commentUrl = APPConstant.z + media.getId();
        List<VolleyEntry> paras = new ArrayList<>();
        String key = UserPreference.getUserKey(getApplicationContext());
        paras.add(new VolleyEntry("ak", key));
        paras.add(new VolleyEntry("text", text));

        new GeneralPostTask<CommentResponse>(commentUrl, paras, CommentResponse.class, new GeneralTaskListener<CommentResponse>() {
            @Override
            public void onResult(CommentResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(ExpandPhotoDetailAct.this, response)) {
                    Comment comment = response.getData().getReply();
                    addComment(comment);
                    AppUtils.showToast(getApplicationContext(), R.string.tips_comment_success);
                }
            }
        }).execute();
    }

    /**
     * Sends a report on a comment: target.id is the comment's author, entity_id the comment id and
     * type note_reply; success shows the report toast.
     */
    void postReply(Comment comment, String text) {
        if (comment == null) {
            return;
        }

        showLoadingDialog();

        List<VolleyEntry> paras = new ArrayList<>();
        String key = UserPreference.getUserKey(getApplicationContext());
        paras.add(new VolleyEntry("ak", key));
        paras.add(new VolleyEntry("text", text));

        int toId = comment.getUser().getId();
        paras.add(new VolleyEntry("target.id", String.valueOf(toId))); //评论所属用户id
        int refId = comment.getId();
        paras.add(new VolleyEntry("entity_id", String.valueOf(refId))); //评论的id
        paras.add(new VolleyEntry("type", "note_reply"));

        new GeneralPostTask<>(APPConstant.R, paras, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
            @Override
            public void onResult(CodeResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    AppUtils.showToast(getApplicationContext(), R.string.tips_report_success);
                }
            }
        }).execute();
    }

    /**
     * Same request as postReply but for the post: entity_id is the post id, target.id its owner
     * and type note.
     */
    void postNote(long noteId, int to, String reason) {
        showLoadingDialog();

        List<VolleyEntry> paras = new ArrayList<>();
        String key = UserPreference.getUserKey(getApplicationContext());
        paras.add(new VolleyEntry("ak", key));
        paras.add(new VolleyEntry("text", reason));
        paras.add(new VolleyEntry("target.id", String.valueOf(to)));
        paras.add(new VolleyEntry("entity_id", String.valueOf(noteId)));
        paras.add(new VolleyEntry("type", "note"));

        new GeneralPostTask<>(APPConstant.R, paras, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
            @Override
            public void onResult(CodeResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    AppUtils.showToast(getApplicationContext(), R.string.tips_report_success);
                }
            }
        }).execute();
    }

    /**
     * Builds the delete URL by formatting APPConstant.ag with the comment id and "note"; only an
     * accepted response removes the comment from the screen.
     */
    void deleteComment(final Comment comment) {
        if (comment == null) {
            return;
        }

        showLoadingDialog();

        List<VolleyEntry> paras = new ArrayList<>();
        paras.add(new VolleyEntry("ak", UserPreference.getUserKey(getApplicationContext())));

        int commentId = comment.getId();
        String commentUrl = String.format(APPConstant.ag, commentId, "note");

        new GeneralDeleteTask<>(commentUrl, paras, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
            @Override
            public void onResult(CodeResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    removeComment(comment);
                }
            }
        }).execute();
    }

    /**
     * Drops a deleted comment from the cached list of the shown page and from the shown list;
     * these are separate lists, because the shown one is refilled by copying from the cache.
     */
    void removeComment(Comment comment) {
        List<Comment> page = pageCache.get(currentPage);
        if (page != null && page.contains(comment)) {
            page.remove(comment);
        }
        // The reply count and page bar change only when the comment was on screen.
        if (comments.contains(comment)) {
            comments.remove(comment);
            commentAdapter.notifyDataSetChanged();
            AppUtils.showToast(getApplicationContext(), R.string.tips_delete_comment_success);

            int rAmount = media.getReply_amount();
            rAmount = rAmount - 1;
            media.setReply_amount(rAmount);

            // Example: 11 replies less one is 10, and 10 / 10 = 1.0 gives a ceiling of 1, so a bar
            // showing 2 pages drops to 1.
            double pageSizeD = pageSize;
            double countD = rAmount/pageSizeD;
            int curPageCount = (int) Math.ceil(countD);
            if (curPageCount != pageCount) {
                pageCount = curPageCount;
                commentPage.setPage(pageCount, currentPage);
            }
        }
    }

    /**
     * Deletes the post by id through APPConstant.F; on success it builds a dynamic_deleted intent
     * carrying the id, passes it to startIntent and closes the screen.
     */
    void deletePhoto(final long id) {
        showLoadingDialog();
        List<VolleyEntry> paras = new ArrayList<>();
        String key = UserPreference.getUserKey(getApplicationContext());
        paras.add(new VolleyEntry("ak", key));
        paras.add(new VolleyEntry("ids", String.valueOf(id)));
        new GeneralPostTask<>(APPConstant.F, paras, CodeResponse.class, new GeneralTaskListener<CodeResponse>() {
            @Override
            public void onResult(CodeResponse response) {
                // When the screen is already closing, the rest is skipped, including the dialog
                // dismissal and the deleted intent.
                if (isFinishing()) {
                    return;
                }

                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    AppUtils.showToast(getApplicationContext(), R.string.tips_delete_photo_success);
                    Intent intent = new Intent("com.garbetix.app_action_dynamic_deleted");
                    intent.putExtra("com.garbetix.app_action_dynamic_deleted", id);
                    startIntent(intent);
                    finish();
                }
            }
        }).execute();
    }


    /**
     * Swipe up swaps the comment bar for the page bar and swipe down swaps back; each returns
     * early when its bar is already visible, so repeated swipes do not restart the animation.
     */
    private DirectionTouchListener.DirectionListener directionListener = new DirectionTouchListener.DirectionListener() {

        @Override
        public void onSwipeUp() {
            if (commentPage.getVisibility() == View.VISIBLE) {
                return;
            }
            // The animation is loaded once; later swipes clear it from the outgoing bar before
            // starting it on the incoming one.
            if (commentAnim != null) {
                commentBar.clearAnimation();
            } else {
                commentAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cbar_slide_up);
            }
            commentPage.setVisibility(View.VISIBLE);
            commentBar.setVisibility(View.GONE);
            commentPage.startAnimation(commentAnim);
        }

        @Override
        public void onSwipeDown() {
            if (commentBar.getVisibility() == View.VISIBLE) {
                return;
            }
            if (commentAnim != null) {
                commentPage.clearAnimation();
            } else {
                commentAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cbar_slide_up);
            }
            // INVISIBLE rather than GONE keeps the page bar's space in the layout while the
            // comment bar shows.
            commentPage.setVisibility(View.INVISIBLE);
            commentBar.setVisibility(View.VISIBLE);
            commentBar.startAnimation(commentAnim);
        }
    };

    /**
     * Page indexes are zero-based, so with 3 pages onLast asks for page 2; onPrevious and onNext
     * pass currentPage minus or plus one unchanged.
     */
    private CommentPageBar.Listener commentPageListener = new CommentPageBar.Listener() {
        @Override
        public void onFirst() {
            showCommentPage(0);
        }

        @Override
        public void onPrevious() {
            showCommentPage(currentPage - 1);
        }

        @Override
        public void onNext() {
            showCommentPage(currentPage + 1);
        }

        @Override
        public void onLast() {
            showCommentPage(pageCount-1);
        }
    };

    /**
     * Handles taps on the post header; like and follow taps change nothing on screen here, and the
     * header is updated only in actionReceiver.
     */
    private ExpandMediaListAdapter$Listener mediaListener = new ExpandMediaListAdapter$Listener() {

        @Override
        public void onCommentClick(ExpandMedia item) {
            //此版块不用此监听事件
        }

        @Override
        public void onFollowClick(ExpandMedia item) {
            //关注该用户
            User user = item.getUser();
            if (user != null) {
                FollowData followData = UserFollowLoader.getInstance().getFollowData(user.getId());
                // A follow is sent only when no follow data is known or the user is neither
                // followed nor a friend; otherwise the tap does nothing.
                if (followData == null || (!followData.isfollowing() && !followData.isFriend())) {
                    //未关注
                    AsyncFollow.followFrom(ExpandPhotoDetailAct.this, item.getId(), user.getId());
                }
            }
        }

        @Override
        public void onLikeClick(ExpandMedia item) {
            //赞
            if (item.isLiked()) {
                ExpandPhotoLike.unlike(ExpandPhotoDetailAct.this, item.getId());
            } else {
                ExpandPhotoLike.like(ExpandPhotoDetailAct.this, item.getId());
            }
        }

        @Override
        public void onShareClick(ExpandMedia item) {
            //分享
            showShareDialog(item);
        }

        @Override
        public void onVideoClick(ExpandMedia item) {
            //播放视频
            PlayVideoAct.startPlayer(ExpandPhotoDetailAct.this, item);
        }

        @Override
        public void onLikedUsersClick(int noteId) {
            ExpandPhotoLikedUserAct.start(ExpandPhotoDetailAct.this, noteId);
        }


        @Override
        public void onHeadClick(User user) {
            AppUtils.openUserProfile(ExpandPhotoDetailAct.this, user.getId());
        }

        @Override
        public void onTextClick(CharSequence text) {
            // The tapped tag reads "#tag#"; the tag screen takes it without the marks, as the
            // post lists hand it on.
            ExpandPhotoTagAct.start(ExpandPhotoDetailAct.this, text.toString().replaceAll("#", ""));
        }

        @Override
        public void onUserClick(User user) {
            AppUtils.openUserProfile(ExpandPhotoDetailAct.this, user.getId());
        }

        @Override
        public void onAddressClick(ExpandMedia item) {
            // Tapping the address of a post without a city does nothing.
            if (!TextUtils.isEmpty(item.getCity())) {
                TravelSightDetailAct.startByCity(ExpandPhotoDetailAct.this, item.getCity());
            }
        }
    };

    /**
     * Binds the saved post again, which restarts comment paging at page 0.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ExpandMedia save = savedInstanceState.getParcelable(expandPhotoKey);
        showMedia(save);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown post, null if none has loaded, for onCreate and onRestoreInstanceState
        // to read.
        outState.putParcelable(expandPhotoKey, media);
    }

}
