/*
 * Binds the views of one expanded-photo item to an ExpandPhotoItemHolder and undoes that binding.
 * inject looks up each view in source through the ButterKnife Finder and casts it into the
 * matching holder field. For clickable views it also installs a listener that forwards the click
 * to a holder method, and reset clears the fields again. inject must run before the holder reads
 * any field, and the listeners capture target, so clicks keep reaching that same holder.
 */
package com.garbetix.app.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class ExpandPhotoItemHolder$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is absent from source, and the quoted text names
   * the field or method in that failure; a view of the wrong type fails at the cast instead.
   */
  public static void inject(Finder finder, final com.garbetix.app.adapter.ExpandPhotoItemHolder target, Object source) {
    View view;
    target.tv_address = (TextView) finder.findRequiredView(source, R.id.tv_address, "field 'tv_address'");
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'btn_follow' and method 'onFollowClick'");
    target.btn_follow = (TextView) view;
    // Clicks on btn_follow call target.onFollowClick, which only acts when the holder has a
    // listener set.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onFollowClick();
        }
      });
    target.mPager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mIndicator = (CirclePageIndicator) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'onVideoClick'");
    target.iv_photo = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onVideoClick();
        }
      });
    target.iv_video = (ImageView) finder.findRequiredView(source, R.id.iv_play, "field 'iv_video'");
    // The head image is found under the iv_hear id, matching the @InjectView annotation on iv_head
    // in the holder.
    view = finder.findRequiredView(source, R.id.iv_hear, "field 'iv_head' and method 'onHeadClick'");
    target.iv_head = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onHeadClick();
        }
      });
    target.tv_name = (TextView) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_content = (TextView) finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.grid_liked_user = (GridView) finder.findRequiredView(source, R.id.grid_liked_user, "field 'grid_liked_user'");
    view = finder.findRequiredView(source, R.id.tv_like, "field 'tv_like' and method 'postLike'");
    target.tv_like = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.postLike();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tv_comment' and method 'onComment'");
    target.tv_comment = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onComment();
        }
      });
    // address_lay and share_lay are not stored in any field; they are looked up only to attach
    // click handlers for addressClick and onShare.
    finder.findRequiredView(source, R.id.address_lay, "method 'addressClick'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.addressClick();
        }
      });
    finder.findRequiredView(source, R.id.share_lay, "method 'onShare'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.onShare();
        }
      });
  }
  /**
   * Clears only the thirteen fields; the click listeners attached in inject stay on the views and
   * still point at target.
   */
  public static void reset(com.garbetix.app.adapter.ExpandPhotoItemHolder target) {
    target.tv_address = null;
    target.btn_follow = null;
    target.mPager = null;
    target.mIndicator = null;
    target.iv_photo = null;
    target.iv_video = null;
    target.iv_head = null;
    target.tv_name = null;
    target.tv_content = null;
    target.progressBar = null;
    target.grid_liked_user = null;
    target.tv_like = null;
    target.tv_comment = null;
  }
}
