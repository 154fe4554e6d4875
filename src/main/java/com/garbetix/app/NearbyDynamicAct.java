/*
 * Shows notes near a given note both as a pull-to-refresh list and as markers on an AMap map,
 * keeping the given note as the first list item. The note arrives as the "data" extra; initData
 * stores it and loads page 0 of its nearby notes, a pull-down reloads from page 0 and a pull-up
 * fetches the next page. setupMarker draws the markers and is called both by the map-loaded
 * callback and by each successful response, so markers appear whichever of the two finishes last.
 * markerAndIndex links each marker to its list position, so clicking a marker highlights it and
 * scrolls the list to that note.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garbetix.app.adapter.HallNoteAdapter;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.NoteType;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncLike;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.HallNoteListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 附近的游记地图模式
 */
public class NearbyDynamicAct extends BaseActivity implements
		AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,AdapterView.OnItemClickListener{

	private final String TAG=NearbyDynamicAct.class.getName();
	private MapView mapView=null;  
	private AMap aMap=null;
	/**
	 * Set once the map reports it has loaded; setupMarker does nothing until then.
	 */
	private boolean isMapLoaded=false;
	private PullToRefreshListView mPullListV=null;
	private HallNoteAdapter mAdapter=null;
	private List<SubNote> mList=new ArrayList<SubNote>();
	/**
	 * Number of server pages loaded so far; a header refresh resets it to 0 and only a page that
	 * brings notes raises it, so after an empty page the next pull-up requests the same index
	 * again.
	 */
	private int pageIndex=0;
	private final int PAFE_SIZE=10;
	
	/**
	 * Starts this screen for a note, passing it serialized under the "data" key that initData
	 * reads.
	 */
	public static void callMe(Activity act,SubNote note){
		 Intent intent=new Intent(act,NearbyDynamicAct.class);
		 intent.putExtra("data", note);
		 act.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_dynamic);
		
		mPullListV=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mAdapter=new HallNoteAdapter(this,mList,mItemListener);
		mAdapter.showDistance(true);
		mPullListV.setAdapter(mAdapter);
		mPullListV.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListV.setScrollingWhileRefreshingEnabled(false);
		mPullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				loadData(mSubNote.getId(),true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新；
				loadData(mSubNote.getId(),false);
			}
		});
		// Pauses image loading while the list scrolls or flings and resumes it when scrolling
		// stops.
		mPullListV.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullListV.setOnItemClickListener(this);
		
		initMap(savedInstanceState);
		initData(getIntent());
	}
	
	void initMap(Bundle savedInstanceState){
		mapView = (MapView) findViewById(R.id.map);
		// The map view must get the activity's lifecycle calls, starting here and continuing in
		// onResume, onPause and onDestroy.
		mapView.onCreate(savedInstanceState);
		if(aMap==null){
			aMap=mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
		}
	}
	
	private SubNote mSubNote=null;
	void initData(Intent intent){
		mSubNote=(SubNote)intent.getSerializableExtra("data");
		// 加载数据
		loadData(mSubNote.getId(),true);
	}
	
	@Override
	    protected void onNewIntent(Intent intent) {
	        // Replaces the current note with the one in the new intent and reloads from page 0.
	        initData(intent);
	    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		}
	}
	
	/**
	 * Keys are the markers now on the map and values their index in mList; setupMarker rebuilds it
	 * each time it runs.
	 */
	private Map<Marker, Integer> markerAndIndex = new HashMap<Marker, Integer>();
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		showCertainItem(marker);
		return true;
	}
	@Override
	public void onMapLoaded() {
		isMapLoaded=true;
		setupMarker();
	}
	
	/**
	 * 高亮点击的marker，并将列表滚动到对应条目
	 */
	void showCertainItem(Marker marker){
		// Every marker is set to the off icon except the clicked one, so only one is highlighted
		// at a time.
		Set<Map.Entry<Marker, Integer>> set = markerAndIndex.entrySet();
		Iterator<Map.Entry<Marker, Integer>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Marker, Integer> entry = iterator.next();
			Marker m = entry.getKey();
			if(m.equals(marker)){
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_dynamic_on));
			}else
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_dynamic_off));
		}
		if(markerAndIndex.containsKey(marker)){
			int position=markerAndIndex.get(marker);
			 mPullListV.getRefreshableView().setSelection(position);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taking the item from the parent's adapter keeps the position aligned with any header
		// rows the list view adds.
		SubNote item=(SubNote)parent.getAdapter().getItem(position);
		HallDetailAct.callMe(NearbyDynamicAct.this, item);
	}
	
	/**
	 * 获取数据
	 */
	void loadData(long id,boolean isFromHeader){
		// A header pull restarts at page 0 and shows the loading dialog; a footer pull keeps the
		// current index and shows no dialog, though both response paths dismiss it.
		if(isFromHeader){
			pageIndex=0;
			showLoadingDialog();
		}
		String userkey=UserPreference.getUserKey(this);
		String url=String.format("https://api.tripshare.example/v2/note/%d/nearby",id);
		Uri.Builder builder=Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("type", String.valueOf(NoteType.dynamic));
		builder.appendQueryParameter("pageIndex",String.valueOf(pageIndex));
		builder.appendQueryParameter("pageSize", String.valueOf(PAFE_SIZE));
		BasicRequest<HallNoteListResponse> request=new BasicRequest<HallNoteListResponse>(builder.toString(),HallNoteListResponse.class,new Response.Listener<HallNoteListResponse>() {
			@Override
			public void onResponse(HallNoteListResponse response) {
				NearbyDynamicAct.this.dismissLoadingDialog();
				
				if(AppUtils.handleResponse(NearbyDynamicAct.this, response)){
					List<SubNote> list=response.getData().getNotes();

					// On the first page the list is rebuilt with the origin note at index 0, so
					// server notes start at index 1.
					if(pageIndex==0){
						mList.clear();
						mList.add(mSubNote);
					}
					if(list!=null && list.size()>0){
						pageIndex++;
						mList.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
					// pageIndex is 1 only right after a fresh first page has arrived, so the list
					// jumps back to the top then and not on later pages.
					if(pageIndex==1)
						 mPullListV.getRefreshableView().setSelection(0);
					
					setupMarker();
				}
				
				mPullListV.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NearbyDynamicAct.this.dismissLoadingDialog();
				mPullListV.onRefreshComplete();
				AppUtils.showGenericError(NearbyDynamicAct.this);
			}
		});
		addRequest(request, TAG);
	}
	
	void setupMarker(){
		if(isMapLoaded && !mList.isEmpty()){
			if(aMap!=null)
			aMap.clear();
			markerAndIndex.clear();
			Marker marker=null;

			// 首页每次显示10个数据点，分页的话进行切割
			int from=(pageIndex-1)*PAFE_SIZE+1;
			// With the origin note at index 0, the range covers only the latest page: after page 1
			// pageIndex is 1, giving from=1 and to=11; after page 2 the range is 11 to 21. If no
			// page has brought notes, pageIndex 0 gives from=-9, clamped to 0, and to=1, so only
			// the origin note gets a marker; to is also clamped to the list size.
			int to=from+PAFE_SIZE;
			if(from<0)
				from=0;
			if(to>mList.size())
				to=mList.size();
			LatLngBounds.Builder builder=new LatLngBounds.Builder();
			for(int i=from;i<to;i++){
				SubNote note=mList.get(i);
				Location loc=note.getLocation();
				// Notes without a location get no marker and do not widen the camera bounds.
				if(loc!=null){
					LatLng latlng=new LatLng(loc.getLat(), loc.getLng());
					builder.include(latlng);
					marker=addMarker(aMap, latlng, R.drawable.ic_marker_dynamic_off);
					markerAndIndex.put(marker, i);
				}
			}
			/*
			 * 移动底图可视区域到包含所有数据点
			 */
			if(aMap!=null)
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
		}
	}
	
	/**
	 * Anchors the marker at its bottom centre, so the icon's tip sits on the point; returns null
	 * when there is no map.
	 */
	Marker addMarker(AMap aMap,LatLng point,int icon){
		Marker marker=null;
		if(aMap!=null){
			MarkerOptions option = new MarkerOptions();
			option.anchor(0.5f, 1f);
			option.draggable(true);
			option.position(point);
			option.perspective(true);
			option.icon(BitmapDescriptorFactory.fromResource(icon));
			marker=aMap.addMarker(option);
		}
		return marker;
	}

	private HallNoteAdapter.HallItemListener mItemListener=new HallNoteAdapter.HallItemListener() {
		@Override
		public void onUserHeadClick(User user) {
			AppUtils.openUserProfile(NearbyDynamicAct.this, user.getId());
		}
		@Override
		public void onLikeClick(SubNote item) {
			// Toggles the like: a liked note is unliked, otherwise a like is sent with the
			// author's id and the note's travel notes.
			if(item.isLiked()){
				AsyncLike.noteUnlike(NearbyDynamicAct.this, item.getId());
			}else{
				int uid=item.getUser().getId();
				long nid=item.getId();
				AsyncLike.noteLike(NearbyDynamicAct.this,uid,nid,item.getTravelNotes());
			}
		}
		@Override
		public void onHallPhotoClick(ArrayList<Photo> photos, int index) {
			PhotoAct.openPhotos(NearbyDynamicAct.this, photos, index);
		}
		@Override
		public void onCommentClick(SubNote item) {
			HallDetailAct.callMe(NearbyDynamicAct.this, item);
		}

		@Override
		public void onViewClick(SubNote item) {
			HallDetailAct.callMe(NearbyDynamicAct.this, item);
		}

		@Override
		public void onNearbyClick(SubNote item) {
			// Asking for nearby notes of the note already shown does nothing; any other note opens
			// this screen for that note.
			if(item.getId()!=mSubNote.getId())
				NearbyDynamicAct.callMe(NearbyDynamicAct.this, item);
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Analytics session tracking is paused and resumed along with the activity.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
