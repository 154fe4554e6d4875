/*
 * Shows a swipeable row of images, one per RichTag item, with a circle page indicator, and
 * switches between a progress bar and a tappable tips text for loading and retry states. The
 * caller hands over items with setItems and then calls showData or refresh. The adapter reads the
 * list straight from this view, so nothing is copied. Taps on a page or on the tips text are
 * reported through Listener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.R;
import com.garbetix.app.model.RichTag;
import com.garbetix.app.util.AsyncImage;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class HotActivityPager extends FrameLayout {
    @InjectView (R.id.vpager)
    ViewPager mPagerV;
    @InjectView (R.id.indicator)
    CirclePageIndicator mIndicator;
    @InjectView (R.id.progressBar)
    ProgressBar progressBar;
    @InjectView (R.id.tv_tips)
    TextView tv_tips;

    private ActivityAdapter adapter = null;
    /**
     * Shared with the adapter; null counts as zero pages.
     */
    List<RichTag> items;
    Listener listener = null;
    /**
     * Screen width and image height are read once at construction and used as the load size of
     * every page image.
     */
    int screenWidth;
    int imageHeight;

    public HotActivityPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The layout must be inflated into this frame before ButterKnife binds, because the
        // binding looks the views up inside it.
        LayoutInflater.from(getContext()).inflate(2130903232, this);
        ButterKnife.inject(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        imageHeight = getResources().getDimensionPixelSize(R.dimen.hot_activity_image_height);
        adapter = new ActivityAdapter(this);
        mPagerV.setAdapter(adapter);
        // The indicator is attached after the adapter is set, so it has a page count to show.
        mIndicator.setViewPager(mPagerV);
    }

    @OnClick(R.id.tv_tips)
    void reloadData() {
        if (listener != null) {
            listener.onTipsClick();
        }
    }

    /**
     * Keeps the caller's list as is; pages change only after refresh or showData.
     */
    public void setItems(List<RichTag> items) {
        this.items = items;
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.INVISIBLE);
    }

    public void showTips() {
        progressBar.setVisibility(View.INVISIBLE);
        tv_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar but leaves the tips text as it was.
     */
    public void showData() {
        progressBar.setVisibility(View.INVISIBLE);
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTipsClick();

        void onItemClick(RichTag item);
    }

    /**
     * Each page is a bare ImageView, and that view is also the page key returned to the pager.
     */
    static class ActivityAdapter extends PagerAdapter {
        final HotActivityPager pager;

        ActivityAdapter(HotActivityPager pager) {
            super();
            this.pager = pager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pager.items != null ? pager.items.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added to the container before the image loads, so it shows at once and
            // fills in later.
            ImageView view = new ImageView(pager.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(view);
            RichTag item = pager.items.get(position);
            // A final copy of the item, so the click handler reports the item of this page.
            final RichTag hotItem = item;
            AsyncImage.displayUrlExactResized(pager.getContext(), item.getImg(), view, pager.screenWidth, pager.imageHeight);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.listener != null) {
                        pager.listener.onItemClick(hotItem);
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged rebuilds all pages from the
            // current items.
            return POSITION_NONE;
        }
    }
}
