/*
 * Sets the head image and name text of a user grid cell's holder from a source view by id, and
 * resets both to null; ButterKnife.inject in the holder's constructor leads here.
 */
package com.garbetix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.ButterKnife.Finder;

public class UserGridAdapter$ItemHolder$$ViewInjector {
  public static void inject(Finder finder, final UserGridAdapter$ItemHolder target, Object source) {
    target.iv_head = (ImageView) finder.findRequiredView(source, R.id.iv_head, "field 'iv_head'");
    target.tv_name = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
  }

  public static void reset(UserGridAdapter$ItemHolder target) {
    target.iv_head = null;
    target.tv_name = null;
  }
}
