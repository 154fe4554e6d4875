/*
 * Holds the views of one expanded media item and fills them for whichever ExpandMedia it is
 * currently bound to. bind stores the media, listener and a weak context, then sets the address,
 * follow state, either a photo pager or a video thumbnail, the tagged text, likes and comment
 * count. Follow state, the photo tree and the liked users arrive later through loader callbacks
 * built once in the constructor. Before touching views, those callbacks compare the result with
 * the currently bound media, because the holder can be rebound before a load finishes.
 * refreshLikes, updateLikedUsers and the update hooks read media, so bind must come first.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.model.TagSpanBean;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.ExpandPhotoTreeLoader;
import com.garbetix.app.task.NoteLikedUserLoader;
import com.garbetix.app.task.NoteLikedUserLoader$UserCallBack;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.widget.GeneralSpan;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.TagSpan;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExpandPhotoItemHolder {
    @InjectView(R.id.iv_photo)
    public ImageView iv_photo;
    @InjectView(R.id.progress)
    public ProgressBar progressBar;

    @InjectView(R.id.iv_hear)
    public ImageView iv_head;

    @InjectView(R.id.tv_name)
    public TextView tv_name;

    @InjectView(R.id.pager)
    public ViewPager mPager;

    @InjectView(R.id.indicator)
    public CirclePageIndicator mIndicator;

    @InjectView(R.id.tv_like)
    public TextView tv_like;

    @InjectView(R.id.tv_content)
    public TextView tv_content;

    @InjectView(R.id.tv_comment)
    public TextView tv_comment;

    @InjectView(R.id.tv_address)
    public TextView tv_address;

    @InjectView(R.id.grid_liked_user)
    public GridView grid_liked_user;

    @InjectView(R.id.iv_play)
    public ImageView iv_video;

    @InjectView(R.id.btn_follow)
    public TextView btn_follow;
    /**
     * The item currently shown; replaced on every bind and compared by the callbacks to drop
     * results meant for a previous item.
     */
    public ExpandMedia media;
    /**
     * Starts empty; shown when the like count is zero or less, and when the liked-user load fails.
     */
    List<User> likedUsers = new ArrayList<User>(0);

    ExpandMediaListAdapter$Listener listener;

    /**
     * Weak so pending loader callbacks do not keep the Context alive; each callback skips its
     * update when the Context has been collected.
     */
    WeakReference<Context> contextRef;
    /**
     * Set by onLikesUpdated or onMediaUpdated so the next bind calls refreshLikes instead of
     * loadLikes, and cleared by that bind.
     */
    private boolean pendingRefresh = false;

    private ExpandPhotoTreeLoader.TreeNodeCallBack treeCallBack;

    private NoteLikedUserLoader$UserCallBack likedUserCallBack;

    private GeneralSpan.GeneralClickListener clickListener;

    private UserFollowLoader.CallBack followCallBack;
    public ExpandPhotoItemHolder(View view) {
        ButterKnife.inject(this, view);
        treeCallBack = new ExpandPhotoTreeLoader.TreeNodeCallBack() {
            @Override
            public void onTreeLoaded(ExpandMedia media, List<NestedViewSwitcher.TreeNode<NestedPhoto>> childs) {
                // Reference comparison: a tree loaded for a media object the holder no longer
                // shows is dropped, even if it carries the same id.
                if (ExpandPhotoItemHolder.this.media == media) {
                    Context context = contextRef.get();
                    if (context != null) {
                        // The false here is passed to every page as its allowSwitch flag.
                        ExpandPhotoPagerAdapter pagerAdapter = new ExpandPhotoPagerAdapter(context, childs, false);
                        setPagerAdapter(pagerAdapter);
                    }
                }
            }
        };
        likedUserCallBack = new NoteLikedUserLoader$UserCallBack() {
            @Override
            public void onFailure(int note_id) {
                // On failure the grid still leaves its loading state and shows the holder's own
                // likedUsers list.
                if (note_id == media.getId()) {
                    Context context = contextRef.get();
                    if (context != null) {
                        updateLikedUsers(context, likedUsers);
                    }
                }
            }
            @Override
            public void onSuccess(int note_id, List<User> users) {
                if (note_id == media.getId()) {
                    Context context = contextRef.get();
                    if (context != null) {
                        updateLikedUsers(context, users);
                    }
                }
            }
        };
        clickListener = new GeneralSpan.GeneralClickListener() {
            @Override
            public void onTextClick(CharSequence text) {
                if (listener != null) {
                    listener.onTextClick(text);
                }
            }
        };
        followCallBack = new UserFollowLoader.CallBack() {
            @Override
            public void onFollowLoaded(int targetUserId, FollowData followData) {
                if (targetUserId == media.getUser().getId()) {
                    // Both a following and a friend relation show the followed state.
                    if (followData.isfollowing() || followData.isFriend()) {
                        btn_follow.setSelected(true);
                        btn_follow.setText(R.string.text_followed);
                    } else {
                        btn_follow.setSelected(false);
                        btn_follow.setText(R.string.text_follow);
                    }
                }
            }
            @Override
            public void onFollowError(int targetUserId) {

            }
        };
    }

    private void loadLikes(Context context) {
        // Shows the count and liked flag. With a count above zero the spinner stays up until the
        // loader answers through likedUserCallBack; otherwise the grid shows likedUsers at once.
        int like_amount = media.getLikes();
        tv_like.setText(String.valueOf(like_amount));
        if (media.isLiked()) {
            tv_like.setSelected(true);
        } else {
            tv_like.setSelected(false);
        }
        if (like_amount > 0) {
            progressBar.setVisibility(View.VISIBLE);
            grid_liked_user.setVisibility(View.INVISIBLE);
            NoteLikedUserLoader.getInstance().loadUsers(context, media.getId(), likedUserCallBack);
        } else {
            updateLikedUsers(context, likedUsers);
        }
    }
    /**
     * Unlike loadLikes, this reuses the loader's cached list and patches it in place: the current
     * user, found by the stored user id, is added when the media is liked and not yet present, or
     * removed when it is not liked. For example, a cached list of 3 with the media now liked
     * becomes 4 and is shown at once. The cache entry is then cleared; with no cached list the
     * users are loaded bypassing the cache.
     */
    public void refreshLikes(Context context) {
        int like_amount = media.getLikes();
        tv_like.setText(String.valueOf(like_amount));
        if (media.isLiked()) {
            tv_like.setSelected(true);
        } else {
            tv_like.setSelected(false);
        }
        if (like_amount > 0) {
            progressBar.setVisibility(View.VISIBLE);
            grid_liked_user.setVisibility(View.INVISIBLE);
            List<User> userList = NoteLikedUserLoader.getInstance().getCachedUsers(media.getId());
            if (userList != null) {
                int userId = UserPreference.getUserId(context);
                User user = DBManager.getInstance(context).findUserById(userId);
                if (media.isLiked()) {
                    // contains and remove rely on User.equals, so whether the current user is
                    // matched depends on that method.
                    if (!userList.contains(user)){
                        userList.add(user);
                    }
                } else {
                    userList.remove(user);
                }
                updateLikedUsers(context, userList);
                //需要刷新下
                NoteLikedUserLoader.getInstance().clearCache(context, media.getId());
            } else {
                NoteLikedUserLoader.getInstance().loadUsersNoCache(context, media.getId(), likedUserCallBack);
            }
        } else {
            updateLikedUsers(context, likedUsers);
        }
    }
    @OnClick(R.id.iv_hear)
    void onHeadClick() {
        if (listener != null) {
            listener.onUserClick(media.getUser());
        }
    }

    @OnClick(R.id.iv_photo)
    void onVideoClick() {
        if (listener != null) {
            listener.onVideoClick(media);
        }
    }

    @OnClick(R.id.btn_follow)
    void onFollowClick() {
        if (listener != null) {
            listener.onFollowClick(media);
        }
    }

    @OnClick(R.id.tv_like)
    void postLike() {
        if (listener != null) {
            listener.onLikeClick(media);
        }
    }

    @OnClick(R.id.tv_comment)
    void onComment() {
        if (listener != null) {
            listener.onCommentClick(media);
        }
    }
    @OnClick(R.id.share_lay)
    void onShare() {
        if (listener != null) {
            listener.onShareClick(media);
        }
    }
    @OnClick(R.id.address_lay)
    void addressClick() {
        if (listener != null) {
            listener.onAddressClick(media);
        }
    }
    /**
     * Refills the views for media on a possibly reused holder, so each branch sets visibility and
     * state explicitly. color tints the tag spans, and followState true skips the follow lookup.
     */
    public void bind(Context context, ExpandMedia media, int color, boolean followState, ExpandMediaListAdapter$Listener listener) {
        contextRef = new WeakReference<>(context);
        this.media = media;
        this.listener = listener;

        if (tv_address != null) {
            // create_time is in seconds and is scaled to milliseconds, e.g. 1500 becomes 1500000;
            // the long literal makes the multiplication use long arithmetic.
            String date = DateUtil.formatTime(context, media.getCreate_time() * 1000l);
            String address = media.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = context.getResources().getString(R.string.text_unknown_address);
            }
            // Shows the formatted date and the address joined by a comma, using the
            // unknown-address string when the address is empty.
            tv_address.setText(date + "," + address);
        }

        if (followState) {
            btn_follow.setSelected(true);
            btn_follow.setText(R.string.text_followed);
        } else {
            btn_follow.setSelected(false);
            btn_follow.setText(R.string.text_follow);
            // The loader is asked only when the item is not already known as followed;
            // followCallBack may then switch the button to followed.
            UserFollowLoader.getInstance().loadFollowData(context, media.getUser().getId(), followCallBack);
        }

        // A NULL video status marks a photo item, whose pager fills when the tree loads. Otherwise
        // the thumbnail and play icon replace the pager, which stays INVISIBLE rather than GONE.
        if (ExpandMedia.Status.NULL.equals(media.getVideo_status())) {
            iv_photo.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            ExpandPhotoTreeLoader.getInstance().loadTree(media, treeCallBack);
        } else {
            mPager.setVisibility(View.INVISIBLE);
            mIndicator.setVisibility(View.INVISIBLE);
            iv_photo.setVisibility(View.VISIBLE);
            iv_video.setVisibility(View.VISIBLE);
            AsyncImage.displayUrlExact(context, media.getVideo_img(), iv_photo);
        }
        AsyncImage.displayUrl(context, media.getUser().getSmall_img(), iv_head);
        tv_name.setText(media.getUser().getUsername());

        String text = media.getText();
        String tags = media.getTags();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(tags)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            // Tags come before the text, each wrapped in # signs. Tags cat and dog with text hi
            // give "#cat##dog#hi" with spans 0 to 5 and 5 to 10, and each span keeps its tag
            // including the # signs.
            if (!TextUtils.isEmpty(tags)) {
                List<String> tagList = AppUtils.splitSemicolon(tags);
                //构建新的文本
                StringBuilder textBuilder = new StringBuilder();
                List<TagSpanBean> spanBeanList = new ArrayList<TagSpanBean>();
                if (tagList != null && !tagList.isEmpty()) {
                    for (String tagText : tagList) {
                        TagSpanBean spanBean = new TagSpanBean();
                        spanBean.start = textBuilder.length();
                        spanBean.tag = "#" + tagText + "#";
                        textBuilder.append(spanBean.tag);
                        spanBean.end = textBuilder.length();
                        spanBeanList.add(spanBean);
                    }
                }
                if (!TextUtils.isEmpty(text)) {
                    textBuilder.append(text);
                }
                SpannableString spannableString = new SpannableString(textBuilder.toString());
                for (TagSpanBean spanBean : spanBeanList) {
                    TagSpan tagSpan = new TagSpan(spanBean.tag, clickListener, color);
                    spannableString.setSpan(tagSpan, spanBean.start, spanBean.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tv_content.setText(spannableString);
                // LinkMovementMethod lets touches on the tags reach their spans, which were given
                // clickListener and so forward to the listener's onTextClick.
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv_content.setText(text);
            }
        }
        // A like or media update recorded before this bind takes the refreshLikes path once; later
        // binds go back to loadLikes.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshLikes(context);
        } else {
            loadLikes(context);
        }

        tv_comment.setText(String.valueOf(media.getReply_amount()));
    }

    /**
     * Ends the loading state and shows users. The first call creates the grid adapter with the
     * current listener. Later calls reuse it and set the current media id, because the holder may
     * have been rebound.
     */
    public void updateLikedUsers(Context context, List<User> users) {
        progressBar.setVisibility(View.INVISIBLE);
        grid_liked_user.setVisibility(View.VISIBLE);
        LikedUserGridAdapter likedUserGridAdapter = (LikedUserGridAdapter) grid_liked_user.getAdapter();
        if (likedUserGridAdapter == null) {
            likedUserGridAdapter = new LikedUserGridAdapter(context, users, listener, media.getId());
            grid_liked_user.setAdapter(likedUserGridAdapter);
        } else {
            likedUserGridAdapter.setUsers(users);
            likedUserGridAdapter.setNoteId(media.getId());
            likedUserGridAdapter.notifyDataSetChanged();
        }
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        this.mPager.setAdapter(pagerAdapter);
        // The indicator is attached again after each adapter change so it tracks the new pages.
        mIndicator.setViewPager(mPager);
    }

    /**
     * Refreshes at once and also marks pendingRefresh, so the next bind of this holder refreshes
     * too.
     */
    public void onLikesUpdated(Context context, int id) {
        if (media.getId() == id) {
            pendingRefresh = true;
            refreshLikes(context);
        }
    }

    public void onMediaUpdated(Context context, int id) {
        if (media.getId() == id) {
            pendingRefresh = true;
            refreshLikes(context);
        }
    }

    /**
     * Only moves the button to the followed state, and only when both the note id and its author
     * match.
     */
    public void onFollowChanged(Context context, int note_id, int target_user_id) {
        if (media.getId() == note_id && media.getUser().getId() == target_user_id) {
            btn_follow.setSelected(true);
            btn_follow.setText(R.string.text_followed);
        }
    }
}
