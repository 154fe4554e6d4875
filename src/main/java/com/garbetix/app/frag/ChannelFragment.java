/*
 * Builds a tabbed pager of ExpandMediaListFragment pages from a server list of hot tags: the first
 * page has no filter and each further page filters by one tag. onCreateView wires up the adapter,
 * pager and indicator and restores any tags saved by onSaveInstanceState. onActivityCreated then
 * requests tags only when none are held. A successful response replaces the shared hotTags list
 * and refreshes the tabs, and the adapter takes its page count and titles from that same list.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.adapter.TabFragPageStateAdapter;
import com.garbetix.app.model.TagData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.CustomViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends Fragment {

    private final String logTag = ChannelFragment.class.getCanonicalName();

    private final String hotTagKey = "hotTagList";

    @InjectView(R.id.tabIndicator)
    TabPageIndicator tabPageIndicator;
    @InjectView(R.id.viewPager)
    CustomViewPager viewPager;

    private PagerIndicatorAdapter pagerAdapter = null;

    /**
     * Source of the tab count and titles: any page i above 0 maps to hotTags.get(i - 1). The list
     * belongs to the fragment instance, so it outlives a destroyed view.
     */
    ArrayList<String> hotTags = new ArrayList<String>();

    /**
     * The adapter is notified first, so the indicator reads the new count and titles when it
     * rebuilds its tabs.
     */
    final void refreshTabs() {
        pagerAdapter.notifyDataSetChanged();
        tabPageIndicator.notifyDataSetChanged();
    }

    void loadHotTags() {
        Uri uri = Uri.parse(APPConstant.URL_TAG_LIST);
        Uri.Builder builder = uri.buildUpon();
        // Requests page 0 with pageSize 5 for type note; if five tags come back, the tabs number
        // six, counting the unfiltered first page.
        builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
        builder.appendQueryParameter("pageIndex", String.valueOf(0));
        builder.appendQueryParameter("pageSize", String.valueOf(5));
        builder.appendQueryParameter("activity", String.valueOf(false));
        builder.appendQueryParameter("type", "note");
        builder.appendQueryParameter("onlyTag", String.valueOf(true));
        BasicDataRequest<TagData> request = new BasicDataRequest<TagData>(builder.toString(), TagData.class,
                new CodeListener() {
                    @Override
                    public void onCodeResponse(int code, String msg, Object data) {
                        onTagsReceived(code, msg, (TagData) data);
                    }

                    public void onTagsReceived(int code, String msg, TagData data) {
                        // The tags replace the list only when AppUtils.handleResponseStatus
                        // accepts the code and message.
                        if (AppUtils.handleResponseStatus(getActivity(), code, msg)) {
                            List<String> tag = data.getTag();
                            hotTags.clear();
                            hotTags.addAll(tag);
                            // ButterKnife.reset nulls the injected views in onDestroyView, so a
                            // response that arrives after the view is gone still stores the tags
                            // but skips the refresh.
                            if (tabPageIndicator != null) {
                                refreshTabs();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                AppUtils.showGenericError(getActivity());
            }
        }
        );

        ((BaseActivity) getActivity()).addRequest(request, logTag + "loadHotTag");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so tags restored from saved state, or kept from an earlier
        // view, stop the network request.
        if (hotTags.isEmpty()) {
            loadHotTags();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_channel, container, false);
        ButterKnife.inject(this, view);

        pagerAdapter = new PagerIndicatorAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabPageIndicator.setViewPager(viewPager);

        // Restores the tags saved under hotTagKey and rebuilds the tabs at once, before any new
        // request is made.
        if (savedInstanceState != null) {
            ArrayList<String> tmp = savedInstanceState.getStringArrayList(hotTagKey);
            hotTags.clear();
            hotTags.addAll(tmp);
            refreshTabs();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tags so a recreated fragment can show its tabs without waiting for the
        // server.
        outState.putStringArrayList(hotTagKey, hotTags);
    }

    class PagerIndicatorAdapter extends TabFragPageStateAdapter {

        public PagerIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment createFragment(int i) {
            ExpandMediaListFragment expandMediaListFragment;

            // the first page is unfiltered, the others filter by one hot tag
            if (i == 0) {
                expandMediaListFragment = new ExpandMediaListFragment();
            } else {
                expandMediaListFragment = new ExpandMediaListFragment();
                String tagName = hotTags.get(i - 1);
                expandMediaListFragment.filterByTag(tagName);
            }
            return expandMediaListFragment;
        }

        @Override
        public int getCount() {
            // With no tags there are no pages at all, not a lone unfiltered page. With 3 tags the
            // count is 4, and page 2 shows hotTags.get(1).
            return hotTags.isEmpty() ? 0 : hotTags.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Page 0 has the fixed channel_hot_tag title, and each later page is titled by its
            // tag.
            if (i == 0) {
                return getActivity().getString(R.string.channel_hot_tag);
            } else {
                return hotTags.get(i - 1);
            }
        }
    }

}
