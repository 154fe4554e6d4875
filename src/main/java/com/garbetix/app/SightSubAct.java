/*
 * Lists the sub-sights of the sight whose id arrives in the Intent, page by page, in a
 * pull-to-refresh list. Each row can expand an option panel showing counts and links to the route,
 * info, local-person and note screens. loadData fills mList, which the inner SightSubAdapter reads
 * directly; pull-down reloads from page 0 and pull-up appends the next page. Tapping a row
 * animates its panel and records the row's sight id in requestId, then shows statistics from the
 * statisticArr cache or fetches them with loadSightStatistics, whose reply is displayed only if
 * requestId still matches. getView keeps the panel open only for the row whose id equals
 * requestId, so recycled views follow the last tap.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.SightStatistics;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.VerticalExpandAnimation;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.SightListResponse;
import com.garbetix.app.volley.SightStatisticsResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区下属的可选景点
 */
public class SightSubAct extends BaseActivity implements AdapterView.OnItemClickListener{
	private final String TAG = SightSubAct.class.getName();
	private TextView tv_title;
	private ProgressBar pBar;
	private TextView tv_no_data;//是空数据就显示
	private PullToRefreshListView mPullListV;//滚动视图
	private List<Sight> mList = new ArrayList<Sight>();//景点数据
	private SightSubAdapter mAdapter = null;
	/**
	 * Last page loaded, -1 before the first one; loadData requests pageIndex+1 and increments only
	 * after a non-empty page.
	 */
	private int pageIndex = -1;
	/**
	 * Kept across taps as a guard: a new animation starts only when none exists yet or the
	 * previous one has finished.
	 */
	private VerticalExpandAnimation animation = null;
	
	/**
	 * Also compared with the id of a finished statistics request, so a late reply for an earlier
	 * tap is cached but not displayed.
	 */
	private int requestId;//进行哪个view的展开操作的景点id
	/**
	 * Statistics cache keyed by sight id, filled by loadSightStatistics and not cleared in this
	 * class, so a sight whose counts have arrived once is served from here on later taps.
	 */
	private SparseArray<SightStatistics> statisticArr = new SparseArray<SightStatistics>();
	private int sightId;
	/**
	 * Holder of the most recently tapped row, where statistics that arrive from the network are
	 * written.
	 */
	private ItemHolder selectedHolder = null;//选中的itemholder
	
	
	/**
	 * Starts this screen with the "id" and "name" extras that onCreate reads back.
	 */
	public static void callMe(Activity act, int id, String name){
		Intent intent = new Intent(act, SightSubAct.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_sub);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		pBar = (ProgressBar) findViewById(R.id.progressbar);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		mPullListV = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullListV.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing true resets pageIndex to -1, so page 0 is requested and the list is
				// replaced.
				loadData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mAdapter = new SightSubAdapter();
		mPullListV.setAdapter(mAdapter);
		mPullListV.setOnItemClickListener(this);
		
		// Defaults to 0 if the extra is missing; it must be set before loadData, which is why that
		// call comes last.
		sightId = getIntent().getIntExtra("id", 0);
		String name = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(name)){
			tv_title.setText(name);
		}
		loadData(true);
	}

	/**
	 * The reset has to happen before the URL is built because the requested page is pageIndex+1;
	 * unlike the grid screen, no pageSize parameter is sent.
	 */
	void loadData(boolean isFromHeader){
		if(isFromHeader){
			pageIndex = -1;
		}
		String url = String.format("https://api.tripguide.example/sightseeing/%d/scene", sightId);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String userkey = UserPreference.getUserKey(SightSubAct.this);
		builder.appendQueryParameter("ak", userkey); 
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		
		BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(
				Request.Method.GET, 
				builder.toString(), 
				SightListResponse.class, 
				new Response.Listener<SightListResponse>() {

					@Override
					public void onResponse(SightListResponse response) {
						// The progress bar is hidden on both the success and error paths.
						pBar.setVisibility(View.INVISIBLE);
						if(AppUtils.handleResponse(SightSubAct.this, response)){
							//成功看根据pageindex刷新还是追加数据
							if(pageIndex == -1){//刷新的时候
								// On refresh the list is cleared here, and the adapter is notified
								// once further down, after any new items are added.
								mList.clear();
							}
							List<Sight> tempList = response.getData().getSightseeings();
							if(tempList!=null&&tempList.size()>0){
								pageIndex++;
								mList.addAll(tempList);
							}else if(pageIndex != -1){
								// This hint appears only when an empty page follows at least one
								// loaded page; an empty first page falls through to the no-data
								// toast and label instead.
								AppUtils.showHintToast(getApplicationContext());
							}
							
							// Notified unconditionally, which covers both the cleared and the
							// appended cases.
							mAdapter.notifyDataSetChanged();
							if (mList.isEmpty()) {
								AppUtils.showToast(SightSubAct.this, R.string.no_data);
								tv_no_data.setVisibility(View.VISIBLE);
							} else {
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						mPullListV.onRefreshComplete();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(SightSubAct.this);
						pBar.setVisibility(View.INVISIBLE);
						mPullListV.onRefreshComplete();
					}
				});
		// The tag includes the method name, so list requests and statistics requests carry
		// different tags.
		addRequest(request, TAG + "loadData");
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default: 
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's holder is read from the tag that getView set on the row view.
		selectedHolder = (ItemHolder) view.getTag();
		// When position equals the adapter count, the row is treated as the last one and
		// animateOption also scrolls after expanding it.
		if(position == mAdapter.getCount()){//最后一个view，往上滚动滚上去
			animateOption(selectedHolder,true);
		}else{
			animateOption(selectedHolder,false);
		}
		Adapter adapter = parent.getAdapter();
		// The item is fetched through the parent's adapter using the same position as above.
		Sight item = (Sight) adapter.getItem(position);
		requestId = item.getId();
		// requestId was set just above, so a network reply for this id will be applied to
		// selectedHolder; cached statistics are shown at once instead.
		SightStatistics statistics = statisticArr.get(requestId);
		if(statistics!=null){//这个是缓存
			onStatisticLoaded(selectedHolder,statistics);
		}else{//不然还是从网络拿
			loadSightStatistics(requestId);
		}
	}
	
	/**
	 * Toggles the row's panel with a 500 ms VerticalExpandAnimation and ignores taps while one is
	 * running. The visibility before the animation is captured so the end handler knows whether
	 * this tap opened the panel.
	 */
	void animateOption(ItemHolder holder,final boolean isLast){
		if(animation == null || !animation.isAnimating){
			final boolean isVisibleBefore = (holder.lay_option.getVisibility()==View.VISIBLE);
			// Panel height in pixels, also used as the scroll distance; a 120 px panel, for
			// example, scrolls the list up 120 px over 500 ms.
			final int height = SightSubAct.this.getResources().getDimensionPixelSize(R.dimen.sight_sub_option_height);
			animation = new VerticalExpandAnimation(holder.lay_option, 500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
					// Qualified with the activity because the callback parameter of the same name
					// shadows the field.
					SightSubAct.this.animation.isAnimating = true;
				}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					SightSubAct.this.animation.isAnimating = false;
					// Scrolls only when the last row was collapsed before the tap, that is when
					// this animation opened it.
					if(isLast && !isVisibleBefore){//如果是最后一行，并且不是已经显示了，则向上滚动
						ListView listView = mPullListV.getRefreshableView();
						listView.smoothScrollBy(height, 500);
					}
				}
			});
			holder.lay_option.startAnimation(animation);
		}
	}
	
	/**
	 * Formats the three counts through string resources into the holder's text views and does
	 * nothing if either argument is null.
	 */
	void onStatisticLoaded(ItemHolder holder,SightStatistics statistic){
		if(holder!=null&&statistic!=null){
			String routeStr = getResources().getString(R.string.route_count_param, statistic.getRoute());
			holder.tv_route_count.setText(routeStr);
			String personStr = getResources().getString(R.string.person_count_param, statistic.getUsers());
			holder.tv_local_count.setText(personStr);
			String noteStr = getResources().getString(R.string.route_count_param, statistic.getNotes());
			holder.tv_note_count.setText(noteStr);
			
		}
	}
	
	//获取景点相关统计信息
	void loadSightStatistics(final int id){
		String userkey = UserPreference.getUserKey(getApplicationContext());
		String url = String.format("https://api.tripguide.example//v2/sightseeing/%d/count", id);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", userkey); 
		BasicRequest<SightStatisticsResponse> request = new BasicRequest<SightStatisticsResponse>(
				builder.toString(),
				SightStatisticsResponse.class, 
				new Response.Listener<SightStatisticsResponse>() {
					@Override
					public void onResponse(SightStatisticsResponse response) {
						if(AppUtils.handleResponse(getApplicationContext(), response)){
							//成功
							SightStatistics statistics = response.getData();
							// Cached even if another row has been tapped since, so a later tap on
							// this sight skips the request.
							statisticArr.put(id, statistics);
							// Only the latest tap's result is written into selectedHolder; a reply
							// for any other id stays in the cache alone.
							if(requestId==id){
								onStatisticLoaded(selectedHolder, statistics);
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Nothing is cached on failure, so tapping the row again sends a new
						// request.
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, TAG + "loadSightStatistics");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * View references for one row, created once per inflated row and stored as its tag so that
	 * recycled views skip findViewById.
	 */
	class ItemHolder{
		public ViewGroup lay_container;
		public TextView tv_name;
		public TextView tv_content;
		public ImageView iv_photo;
		
		public View lay_option;
		public View lay_route;
		public TextView tv_route_count;
		public View lay_info;
		public TextView tv_info;
		public View lay_local;
		public TextView tv_local_count;
		public View lay_note;
		public TextView tv_note_count;
	}
	/**
	 * Carries the Sight of the row it was bound to and dispatches on the clicked panel view's id
	 * to the matching screen.
	 */
	class ItemClicker implements View.OnClickListener{
		private Sight mItem = null;
		public ItemClicker(Sight item){
			mItem = item;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.lay_route:
				SightRouteAct.callMe(SightSubAct.this, mItem.getId(), mItem.getName());
				break;
			case R.id.lay_info:
				SightInfoAct.callMe(SightSubAct.this, mItem.getId());
				break;
			case R.id.lay_local:
				LocalPersonAct.callMe(SightSubAct.this, mItem.getId(), mItem.getName());
				break;
			case R.id.lay_note:
				SightNoteAct.callMe(SightSubAct.this, mItem.getId(), mItem.getName());
				break;
			}
		}
	}
	
	class SightSubAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// A null convertView means a new row is inflated and its holder filled; otherwise the
			// holder stored in the recycled view's tag is reused.
			if(convertView == null){
				holder = new ItemHolder();
				convertView = LayoutInflater.from(SightSubAct.this).inflate(R.layout.sight_sub_item, parent,false);
				holder.lay_container = (ViewGroup) convertView.findViewById(R.id.lay_container);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				
				holder.lay_option = convertView.findViewById(R.id.lay_option);
				holder.lay_route = convertView.findViewById(R.id.lay_route);
				holder.tv_route_count = (TextView) convertView.findViewById(R.id.tv_route_count);
				
				holder.lay_info = convertView.findViewById(R.id.lay_info);
				holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				
				holder.lay_local = convertView.findViewById(R.id.lay_local);
				holder.tv_local_count = (TextView) convertView.findViewById(R.id.tv_local_count);
				
				holder.lay_note = convertView.findViewById(R.id.lay_note);
				holder.tv_note_count = (TextView) convertView.findViewById(R.id.tv_note_count);
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder) convertView.getTag();
			}
			Sight item = (Sight) getItem(position);
			holder.tv_name.setText(item.getName());
			if(!TextUtils.isEmpty(item.getEn_name())){
				// The English name is shown upper-cased, so "west lake" becomes "WEST LAKE";
				// otherwise the text is set to null so a recycled row drops the previous item's
				// text.
				String pyStr = item.getEn_name().toUpperCase();
				holder.tv_content.setText(pyStr);
			}else{
				holder.tv_content.setText(null);
			}
			String photoUrl = item.getSmall_img();
			AsyncImage.displayUrlExact(getApplicationContext(), photoUrl, holder.iv_photo);
			
			// Because views are recycled, panel visibility is set on every bind: open only for the
			// row whose id equals requestId, closed for all others.
			if(requestId==item.getId()){//如果是被点击过的，直接展开option
				holder.lay_option.setVisibility(View.VISIBLE);
			}else{//点击之前都给弄成group模式
				holder.lay_option.setVisibility(View.GONE);
			}
			
			// A new ItemClicker is made on each bind so the panel buttons act on the item the
			// reused view now shows.
			ItemClicker itemCliker = new ItemClicker(item);
			holder.lay_route.setOnClickListener(itemCliker);
			holder.lay_info.setOnClickListener(itemCliker);
			holder.lay_local.setOnClickListener(itemCliker);
			holder.lay_note.setOnClickListener(itemCliker);
			return convertView;
		}
	}
	
}
