/*
 * Lists consecutive legs of a day's route; each row pairs sight i with sight i+1, and rows are
 * numbered from 1.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Sight;
import com.garbetix.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DayPathPopListAdapter extends BaseAdapter {
	private Context context = null;
	private List<Sight> mList = new ArrayList<Sight>();
	
	public DayPathPopListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// One row per adjacent pair: n sights give n-1 rows and fewer than two give none, so
		// getItem(position+1) stays in range.
		return mList.size() > 1 ? mList.size()-1 : 0;
	}

	@Override
	public Sight getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.day_path_pop_list_item, parent, false);
		
		TextView tvSt = (TextView)convertView.findViewById(R.id.tv_st);
		TextView tvEd = (TextView)convertView.findViewById(R.id.tv_ed);
		
		String st = getItem(position).getName();
		String ed = getItem(position+1).getName();
		
		// Labels are set only when both names are non-blank; row 0 shows the first two sights as
		// "1.name" and "2.name".
		if(StringUtils.isNotBlank(st) && StringUtils.isNotBlank(ed)){
			tvSt.setText(new StringBuilder(String.valueOf(position+1)).append(".").append(st).toString());
			tvEd.setText(new StringBuilder(String.valueOf(position+2)).append(".").append(ed).toString());
		}
		
		return convertView;
	}
	
	/**
	 * Appends to the sights already held rather than replacing them; null or empty input is
	 * ignored and triggers no refresh.
	 */
	public void setList(List<Sight> list){
		if(list != null && list.size() > 0){
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

}
