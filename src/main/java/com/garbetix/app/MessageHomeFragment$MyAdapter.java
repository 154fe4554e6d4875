/*
 * Pager adapter for MessageHomeFragment: position 0 is the system-message list, 1 the chat list,
 * and any other position an empty page. The page count and titles both come from the fragment's
 * tabTitles. That array must therefore be loaded before the adapter is queried, and its length
 * sets how many pages exist.
 */
package com.garbetix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garbetix.app.adapter.TabFragPageStateAdapter;
import com.garbetix.app.frag.EmptyFragment;
import com.garbetix.app.frag.MessageFragment;
import com.garbetix.app.frag.SysMsgFragment;
import com.garbetix.app.inter.TabSource;

import java.util.Arrays;
import java.util.List;

class MessageHomeFragment$MyAdapter extends TabFragPageStateAdapter
    implements TabSource
{

    @Override
    public Fragment createFragment(int position)
    {
        if (position == 0)
            return new SysMsgFragment();
        if (position == 1)
            return new MessageFragment();
        else
            return new EmptyFragment();
    }

    @Override
    public int getCount()
    {
        return fragment.tabTitles.length;
    }

    @Override
    public List<CharSequence> getTabTitles()
    {
        return Arrays.asList(fragment.tabTitles);
    }

    final MessageHomeFragment fragment;

    public MessageHomeFragment$MyAdapter(MessageHomeFragment fragment, FragmentManager fm)
    {
        super(fm);
        this.fragment = fragment;
    }
}
