/*
 * Click listener set on a row's follow button; each click goes to the holder's onFollowClick,
 * which passes the row's user on.
 */
package com.garbetix.app.adapter;

import android.view.View;

final class UserListPhotoAdapter$UserItemHolder$$ViewInjector$2 implements View.OnClickListener {
    final UserListPhotoAdapter$UserItemHolder target;

    UserListPhotoAdapter$UserItemHolder$$ViewInjector$2(UserListPhotoAdapter$UserItemHolder target) {
      this.target = target;
    }

    @Override
    public void onClick(View view) {
      this.target.onFollowClick();
    }
  }
