/*
 * Shows a pull-to-refresh list of businesses near the coordinates in the fragment's arguments, for
 * one category, loading one page at a time from a remote API. newInstance copies the caller's
 * bundle into the arguments, and onCreate reads them back. onActivityCreated then runs init, which
 * builds the list with a header, starts the first page request, and makes pulling up from the
 * bottom load the next page. Each page is fetched in a background task; its rows are appended to
 * the shared list and its total count refreshes the header. Tapping a row opens the detail screen
 * for that business.
 */
package com.garbetix.app.frag;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BusinessDetailAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.BusinessAdapter;
import com.garbetix.app.dianping.ApiTool;
import com.garbetix.app.model.Business;
import com.garbetix.app.model.Businesses;
import com.garbetix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private BusinessAdapter mAdapter;
	/**
	 * Backs the adapter. Pages are only ever appended here and never cleared, so rows build up
	 * across loads.
	 */
	private List<Business> mList = new ArrayList<Business>();
	
	private Bundle bundle;
	private LoadingDialog dialog;
	
	/**
	 * Read from the "index" argument in init and used to pick from titles, tips and tipsIcs, so it
	 * must be 0 to 6 or updateHeader throws ArrayIndexOutOfBoundsException.
	 */
	private int index;
	private String[] dpCategoryArr = new String[]{"景点郊游","旅友","加油站","酒店","美食","休闲娱乐","购物"};
	private String[] titles = new String[]{"景点","旅友","加油","酒店","美食","娱乐","购物"};
	private String[] tips = new String[]{"景点","旅友","加油点","酒店","美食点","娱乐点","购物点"};
	private int[] tipsIcs = new int[]{R.drawable.ic_b_sight,R.drawable.ic_b_people,R.drawable.ic_b_gas,R.drawable.ic_b_hotel,R.drawable.ic_b_food,R.drawable.ic_b_happy,R.drawable.ic_b_shopping};

	private View header = null;
	
	/**
	 * One-based page counter. It is raised before each pull-up request, and onPostExecute reads it
	 * to tell the first page apart from later ones.
	 */
	private int page = 1;
	private int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.business_list_frag, container,false);
		
		return contentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
	}
	
	/**
	 * Copies the entries of b into a new Bundle, so keys added to or removed from the caller's
	 * bundle afterwards do not change these arguments.
	 */
	public static BusinessListFragment newInstance(Bundle b){
		BusinessListFragment f = new BusinessListFragment();
		
		Bundle bb = new Bundle();
		bb.putAll(b);
		
		f.setArguments(bb);
		return f;
	}

	/**
	 * Needs getView() to be non-null, which is why it runs from onActivityCreated rather than
	 * onCreate.
	 */
	private void init() {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		// Only pulling from the bottom triggers a refresh, so the gesture works as "load more"
		// rather than a reload.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				requestDPApi(page);
			}
			
		});
		@SuppressWarnings("unchecked")
		ListView listV =(ListView) mPullRefreshListView.getRefreshableView();
		
		header = LayoutInflater.from(getActivity()).inflate(R.layout.business_list_header, null, false);
		// The header is added before setAdapter, which older ListView versions require.
		listV.addHeaderView(header);
		mAdapter = new BusinessAdapter(getActivity(), mList);
		listV.setAdapter(mAdapter);
		listV.setOnItemClickListener(this);

		// Shows the refreshing indicator for the first load; onPostExecute hides it with
		// onRefreshComplete.
		mPullRefreshListView.setRefreshing();
		
		index = bundle.getInt("index");
		// The header shows a count of 0 until the first result arrives.
		updateHeader(0);
		
		requestDPApi(page);
	}
	
	/**
	 * Page size is fixed at "20" here and radius at "5000"; pageNum becomes the "page" parameter,
	 * so page 3 asks for the third block of 20 results.
	 */
	private void requestDPApi(int pageNum) {
		String category = bundle.getString("category");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("latitude", bundle.getString("latitude"));
		paramMap.put("longitude", bundle.getString("longitude"));
		paramMap.put("category", category);
		paramMap.put("limit", "20");
		paramMap.put("radius", "5000");
		paramMap.put("sort", "7");
		paramMap.put("format", "json");
		paramMap.put("page", String.valueOf(pageNum));
		
		// A new task is started on every call, so a pull made while an earlier request is still
		// pending starts a second one.
		new BusinessTask(paramMap).execute();
	}

	private void updateHeader(int count) {
		// The task can finish after the fragment is detached, and getResources() would then throw,
		// so the header is only updated while the fragment is added.
		if(isAdded()){
			TextView tvName = (TextView)header.findViewById(R.id.tv_b_name);
			tvName.setText(titles[index]);
			ImageView ivTip = (ImageView)header.findViewById(R.id.iv_b_ic);
			ivTip.setImageResource(tipsIcs[index]);
			TextView tvTip = (TextView)header.findViewById(R.id.tv_b_tip);
			// The count and tips[index] are passed as the format arguments to str_near_tip.
			tvTip.setText(String.format(getResources().getString(R.string.str_near_tip),count,tips[index]));
			
		}
	}

	/**
	 * doInBackground makes the API call off the main thread, and onPostExecute applies the result
	 * on the main thread.
	 */
	private class BusinessTask extends AsyncTask<Void, Void, Businesses> {
		private Map<String, String> paramsMap;
		
		public BusinessTask(Map<String, String> paramsMap) {
			this.paramsMap = paramsMap;
		}

		@Override
		protected Businesses doInBackground(Void... params) {
			Businesses businesses = ApiTool.requestApi(paramsMap);
			return businesses;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Businesses result) {
			super.onPostExecute(result);
			if(result != null){
				updateHeader(result.getCount());
				List<Business> list = result.getBusinesses();
				// An empty page shows the toast only when page is above 1. For example, if page 3
				// comes back empty the toast appears and page stays 3, so the next pull requests
				// page 4.
				if(list.size()>0){
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}else if(page>1){//不是第一页的话，才提示
					AppUtils.showCharSequenceToast(getActivity(), "已是最后一页了哦");
				}
			}
			// Runs whether the result is null or not, so the indicator always stops.
			mPullRefreshListView.onRefreshComplete();
			
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent's adapter wraps the header view, so the position, which counts the header, is
		// resolved through it rather than through mAdapter.
		Business b = (Business) ((Adapter)parent.getAdapter()).getItem(position);
		
		BusinessDetailAct.callMe(getActivity(), b);
	}
}
