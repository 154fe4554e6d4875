/*
 * Binds a bottom-strip item's photo view and count label to its holder by id, and reset clears
 * both fields; a missing id makes inject fail.
 */
package com.garbetix.app;

import butterknife.ButterKnife.Finder;

public class EditExpandPhotoAct$BottomItemHolder$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.EditExpandPhotoAct$BottomItemHolder target, Object source) {
    target.iv_photo = ( (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_photo, "field 'iv_photo'") );
    target.tv_count = ( (android.widget.TextView) finder.findRequiredView(source, R.id.tv_count, "field 'tv_count'") );
  }

  public static void reset(com.garbetix.app.EditExpandPhotoAct$BottomItemHolder target) {
    target.iv_photo = null;
    target.tv_count = null;
  }
}
