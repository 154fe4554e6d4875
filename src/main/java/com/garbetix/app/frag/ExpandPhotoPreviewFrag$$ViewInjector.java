/*
 * Binds ExpandPhotoPreviewFrag's pager and page indicator by id and wires the exit button's click
 * to onExit. reset clears only the two view fields and leaves the listener on the button.
 */
package com.garbetix.app.frag;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;

public class ExpandPhotoPreviewFrag$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.frag.ExpandPhotoPreviewFrag target, Object source) {
    target.mPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.mPager, "field 'mPager'");
    target.mIndicator = (com.viewpagerindicator.CirclePageIndicator) finder.findRequiredView(source, R.id.mIndicator, "field 'mIndicator'");
    // The button is looked up only to attach the listener; no field keeps it.
    finder.findRequiredView(source, R.id.btnExit, "method 'onExit'").setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view
        ) {
          target.onExit();
        }
      });
  }

  public static void reset(com.garbetix.app.frag.ExpandPhotoPreviewFrag target) {
    target.mPager = null;
    target.mIndicator = null;
  }
}
