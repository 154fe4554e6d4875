/*
 * Copies the list view, comment bar and comment page bar from the layout into the fields of
 * ExpandPhotoDetailAct, failing through findRequiredView if any id is missing, and sets them back
 * to null on reset.
 */
package com.garbetix.app;

import butterknife.ButterKnife;

import com.garbetix.app.widget.CommentBar;
import com.garbetix.app.widget.CommentPageBar;

public class ExpandPhotoDetailAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.garbetix.app.ExpandPhotoDetailAct target, Object source) {
    target.mListV = (android.widget.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListV'");
    target.commentBar = (CommentBar) finder.findRequiredView(source, R.id.comment_bar, "field 'commentBar'");
    target.commentPage = (CommentPageBar) finder.findRequiredView(source, R.id.comment_page, "field 'commentPage'");
  }

  /**
   * Nulls the same three fields that inject filled, so the activity stops holding those views.
   */
  public static void reset(com.garbetix.app.ExpandPhotoDetailAct target) {
    target.mListV = null;
    target.commentBar = null;
    target.commentPage = null;
  }
}
