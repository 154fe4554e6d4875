/*
 * Binds AddTagAct's views from a source through ButterKnife's Finder: inject assigns the three
 * view fields and routes clicks on the money_sent view to done(), and reset clears those fields.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class AddTagAct$$ViewInjector {
  public static void inject(Finder finder, final AddTagAct target, Object source) {
    target.et_input = (EditText) finder.findRequiredView(source, R.id.et_input, "field 'et_input'");
    target.tv_no_data = (TextView) finder.findRequiredView(source, R.id.tv_no_data, "field 'tv_no_data'");
    target.mGridV = (GridView) finder.findRequiredView(source, R.id.mGridV, "field 'mGridV'");
    // This view is not stored in a field, so reset leaves its click listener attached.
    finder.findRequiredView(source, R.id.money_sent, "method 'done'").setOnClickListener(
        new View.OnClickListener() {
      @Override public void onClick(
          android.view.View view) {
        target.done();
      }
    });
  }

  public static void reset(AddTagAct target) {
    target.et_input = null;
    target.tv_no_data = null;
    target.mGridV = null;
  }
}
