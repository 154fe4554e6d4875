/*
 * Holds the views of one grid cell and fills them from an ExpandMedia. The constructor injects the
 * views once per inflated cell, while bind runs again each time the cell is reused. bind stores
 * the item and listener so the three click handlers can report which media or user was tapped.
 * showLiked and showUnliked only flip the like button's selected state.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.ExpandMedia.Status;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

public class ExpandMediaGridAdapter$GridItemHolder {
   @InjectView(2131624021) public ImageView iv_photo;
   @InjectView(2131624322) public ImageView iv_video;
   @InjectView(2131624019) public ImageView iv_head;
   @InjectView(2131624135) public TextView tv_name;
   @InjectView(2131623961) public Button btn_like;
    ExpandMedia media;
    ExpandMediaGridAdapter$Listener listener;

    public ExpandMediaGridAdapter$GridItemHolder(View view) {
        ButterKnife.inject(this, view);
    }

    void bind(Context context, ExpandMedia item, ExpandMediaGridAdapter$Listener listener) {
        media = item;
        this.listener = listener;
        // A NULL video status marks a photo post: the video marker is hidden and the first photo
        // is loaded. Any other status shows the marker and loads the video thumbnail into the same
        // photo view.
        if (ExpandMedia.Status.NULL.equals(item.getVideo_status())) {
           // 8 is View.GONE, so the hidden marker also takes no layout space.
           iv_video.setVisibility(8);
            List<NestedPhoto> photos = item.getPhotos();
            // Only the first photo is shown; a null or empty list skips the image load.
            if (photos != null && !photos.isEmpty()) {
                NestedPhoto photo = photos.get(0);
                AsyncImage.displayUrl(context, photo.getImg(), iv_photo);
            }
        } else {
           iv_video.setVisibility(View.VISIBLE);
            AsyncImage.displayUrl(context, item.getVideo_img(), iv_photo);
        }
        AsyncImage.displayUrlRoundedCircle(context, item.getUser().getSmall_img(), iv_head);
        tv_name.setText(item.getUser().getUsername());
       // Selected state stands for liked, so a rebind always resets the button from the model's
       // flag.
       btn_like.setSelected(item.isLiked());
    }

    /**
     * Context and index are not used; only the button state changes.
     */
    void showLiked(Context context, int index) {
       btn_like.setSelected(true);
    }

    void showUnliked(Context context, int index) {
       btn_like.setSelected(false);
    }

    @OnClick({2131624021})
    void onPhotoClick() {
        // Clicks that arrive before bind has set a listener do nothing.
        if (listener != null) {
            listener.onMediaClick(media);
        }
    }

    @OnClick({2131624019})
    void onHeadClick() {
        if (listener != null) {
            listener.onUserClick(media.getUser());
        }
    }

    @OnClick({2131623961})
    void onLikeClick() {
        if (listener != null) {
            listener.onLikeClick(media);
        }
    }
}
