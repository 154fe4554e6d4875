/*
 * Shows the emoticon set as swipeable pages of 24 cells with a circle page indicator, and offers
 * static lookups over the same set. loadEmoticons builds one process-wide list from the files
 * under the assets emoticon folder, sorted and paired by position with the smlies_name string
 * array, and getEmoticon indexes that list by name. Each instance keeps its own list, which stays
 * empty until ensureLoaded runs EmoticonTask; the result is copied in on the UI thread and the
 * adapter is notified. The adapter then gives each page's slice of that list to a new
 * BaseEmoticonPanel grid along with the current listener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garbetix.app.R;
import com.garbetix.app.inter.EmoticonListener;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.util.SmileyComparator;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseEmoticonPager extends FrameLayout implements ChatEmoticonPager.AbsEmoticonPager {

    /**
     * 加载表情列表使用的异步Task
     */
    class EmoticonTask extends AsyncTask<Void, Void, List<Emoticon>> {

        /**
         * doInBackground reads this reference on the worker thread and returns null if the context
         * is already gone; showEmoticons ignores a null result.
         */
        private WeakReference<Context> contextRef;

        public EmoticonTask(Context context) {
            super();
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected List<Emoticon> doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context != null) {
                return loadEmoticons(context);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Emoticon> result) {
            showEmoticons(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void showEmoticons(List<Emoticon> result) {
            super.onPostExecute(result);

            // The list is filled only from the first non-empty result. If two tasks were started,
            // the later one finds the list already filled, so no entry is added twice. On a null
            // or empty result the progress bar stays visible.
            if (result != null && result.size() > 0 && emoticons.size() == 0) {
                progressBar.setVisibility(View.GONE);

                emoticons.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    static class EmoticonPagerAdapter extends PagerAdapter {

        final BaseEmoticonPager pager;

        EmoticonPagerAdapter(BaseEmoticonPager pager) {
            super();
            this.pager = pager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            // There is one page per 24 emoticons, rounded up: 50 emoticons give ceil(50 / 24.0) =
            // 3 pages, and an empty list gives 0.
            return pager.emoticons != null ? (int) Math.ceil(pager.emoticons.size() / 24d) : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page n covers indexes [n * 24, (n + 1) * 24), with the end clamped to the size; for
            // 50 emoticons, page 2 gets 48 to 50, so it has two cells.
            int start = position * 24;
            int end = (position + 1) * 24;
            if (pager.emoticons.size() <= end) {
                end = pager.emoticons.size();
            }
            // The slice is a subList view of the pager's list. The listener is copied into the
            // panel at creation, so a page built before setEmoticonListener keeps the earlier
            // listener.
            List<Emoticon> list = pager.emoticons.subList(start, end);
            BaseEmoticonPanel gridView = new BaseEmoticonPanel(pager.getContext(), list);
            gridView.setListener(pager.listener);
            container.addView(gridView.getGrid());
            // The grid serves as the page key, which isViewFromObject compares by identity.
            return gridView.getGrid();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

    }

    ProgressBar progressBar = null;

    private ViewPager viewPager = null;
    private CirclePageIndicator pageIndicator = null;

    /**
     * These are shared by every instance and filled once, then reused.
     */
    private static Map<String, Emoticon> emoticonsByName = new HashMap<String, Emoticon>();
    private static List<Emoticon> emoticonCache = new ArrayList<Emoticon>();
    List<Emoticon> emoticons = new ArrayList<Emoticon>();
    EmoticonPagerAdapter adapter;
    EmoticonListener listener = null;

    public BaseEmoticonPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public static Emoticon getEmoticon(Context context, String name) {
        // The map is filled only while it is empty. If loading yields nothing, each call tries
        // again. With duplicate names, the later entry in sorted order wins.
        if (emoticonsByName.size() == 0) {
            fillNameMap(context);
        }
        return emoticonsByName.containsKey(name) ? emoticonsByName.get(name) : null;
    }

    public static synchronized List<Emoticon> loadEmoticons(Context ctx) {
        // Assets are read only while the cache is empty. Callers get the shared cache list itself,
        // and with a null context and an empty cache that list is empty. synchronized keeps
        // concurrent callers from filling it twice.
        if (emoticonCache.size() == 0 && ctx != null) {
            try {
                String[] files = ctx.getAssets().list("emoticon");
                if (files != null && files.length > 0) {
                    List<String> cateList = new ArrayList<String>();
                    for (int j = 0; j < files.length; j++) {
                        cateList.add("emoticon/" + files[j]);
                    }

                    // Names are matched to files by index after this sort, so the order of
                    // smlies_name must follow the order SmileyComparator gives the asset paths.
                    Collections.sort(cateList, new SmileyComparator());

                    String[] names = ctx.getResources().getStringArray(R.array.smlies_name);
                    for (int i = 0; i < cateList.size(); i++) {
                        Emoticon emoticon = new Emoticon();
                        emoticon.setPath(cateList.get(i));
                        emoticon.setName(names[i]);
                        emoticonCache.add(emoticon);
                    }

                }

            } catch (Exception e) {
                // A failure partway through the loop is logged, and the entries already added stay
                // in the cache.
                LogUtil.logException(e);
            }
        }
        return emoticonCache;
    }

    public static int getCellSize(Context context) {
        return AppUtils.dpToPx(context, 35);
    }

    public static int getEmoticonSize(Context context) {
        return AppUtils.dpToPx(context, 25);
    }

    private static void fillNameMap(Context context) {
        List<Emoticon> emoticons = loadEmoticons(context);
        if (emoticons != null) {
            for (Emoticon emoticon : emoticons) {
                String emoName = emoticon.getName();
                emoticonsByName.put(emoName, emoticon);
            }
        }
    }

    @Override
    public void ensureLoaded() {
        // A load starts only while this instance's list is empty. Extra tasks started before the
        // first one finishes add nothing, because showEmoticons checks the list.
        if (emoticons == null || emoticons.size() == 0) {
            (new EmoticonTask(getContext())).execute();
        }
    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.emoticon_pager, this);

        progressBar = (ProgressBar) findViewById(R.id.emotion_progress);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);

        adapter = new EmoticonPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // setViewPager expects the ViewPager to already have its adapter, hence this order.
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public View getRealView() {
        return this;
    }

    @Override
    public void setEmoticonListener(EmoticonListener listener) {
        this.listener = listener;
    }

}
