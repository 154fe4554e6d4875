package com.garbetix.app.adapter;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.User;

/**
 * Row callbacks, each named after the part of the row that was tapped.
 */
public interface ExpandMediaListAdapter$Listener extends LikedUserGridAdapter$Listener
{
  public abstract void onFollowClick(ExpandMedia paramExpandMedia);

  public abstract void onVideoClick(ExpandMedia paramExpandMedia);

  public abstract void onAddressClick(ExpandMedia paramExpandMedia);

  public abstract void onCommentClick(ExpandMedia paramExpandMedia);

  public abstract void onShareClick(ExpandMedia paramExpandMedia);

  public abstract void onLikeClick(ExpandMedia paramExpandMedia);

  /**
   * Receives tapped text as a CharSequence rather than a media item.
   */
  public abstract void onTextClick(CharSequence paramCharSequence);

  public abstract void onUserClick(User paramUser);
}
