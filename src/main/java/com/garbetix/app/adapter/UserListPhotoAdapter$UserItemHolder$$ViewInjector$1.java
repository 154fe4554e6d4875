/*
 * Click listener set on a row's avatar view; each click goes to the holder's onHeadClick, which
 * tells the adapter's listener.
 */
package com.garbetix.app.adapter;

import android.view.View;

final class UserListPhotoAdapter$UserItemHolder$$ViewInjector$1 implements View.OnClickListener {
    final UserListPhotoAdapter$UserItemHolder target;

    UserListPhotoAdapter$UserItemHolder$$ViewInjector$1(UserListPhotoAdapter$UserItemHolder target) {
      this.target = target;
    }

    @Override
    public void onClick(View view) {
      this.target.onHeadClick();
    }
  }
