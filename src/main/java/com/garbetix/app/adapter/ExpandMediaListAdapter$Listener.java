/*
 * Callbacks for a list row showing one ExpandMedia: six receive the media itself, onTextClick gets
 * the tapped text and onUserClick the user.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.User;

/**
 * Row callbacks, each named after the part of the row that was tapped.
 */
public interface ExpandMediaListAdapter$Listener extends LikedUserGridAdapter$Listener
{
  public abstract void onFollowClick(ExpandMedia media);

  public abstract void onVideoClick(ExpandMedia media);

  public abstract void onAddressClick(ExpandMedia media);

  public abstract void onCommentClick(ExpandMedia media);

  public abstract void onShareClick(ExpandMedia media);

  public abstract void onLikeClick(ExpandMedia media);

  public abstract void onTextClick(CharSequence text);

  public abstract void onUserClick(User user);
}
