/*
 * Adds makeDefaultView to ViewSwitcher.ViewFactory; CustomViewSwitcher uses it for placeholder
 * children.
 */
package com.garbetix.app.widget;

import android.view.View;
import android.widget.ViewSwitcher;

public interface CustomViewSwitcher$CustomViewFactory extends ViewSwitcher.ViewFactory {
    public View makeDefaultView();
}
