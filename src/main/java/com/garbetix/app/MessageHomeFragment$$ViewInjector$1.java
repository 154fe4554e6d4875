/*
 * Click listener that the injector attaches to the add-friend button; it calls the fragment's
 * package-private addFriend, which opens InviteUserAct.
 */
package com.garbetix.app;

import android.view.View;

final class MessageHomeFragment$$ViewInjector$1
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        fragment.addFriend();
    }

    final MessageHomeFragment fragment;

    MessageHomeFragment$$ViewInjector$1(MessageHomeFragment messagehomefragment)
    {
        fragment = messagehomefragment;
    }
}
