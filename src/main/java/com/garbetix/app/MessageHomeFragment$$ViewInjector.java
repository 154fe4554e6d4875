/*
 * Binds MessageHomeFragment's views from an inflated layout. inject looks up each required view,
 * assigns the fragment's fields and attaches the button click, while reset sets those fields back
 * to null. inject must run before any code that touches those fields.
 */
package com.garbetix.app;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.widget.CustomViewPager;
import com.garbetix.app.widget.HorizontalTextTab;

public class MessageHomeFragment$$ViewInjector
{

    public static void inject(Finder finder, final MessageHomeFragment target, Object source)
    {
        target.lay_login_first = finder.findRequiredView(source, R.id.lay_login_first, "field 'lay_login_first'");
        target.mTab = (HorizontalTextTab)finder.findRequiredView(source, R.id.indicator, "field 'mTab'");
        target.mPagerV = (CustomViewPager)finder.findRequiredView(source, R.id.view_pager, "field 'mPagerV'");
        finder.findRequiredView(source, R.id.btn_add_friend, "method 'addFriend'").setOnClickListener(new MessageHomeFragment$$ViewInjector$1(target));
    }

    public static void reset(MessageHomeFragment target)
    {
        target.lay_login_first = null;
        target.mTab = null;
        target.mPagerV = null;
    }
}
