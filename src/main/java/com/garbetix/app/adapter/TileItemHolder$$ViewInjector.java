/*
 * Sets the photo and caption fields of a TileItemHolder from a source view by resource id, and
 * clears them again; ButterKnife.inject in the holder's constructor leads here.
 */
package com.garbetix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.ButterKnife.Finder;

public class TileItemHolder$$ViewInjector {
  public static void inject(Finder finder, final TileItemHolder target, Object source) {
    target.iv_photo = (ImageView) finder.findRequiredView(source, R.id.iv_photo, "field 'iv_photo'");
    target.tv_content = (TextView) finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
  }

  /**
   * Drops both view references so the holder no longer points at the row.
   */
  public static void reset(TileItemHolder target) {
    target.iv_photo = null;
    target.tv_content = null;
  }
}
