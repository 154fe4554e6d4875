/*
 * Binds PartyDetailAct's button and web view and wires three click listeners through ButterKnife's
 * Finder. The view found for each id is either cast into a field or given a listener that calls
 * done, viewContent or joinParty on the target. findRequiredView fails when a view is missing and
 * uses the description string in its message. reset clears only the two fields; the listeners stay
 * on the views.
 */
package com.garbetix.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;

public class PartyDetailAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.garbetix.app.PartyDetailAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131623952, "field 'btn_done' and method 'done'");
    target.btn_done = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.done();
        }
      });
    target.webView = (WebView) finder.findRequiredView(source, 2131624158, "field 'webView'");
    view = finder.findRequiredView(source, 2131624379, "method 'viewContent'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.viewContent();
        }
      });
    view = finder.findRequiredView(source, 2131624380, "method 'joinParty'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.joinParty();
        }
      });
  }

  public static void reset(com.garbetix.app.PartyDetailAct target) {
    target.btn_done = null;
    target.webView = null;
  }
}
