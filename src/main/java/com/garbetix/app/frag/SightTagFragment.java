/*
 * Shows a paged list of photo tags for one city in a ListView, fetched ten at a time from the
 * sight-tag endpoint. Two flags gate loading. headerPending stops any request until addHeader has
 * inserted the spacer header, and adapterPending lets tryLoadData attach the adapter and start the
 * first load at most once per new view or header. Each successful response appends to tags and
 * advances pageIndex, and the footer's load-more button fetches the next page while no request is
 * in flight. Tapping a photo or a tag opens the matching detail screen.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ExpandPhotoDetailAct;
import com.garbetix.app.ExpandPhotoTagAct;
import com.garbetix.app.R;
import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.adapter.TagListPhotoAdapter;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.model.TagData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

import java.util.ArrayList;
import java.util.List;

public class SightTagFragment extends BaseFragment {
    /**
     * Key under which the tag request is queued on the host activity; loadTags adds a suffix to
     * it.
     */
    private final String requestTag = SightUserListFragment.class.getName();

    ProgressBar progressBar = null;
    TextView emptyView = null;
    private ListView listView = null;
    TagListPhotoAdapter adapter = null;

    /**
     * Tags from every page loaded so far; the adapter is built over this list and redrawn with
     * notifyDataSetChanged after each change.
     */
    List<String> tags = new ArrayList<String>();
    /**
     * Marks the first page: a response for this page replaces tags instead of appending, and an
     * empty first page gets a different toast than an empty later page.
     */
    private final int startIndex = 0;
    /**
     * Next page to request; it advances only when a page returns at least one tag, so after an
     * empty page the same page is requested again on the next footer tap.
     */
    int pageIndex = 0;
    // Nothing is requested until the header has been added.
    private boolean headerPending = true;

    private TextView headerView = null;
    private View footerView = null;
    /**
     * True while a tag request is in flight; the footer click checks it so a second page request
     * is not sent before the first returns.
     */
    boolean loading = false;

    private String city;
    TextView footerText;
    /**
     * Set in onViewCreated and addHeader and cleared by tryLoadData, so the adapter is attached
     * and the first load started once for each of those events.
     */
    private boolean adapterPending = false;

    /**
     * Routes adapter clicks: a photo opens its detail screen by id, and a tag opens the tag screen
     * by name.
     */
    private TagListPhotoAdapter.ItemListener itemListener = new TagListPhotoAdapter.ItemListener() {
        @Override
        public void onPhotoClick(NotePhoto notePhoto) {
            ExpandPhotoDetailAct.startById(getActivity(), notePhoto.getId());
        }

        @Override
        public void onTagClick(String tagName) {
            ExpandPhotoTagAct.start(getActivity(), tagName);
        }
    };

    /**
     * Inserts a non-selectable spacer TextView as the list header, then allows loading; if the
     * fragment is resumed and visible the first load starts at once, otherwise it waits for
     * loadData. The adapter is attached only afterwards in tryLoadData, which keeps the
     * header-before-adapter order that older ListView versions require.
     */
    public void addHeader(int topMargin, int height) {
        headerPending = false;
        adapterPending = true;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(topMargin, height);
        // An existing header view is reused, so a repeat call only updates its layout params
        // before adding it again.
        if (headerView == null) {
            headerView = new TextView(getActivity());
        }
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView, null, false);

        if (isResumedAndVisible()) {
            tryLoadData();
        }
    }

    /**
     * Stores the city for the request query and passes it to the adapter if one exists;
     * onViewCreated hands it to an adapter created later.
     */
    public void setCity(String city) {
        this.city = city;
        if (adapter != null) {
            adapter.setCity(city);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_sight_tag;
    }

    @Override
    public void loadData() {
        tryLoadData();
    }

    /**
     * Does nothing unless adapterPending is set. It attaches the adapter if the list holds a
     * different one, then requests the first page when no tags are held, or only restores the
     * footer when tags remain from an earlier view.
     */
    void tryLoadData() {
        if (adapterPending) {
            adapterPending = false;
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
            if (tags.isEmpty()) {
                loadTags();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                footerText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the tag query for pageIndex with page size 10 and queues it on the host activity;
     * before addHeader has run it only hides the spinner and sends nothing.
     */
    void loadTags () {
        if (headerPending) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            Uri.Builder builder = Uri.parse(APPConstant.SIGHT_TAG_URL).buildUpon();
            builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
            builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
            builder.appendQueryParameter("pageSize", String.valueOf(10));
            builder.appendQueryParameter("activity", String.valueOf(false));
            builder.appendQueryParameter("type", "note");
            builder.appendQueryParameter("city", city);
            builder.appendQueryParameter("onlyTag", String.valueOf(true));

            BasicDataRequest<TagData> request = new BasicDataRequest<TagData>(builder.toString(), TagData.class,
                    new CodeListener<TagData>() {
                        @Override
                        public void onCodeResponse(int errCode, String errMsg, TagData data) {
                            // Both callbacks clear loading and swap the spinner back for the
                            // footer text first, so the footer works again even when the status
                            // check fails.
                            loading = false;
                            progressBar.setVisibility(View.INVISIBLE);
                            footerText.setVisibility(View.VISIBLE);
                            if (AppUtils.handleResponseStatus(getActivity(), errCode, errMsg)) {
                                // Example: the first request at pageIndex 0 returns 10 tags, so
                                // the list is cleared, filled with 10 and pageIndex becomes 1; a
                                // footer tap then asks for page 1, and if that comes back empty a
                                // hint toast shows and pageIndex stays 1.
                                if (pageIndex == startIndex) {
                                    tags.clear();
                                }
                                // This local list shadows the field, which is why the field is
                                // reached through SightTagFragment.this.
                                List<String> tags = data.getTag();
                                if (tags != null && tags.size() > 0) {
                                    pageIndex++;
                                    SightTagFragment.this.tags.addAll(tags);
                                } else {
                                    if (pageIndex == startIndex) {
                                        AppUtils.showInfoToast(getActivity());
                                    } else {
                                        AppUtils.showHintToast(getActivity());
                                    }
                                }

                                // The empty view follows the whole list rather than the latest
                                // page, so an empty later page keeps earlier tags on screen.
                                if (SightTagFragment.this.tags.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.INVISIBLE);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loading = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    footerText.setVisibility(View.VISIBLE);
                    AppUtils.showGenericError(getActivity());
                }
            });
            ((BaseActivity) getActivity()).addRequest(request, requestTag + "loadSightTag");
            // Loading state is switched on right after the request is queued; the callbacks above
            // switch it off.
            progressBar.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.INVISIBLE);
            loading = true;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only when hosted in TravelSightDetailAct are this list's scroll events passed to a
        // CarouselScrollManager built on that activity's tabContainer.
        if (getActivity() instanceof TravelSightDetailAct) {
            TravelSightDetailAct act = ((TravelSightDetailAct) getActivity());
            listView.setOnScrollListener(new CarouselScrollManager(act.tabContainer, 0));
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh view has no adapter yet, so tryLoadData must attach one again.
        adapterPending = true;
        progressBar = (ProgressBar) view.findViewById(R.id.garbetix_pull_refresh_progress);
        emptyView = (TextView) view.findViewById(R.id.garbetix_empty);
        listView = (ListView) view.findViewById(R.id.garbetix_list);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.sec_load_more_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.loadmore_text);
        // This replaces the progress bar found in the layout, so every later visibility change
        // acts on the spinner inside the footer.
        progressBar = (ProgressBar) footerView.findViewById(R.id.garbetix_pull_refresh_progress);
        // A load-more tap is ignored while a request is in flight.
        footerView.findViewById(R.id.loadmore_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!loading) {
                    loadTags();
                }
            }
        });
        listView.addFooterView(footerView, null, false);

        // Receives the city if setCity ran before the view was created.
        adapter = new TagListPhotoAdapter(getActivity(), tags, itemListener);
        adapter.setCity(city);
    }
}
