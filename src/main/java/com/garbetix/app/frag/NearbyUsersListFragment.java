/*
 * Lists nearby users page by page, fetched from a server for the latitude and longitude passed in
 * the fragment arguments. onActivityCreated calls init, which sets up the pull-up-to-load list,
 * header and adapter and requests page 0. Each pull-up raises page and requests the next page; a
 * response appends to mList, which the adapter shares, puts the server's total in the header and
 * ends the refresh animation. A row tap opens a chat with that user and an avatar tap opens their
 * profile.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ChatAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.NearByUserAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.NearByUsersData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.NearByUsersResponse;

import java.util.ArrayList;
import java.util.List;

public class NearbyUsersListFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Tag passed with every request to the host's addRequest.
	 */
	private final String TAG = NearbyUsersListFragment.class.getName();
	private PullToRefreshListView mPullRefreshListView;
	private NearByUserAdapter mAdapter;
	/**
	 * Shared with the adapter; pages are appended in arrival order and the list is never cleared
	 * here.
	 */
	private List<User> mList = new ArrayList<User>();
	/**
	 * Page last requested: 0 at start, raised by one on each pull-up and never lowered.
	 */
	private int page = 0;
	private View header = null;
	/**
	 * Must hold "latitude" and "longitude" strings, which every request reads.
	 */
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.business_list_frag,
				container, false);
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
	}
	
	/**
	 * Copies the caller's bundle into a new one, so later puts or removes on the caller's bundle
	 * do not reach the fragment.
	 */
	public static NearbyUsersListFragment newInstance(Bundle b) {
		NearbyUsersListFragment f = new NearbyUsersListFragment();
		Bundle bb = new Bundle();
		bb.putAll(b);
		f.setArguments(bb);
		return f;
	}
	
	/**
	 * Needs getView, so it runs from onActivityCreated after onCreateView has inflated the layout.
	 */
	private void init() {
		mPullRefreshListView = (PullToRefreshListView) getView()
				.findViewById(R.id.pull_refresh_list);
		// Only pulling from the end loads data; the pull-down handler is empty.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before the request, so pages go 0, 1, 2 and so on.
						page++;
						requestNearByUsersFromServer(page);
					}
				});

		// ===========set Adapter===================
		ListView listV = mPullRefreshListView.getRefreshableView();
		header = LayoutInflater.from(getActivity()).inflate(R.layout.business_list_header, null, false);
		// The header is added before setAdapter because older platform versions reject
		// addHeaderView after an adapter is set.
		listV.addHeaderView(header);
		mAdapter = new NearByUserAdapter(getActivity(), mList,
				new HeadClickListener() {

					@Override
					public void onHeadClick(User user) {
						AppUtils.openUserProfile(getActivity(), user.getId());

					}
				});
		listV.setAdapter(mAdapter);
		listV.setOnItemClickListener(this);
		// Shows a count of 0 until the first response gives the total.
		updateHeader(0);
		requestNearByUsersFromServer(page);
		
	}
	
	private void updateHeader(int count) {
		// Responses can arrive after the fragment is detached, when getResources would throw, so
		// the header is updated only while added.
		if(isAdded()) {
			TextView tvName = (TextView) header.findViewById(R.id.tv_b_name);
			tvName.setText("旅友");
			ImageView iv_b_ic = (ImageView) header.findViewById(R.id.iv_b_ic);
			iv_b_ic.setImageResource(R.drawable.ic_b_people);
			TextView tvTip = (TextView) header.findViewById(R.id.tv_b_tip);
			// The format string receives the count and a fixed label.
			tvTip.setText(String.format(getResources().getString(R.string.str_near_tip),count, "用户"));
		}
	}

	/**
	 * Builds a GET request with the user key, the argument coordinates and the page index, and
	 * queues it through the host, which must be a BaseActivity.
	 */
	private void requestNearByUsersFromServer(int pageNum) {
		String url = "https://api.travelmates.example/user/nearby";
        Uri.Builder builder = Uri.parse(url).buildUpon(); 
        String userKey = UserPreference.getUserKey(getActivity());
        builder.appendQueryParameter("ak", userKey);
        builder.appendQueryParameter("lat", bundle.getString("latitude"));
        builder.appendQueryParameter("lng", bundle.getString("longitude"));
        builder.appendQueryParameter("pageIndex", String.valueOf(pageNum));
        LogFactory.d(url);
        
        BasicRequest<NearByUsersResponse> request = new BasicRequest<NearByUsersResponse>(
                		Request.Method.GET,
                		builder.toString(), 
                		NearByUsersResponse.class,
                		new Response.Listener<NearByUsersResponse>(){

							@Override
							public void onResponse(
									NearByUsersResponse response) {
								// A null response or null data appends nothing, but the refresh
								// still ends below.
								if(response!=null){
									NearByUsersData data = response.getData();
									if(data!=null){
										// The header shows the server's total, not how many users
										// have been loaded.
										updateHeader(data.getTotal());
										List<User> list = data.getUsers();
										if(list!=null && list.size()>0){
											mList.addAll(list);
											mAdapter.notifyDataSetChanged();
										} else if(page > 1) {
											AppUtils.showToast(getActivity(), R.string.str_got_last_page);
										}
									}
									
								}
								// Always ends the spinner so the list can be pulled again.
								mPullRefreshListView.onRefreshComplete();
								
							}
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            	mPullRefreshListView.onRefreshComplete();
                            }
                        });

        ((BaseActivity)getActivity()).addRequest(request, TAG);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the header, so the item comes from the parent's wrapped adapter; the
		// header row yields null and is ignored.
		User user = (User) parent.getAdapter().getItem(position);
		if (user == null) {
			return;
		}
		ChatAct.openUserChat(getActivity(), user);
	}
}
