/*
 * Shows people near a passed-in location as a three-column grid of photos, each with a gender icon
 * and a distance, loaded one page at a time from a nearby-users endpoint. init reads the location
 * from the launching intent, connects the grid to an adapter over mList and requests page 0. Each
 * pull-up at the grid's end raises page and requests the next one. Non-empty pages are appended to
 * mList and the adapter is notified, and both the success and error paths stop the pull-to-refresh
 * indicator.
 */
package com.garbetix.app;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.NearByUsersData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.NearByUsersResponse;

import java.util.ArrayList;
import java.util.List;

public class NearByUserGirdAct  extends BaseActivity{
	private final String TAG=NearByUserGirdAct.class.getName();
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private MyAdapter mAdapter;
	/**
	 * Grows with each non-empty page and is never cleared, so the grid shows every page fetched so
	 * far in request order.
	 */
	private List<User> mList=new ArrayList<User>();
	/**
	 * Index of the last page requested; starts at 0 and is raised before every pull-up request,
	 * even when the previous page came back empty.
	 */
	private int page=0;
	private int screenWidth;
	private int photoSize;
	private Location location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_user_grid);
		init();
	}
	
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		LogFactory.d("screenwidth="+screenWidth);
		// Three columns share the screen width less 20 pixels; a 1080-pixel-wide screen gives
		// (1080-20)/3 = 353.
		photoSize=(screenWidth-20)/3;
		mPullRefreshGridView=(PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
    	mGridView=(GridView)mPullRefreshGridView.getRefreshableView();
    	// Only pulling past the end of the grid triggers a load, so the empty pull-down callback
    	// below is never reached.
    	mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page++;
				requestNearByUsersFromServer(page);
			}
		});
    	//获取位置
    	location=(Location)getIntent().getSerializableExtra("location");
    	mAdapter=new MyAdapter();
    	mGridView.setAdapter(mAdapter);
    	// The location must be read from the intent before this first call, since every request
    	// reads its lat and lng.
    	requestNearByUsersFromServer(page);
	}
	private void requestNearByUsersFromServer(int page) {
		String url="https://api.tripshare.example/user/nearby";
		Uri.Builder builder=Uri.parse(url).buildUpon();
		String userkey=UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("lat", String.valueOf(location.getLat()));
		builder.appendQueryParameter("lng", String.valueOf(location.getLng()));
		builder.appendQueryParameter("pageIndex", String.valueOf(page));
		builder.appendQueryParameter("pageSize", String.valueOf(12));
		// Logged before distance is appended, so the logged URL lacks that parameter.
		LogFactory.d(builder.toString());
		builder.appendQueryParameter("distance", String.valueOf(5000));
		
		BasicRequest<NearByUsersResponse> request=new BasicRequest<NearByUsersResponse>(Request.Method.GET,builder.toString(),NearByUsersResponse.class,new Response.Listener<NearByUsersResponse>() {
			@Override
			public void onResponse(NearByUsersResponse response) {
				if(response!=null){
					NearByUsersData data=response.getData();
					List<User> list=data.getUsers();
					if(list.size()>0){
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}else{
						// Reads the field rather than the shadowing parameter; an empty page 0 or
						// 1 stays silent, while an empty later page shows a last-page toast.
						if(NearByUserGirdAct.this.page>1)
							AppUtils.showCharSequenceToast(NearByUserGirdAct.this, "已是最后一页了哦");
					}
				}
				// Runs whether or not the response was null, so the pull-up indicator always
				// stops.
				mPullRefreshGridView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullRefreshGridView.onRefreshComplete();
			}
		});
		addRequest(request, TAG);
	}
	/**
	 * View-holder adapter over mList: a recycled cell reuses its tagged PartyHolder instead of
	 * looking up its child views again.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public User getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PartyHolder holder;
			if(convertView==null){
				holder=new PartyHolder();
				convertView=LayoutInflater.from(NearByUserGirdAct.this).inflate(R.layout.nearby_user_grid_item, parent, false);
				holder.photo=(ImageView)convertView.findViewById(R.id.id_iv_user_photo);
				holder.gender=(ImageView)convertView.findViewById(R.id.id_iv_user_gender);
				holder.distance=(TextView)convertView.findViewById(R.id.id_iv_user_distance);
				convertView.setTag(holder);
			}else{
				holder=(PartyHolder)convertView.getTag();
			}
			User user=getItem(position);
			// Sex code 2 gets the girl icon; any other value falls back to the boy icon.
			if(user.getSex()==2)
				holder.gender.setBackgroundResource(R.drawable.ic_gender_girl);
			else
				holder.gender.setBackgroundResource(R.drawable.ic_gender_boy);
			
			String photoUrl=user.getSmall_img();
			// Distance is shown as is with an M suffix, so 350 becomes "350M".
			holder.distance.setText(new StringBuilder(String.valueOf(user.getDistance())).append("M").toString());
			AsyncImage.displayUrl(NearByUserGirdAct.this, photoUrl, holder.photo);
			
			return convertView;
		}
	}
	class PartyHolder{
		private ImageView photo;
		private ImageView gender;
		private TextView distance;
	}
}
