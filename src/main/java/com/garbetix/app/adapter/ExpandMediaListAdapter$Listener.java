package com.garbetix.app.adapter;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.User;

/**
 * Row callbacks. onUserClick and onLikeClick are declared here as well as in the inherited
 * LikedUserGridAdapter listener.
 */
public interface ExpandMediaListAdapter$Listener extends LikedUserGridAdapter$Listener
{
  public abstract void onCommentClick(ExpandMedia paramExpandMedia);

  public abstract void onLikeClick(ExpandMedia paramExpandMedia);

  public abstract void onMediaClick(ExpandMedia paramExpandMedia);

  public abstract void onRepostClick(ExpandMedia paramExpandMedia);

  public abstract void onSaveClick(ExpandMedia paramExpandMedia);

  public abstract void onShareClick(ExpandMedia paramExpandMedia);

  /**
   * Receives tapped text as a CharSequence rather than a media item.
   */
  public abstract void onTextClick(CharSequence paramCharSequence);

  public abstract void onUserClick(User paramUser);
}
