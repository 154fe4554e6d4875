/*
 * Builds a six-column grid for one page of emoticons entirely in code, and reports taps on it. The
 * constructor sizes cells from BaseEmoticonPager.getCellSize, attaches EmoticonAdapter, which
 * decodes each cell's bitmap from its asset path, and registers this panel as the click handler.
 * Taps pass the tapped Emoticon to the listener given through setListener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garbetix.app.R;
import com.garbetix.app.inter.EmoticonListener;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.util.LogUtil;

import java.util.List;

public class BaseEmoticonPanel implements AdapterView.OnItemClickListener {

    static class EmoticonAdapter extends BaseAdapter {

        final BaseEmoticonPanel panel;

        EmoticonAdapter(BaseEmoticonPanel panel) {
            super();
            this.panel = panel;
        }

        @Override
        public int getCount() {
            return panel.emoticons != null ? panel.emoticons.size() : 0;
        }

        @Override
        public Object getItem(int index) {
            return panel.emoticons.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // 当前界面布局全部使用java实现
                view = new EmoticonItem(panel.context);
                // New cells get the shared square params; recycled cells already have them.
                view.setLayoutParams(panel.cellParams);
            }

            Emoticon item = (Emoticon) getItem(position);
            try {
                // The bitmap is decoded from assets on every bind, for new and recycled cells
                // alike. If opening fails, the error is logged and the cell keeps what it showed
                // before.
                Bitmap bitmap = BitmapFactory.decodeStream(panel.context.getAssets().open(item.getPath()));
                ((EmoticonItem) view).setEmoticon(bitmap, null);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return view;
        }
    }

    private final int columnCount = 6;

    Context context;
    private GridView grid;

    AbsListView.LayoutParams cellParams = null;
    private EmoticonAdapter adapter;

    List<Emoticon> emoticons = null;

    private EmoticonListener listener = null;

    public BaseEmoticonPanel(Context context, List<Emoticon> items) {
        this.context = context;

        emoticons = items;

        // 将DIP值转为实际的像素值
        int cellSize = BaseEmoticonPager.getCellSize(context);
        // Each cell edge is cellSize plus 8 px; a 70 px cell size gives 78 x 78.
        cellParams = new AbsListView.LayoutParams(cellSize + 8, cellSize + 8);

        grid = new GridView(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setGravity(Gravity.CENTER);
        grid.setNumColumns(columnCount);
        grid.setSelector(R.drawable.list_selector_holo_light);

        adapter = new EmoticonAdapter(this);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(this);
    }

    public GridView getGrid() {
        return grid;
    }

    public void setListener(EmoticonListener listener) {
        this.listener = listener;
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The item is looked up and the listener checked at tap time, so a listener set after
        // construction still gets taps. With no listener, the tap is dropped.
        Emoticon item = (Emoticon) parent.getAdapter().getItem(pos);
        if (listener != null) {
            listener.onEmoticonClick(item);
        }
    }

}
