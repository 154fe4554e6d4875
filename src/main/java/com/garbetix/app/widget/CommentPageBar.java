/*
 * A pagination bar with first, previous, next and last buttons and a "page/total" label. setPage
 * takes a zero-based page and shows it one-based, enabling each pair of buttons only when there is
 * a page on that side. Clicks are only passed to Listener; the bar does not change its own page,
 * so the caller must call setPage again.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;

public class CommentPageBar extends LinearLayout implements View.OnClickListener {

    public interface Listener {

        void onFirst();

        void onPrevious();

        void onNext();

        void onLast();
    }

    private ImageButton firstButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton lastButton;
    private TextView pageText = null;

    private Listener listener = null;

    public CommentPageBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(final Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.comment_page_bar, this);

        pageText = (TextView) findViewById(R.id.page_text);

        firstButton = (ImageButton) findViewById(R.id.first);
        firstButton.setOnClickListener(this);

        prevButton = (ImageButton) findViewById(R.id.prev);
        prevButton.setOnClickListener(this);

        nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        lastButton = (ImageButton) findViewById(R.id.last);
        lastButton.setOnClickListener(this);

        // The bar starts with every button disabled, as for an empty list.
        updateButtons(0, 0);
    }

    /**
     * page is one-based here: the back buttons need page above 1, and the forward buttons need
     * page below total.
     */
    void updateButtons(int total, int page) {
        if (page > 1) {
            firstButton.setEnabled(true);
            prevButton.setEnabled(true);
        } else {
            firstButton.setEnabled(false);
            prevButton.setEnabled(false);
        }
        if (page < total) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
        }
    }

    public void setPage(int total, int page) {
        // With total 5, page 0 shows "1/5" with first and previous disabled, and page 4 shows
        // "5/5" with next and last disabled. A total of 0 shows "0/0" and disables all four
        // buttons.
        if (total == 0) {
            page = 0;
        } else {
            page = page + 1;
        }

        String text = page + "/" + total;

        pageText.setText(text);

        updateButtons(total, page);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing.
        if (listener != null) {
            switch (v.getId()) {
            case R.id.first:
                listener.onFirst();
                break;
            case R.id.prev:
                listener.onPrevious();
                break;
            case R.id.next:
                listener.onNext();
                break;
            case R.id.last:
                listener.onLast();
                break;
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
