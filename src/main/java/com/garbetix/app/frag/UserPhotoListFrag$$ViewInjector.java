/*
 * Binds the fragment's list and guide image from a source by resource id through the finder, which
 * is asked for required views. reset drops both references again.
 */
package com.garbetix.app.frag;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

public class UserPhotoListFrag$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.garbetix.app.frag.UserPhotoListFrag target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624089, "field 'mPullListV'");
    target.mPullListV = (ListView) view;
    view = finder.findRequiredView(source, 2131624337, "field 'iv_person_guide'");
    target.iv_person_guide = (ImageView) view;
  }

  /**
   * Nulls both bound fields so the fragment holds no views from a discarded layout; inject must
   * run again before they are used.
   */
  public static void reset(com.garbetix.app.frag.UserPhotoListFrag target) {
    target.mPullListV = null;
    target.iv_person_guide = null;
  }
}
