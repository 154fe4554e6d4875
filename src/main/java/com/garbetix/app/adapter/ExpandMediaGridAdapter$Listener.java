/*
 * Callbacks a grid cell fires when its like button, media image or user avatar is tapped.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.User;

public interface ExpandMediaGridAdapter$Listener
{
  public abstract void onLikeClick(ExpandMedia media);

  public abstract void onMediaClick(ExpandMedia media);

  public abstract void onUserClick(User user);
}
