/*
 * Connects TravelDateFragment to its layout. inject finds each id, stores four views in fields and
 * attaches click listeners for switching city, publishing and searching. reset clears those four
 * fields again.
 */
package com.garbetix.app.frag;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garbetix.app.R;
import com.garbetix.app.widget.TextTabLayout;

public class TravelDateFragment$$ViewInjector {
  /**
   * Reached through ButterKnife.reset in onDestroyView, so the fragment stops holding views of a
   * destroyed layout.
   */
  public static void reset(TravelDateFragment target) {
    target.tv_city = null;
    target.btnSwitchCity = null;
    target.mTab = null;
    target.mPagerV = null;
  }

  public static void inject(ButterKnife.Finder finder, TravelDateFragment target, Object source) {
    View view;
    // findRequiredView fails when an id is absent; the string names the field or method for that
    // error.
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tv_city'");
    target.tv_city = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_switch_city, "field 'btnSwitchCity' and method 'onSwitchCity'");
    target.btnSwitchCity = (Button) view;
    view.setOnClickListener(new TravelDateFragment$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.tab, "field 'mTab'");
    target.mTab = (TextTabLayout) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPagerV'");
    target.mPagerV = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.btn_publish, "method 'onPublishDate'");
    view.setOnClickListener(new TravelDateFragment$$ViewInjector$2(target));
    view = finder.findRequiredView(source, R.id.btn_search, "method 'onSearch'");
    view.setOnClickListener(new TravelDateFragment$$ViewInjector$3(target));
  }
}
