/*
 * Looks up the container, photo and text views of a filter item and stores them in a
 * FilterItemHolder, and reset nulls the same three fields. Each lookup fails, naming its field,
 * when the id is absent from source.
 */
package com.garbetix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;

public class FilterItemHolder$$ViewInjector {
  public static void inject(Finder finder, com.garbetix.app.adapter.FilterItemHolder target, Object source) {
    target.lay_container = finder.findRequiredView(source, R.id.lay_container, "field 'lay_container'");
    target.iv_photo = (ImageView) finder.findRequiredView(source, R.id.iv_photo, "field 'iv_photo'");
    target.tv_content = (TextView) finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
  }
  public static void reset(com.garbetix.app.adapter.FilterItemHolder target) {
    target.lay_container = null;
    target.iv_photo = null;
    target.tv_content = null;
  }
}
