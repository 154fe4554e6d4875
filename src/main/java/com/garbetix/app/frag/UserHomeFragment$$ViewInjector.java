/*
 * Wires UserHomeFragment to its inflated layout: inject looks up each view by id on source, stores
 * the ones the fragment keeps as fields, and hooks click listeners that call back into the
 * fragment. reset clears those fields again. inject must run after the layout exists and before
 * the fragment touches any of the fields; reset is its counterpart once the views go away. Views
 * needed only for clicks, such as the login button and the four counter rows, get a listener but
 * are not stored.
 */
package com.garbetix.app.frag;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;

/**
 * Binds the views and clicks that UserHomeFragment declares with @InjectView and @OnClick (the
 * build runs no annotation processor, so this class stands where the generated one would).
 */
public class UserHomeFragment$$ViewInjector {
  /**
   * Every lookup is required: a missing id stops inject with an error whose text is the third
   * argument, naming the field or method that needed the view. source is the object the finder
   * searches, and target receives the results.
   */
  public static void inject(Finder finder, final UserHomeFragment target, Object source) {
    // There is no cast here or on iv_bg, so those fields hold a plain View reference.
    target.lay_login_first = finder.findRequiredView(source, R.id.lay_login_first, "field 'lay_login_first'");
    target.btn_back = (android.widget.Button) finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onBack'");
    target.btn_more = (android.widget.Button) finder.findRequiredView(source, R.id.btn_more, "field 'btn_more' and method 'showMenu'");
    target.btn_setting = (android.widget.Button) finder.findRequiredView(source, R.id.btn_setting, "field 'btn_setting' and method 'onSetting'");
    target.iv_head = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_head, "field 'iv_head' and method 'onHeadClick'");
    target.iv_bg = finder.findRequiredView(source, R.id.iv_bg, "field 'iv_bg'");
    target.tv_level = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_level, "field 'tv_level'");
    target.tv_title = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_city = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_city, "field 'tv_city'");
    target.tv_follow = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_follow, "field 'tv_follow'");
    target.tv_fans = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_fans, "field 'tv_fans'");
    target.tv_like = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_like, "field 'tv_like'");
    target.tv_date = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_date, "field 'tv_date'");
    target.mCarousel = (com.garbetix.app.widget.carousel.HorizonCarousel) finder.findRequiredView(source, R.id.mCarousel, "field 'mCarousel'");
    target.mPagerV = (com.garbetix.app.widget.CustomViewPager) finder.findRequiredView(source, R.id.mPagerV, "field 'mPagerV'");
    // Listeners come after all the field stores because they read the fields just set. Each
    // listener captures the final target and calls its method only when clicked.
    target.btn_back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onBack(); }
    });
    target.btn_more.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.showMenu(); }
    });
    target.btn_setting.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onSetting(); }
    });
    target.iv_head.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onHeadClick(); }
    });
    // These views are used only to attach a listener and are not kept on the fragment, so reset
    // has nothing to clear for them.
    finder.findRequiredView(source, R.id.btn_login, "method 'login'").setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.login(); }
    });
    finder.findRequiredView(source, R.id.lay_follow, "method 'onFollowClick'").setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onFollowClick(); }
    });
    finder.findRequiredView(source, R.id.lay_fans, "method 'onFansClick'").setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onFansClick(); }
    });
    finder.findRequiredView(source, R.id.lay_like, "method 'onLikeClick'").setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onLikeClick(); }
    });
    finder.findRequiredView(source, R.id.lay_date, "method 'onDateClick'").setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) { target.onDateClick(); }
    });
  }

  /**
   * Drops the fragment's references to the views by nulling each field that inject set. The
   * listeners stay attached to the views themselves.
   */
  public static void reset(UserHomeFragment target) {
    target.lay_login_first = null;
    target.btn_back = null;
    target.btn_more = null;
    target.btn_setting = null;
    target.iv_head = null;
    target.iv_bg = null;
    target.tv_level = null;
    target.tv_title = null;
    target.tv_city = null;
    target.tv_follow = null;
    target.tv_fans = null;
    target.tv_like = null;
    target.tv_date = null;
    target.mCarousel = null;
    target.mPagerV = null;
  }
}
