/*
 * Holds one timeline row's views and binds a TimeLine into them: a year header shown only where
 * the year changes, the month, the city, and a photo strip filled asynchronously. The context is
 * held weakly and the current timeline is kept, so the single reused photo callback can drop late
 * or stale results. bind must run on every reuse, since it also resets the spinner and the strip.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.R;
import com.garbetix.app.inter.NotePhotoListener;
import com.garbetix.app.model.TimeLine;
import com.garbetix.app.task.TimeLinePhotoLoader;
import com.garbetix.app.task.TimeLinePhotoLoader.Callback;

import java.lang.ref.WeakReference;

public class UserTimeLineAdapter$TimeLineItemHolder
    {
        @InjectView(R.id.lay_year)
        public View lay_year;

        @InjectView(R.id.year_indicator)
        public View year_indicator;

        @InjectView(R.id.tv_year)
        public TextView tv_year;

        @InjectView(R.id.tv_month)
        public TextView tv_month;

        @InjectView(R.id.tv_city)
        public TextView tv_city;

        @InjectView(R.id.recyclerView)
        public RecyclerView recyclerView;

        @InjectView(R.id.progressBar)
        public ProgressBar progressBar;

        WeakReference<Context> contextRef;
        TimeLine timeLine;
        private TimeLinePhotoLoader.Callback photoCallback = null;
        NotePhotoListener listener = null;

        public UserTimeLineAdapter$TimeLineItemHolder(View view)
        {
            ButterKnife.inject(this, view);
            // Added once here rather than in bind, so reused rows do not stack decorations.
            recyclerView.addItemDecoration(new DividerItemDecoration(10,0));

            photoCallback = new com.garbetix.app.adapter.UserTimeLineAdapter$TimeLineItemHolder$1(this);

        }

        private void showMonth(Context context, int month)
        {
            String monthText = context.getResources().getString(R.string.month_param, month);
            tv_month.setText(monthText);
        }

        public void bind(Context context, TimeLine item, TimeLine preItem, int photoLimit, NotePhotoListener listener)
        {
            contextRef = new WeakReference<Context>(context);
            timeLine = item;
            this.listener = listener;

            // The first row (no previous item) shows the header with its indicator; a later row
            // shows the header only when its year differs from the row above, e.g. one year less
            // than the row above, and hides the indicator then.
            if(preItem == null){
                lay_year.setVisibility(View.VISIBLE);
                year_indicator.setVisibility(View.VISIBLE);
                tv_year.setText(String.valueOf(item.getYear()));
            }else{
                if(preItem.getYear()==item.getYear()){
                    lay_year.setVisibility(View.GONE);
                }else{
                    year_indicator.setVisibility(View.GONE);
                    lay_year.setVisibility(View.VISIBLE);
                    tv_year.setText(String.valueOf(item.getYear()));
                }
            }

            showMonth(context, item.getMonth());

            // Null and empty city both show the unknow text.
            if(TextUtils.isEmpty(item.getCity()))
            {
                tv_city.setText(R.string.unknow);
            }else{
                tv_city.setText(item.getCity());
            }

            // Photos stay hidden behind the spinner until the callback confirms this timeline.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            TimeLinePhotoLoader.getInstance().loadPhotos(context, item, photoLimit, photoCallback);
        }

    }
