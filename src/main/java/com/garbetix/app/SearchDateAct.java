/*
 * Shows a travel-date search: a search bar over a list fragment, plus a grid of suggested sights
 * fetched from the server. Submitting a keyword hides the grid and hands the keyword to the list
 * fragment's searchByKeyword, and tapping a sight starts CityTravelDateAct with that sight's name.
 * The grid's visibility is saved with the instance state, so a recreated screen keeps the grid
 * hidden after a search and skips reloading suggestions. Server results land in the shared sights
 * list behind the grid's adapter.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.SightTextAdapter;
import com.garbetix.app.frag.TravelDateListFrag;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.SightListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.SearchBar;
import com.garbetix.app.widget.SearchBar.SearchBarListener;

import java.util.ArrayList;
import java.util.List;

public class SearchDateAct extends BaseSessionAct{

	private final String canonicalName = SearchDateAct.class.getCanonicalName();

	@InjectView(R.id.searchbar) SearchBar searchbar;
	@InjectView(R.id.lay_grid) View lay_grid;
	@InjectView(R.id.progressBar1) ProgressBar progressBar;
	@InjectView(R.id.gridView1) GridView gridView;
	
	/**
	 * Backs the grid adapter; onSightsLoaded refills it in place and then notifies the adapter.
	 */
	List<Sight> sights = new ArrayList<Sight>();
	
	private TravelDateListFrag dateListFragment;
	
	/**
	 * Bundle key for the grid's visibility, prefixed with the canonical class name.
	 */
	private final String visibilityKey = canonicalName + "visibility";
	
	 public static void start(Activity activity){
		 Intent intent = new Intent(activity,SearchDateAct.class);
		 activity.startActivity(intent);
	 }
	 
	 private void applySearch(String keyword){
		 dateListFragment.searchByKeyword(keyword);
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_search_date);
		ButterKnife.inject(this);
		if(savedInstanceState==null){
			// On a fresh start the fragment is asked to load its data before it is added to the
			// container.
			dateListFragment = new TravelDateListFrag();
			dateListFragment.tryLoadData();
			getSupportFragmentManager().beginTransaction().add(R.id.frag_container, dateListFragment).commitAllowingStateLoss();
		}else{
			// On recreation the fragment manager has already restored the fragment, so it is
			// looked up rather than created twice; with no saved key the default VISIBLE applies,
			// so only a saved GONE hides the grid.
			dateListFragment = (TravelDateListFrag) getSupportFragmentManager().findFragmentById(R.id.frag_container);
			if(savedInstanceState.getInt(visibilityKey, View.VISIBLE) ==View.GONE){
				lay_grid.setVisibility(View.GONE);
			}
		}
		searchbar.setListener(new SearchBarListener() {
			
			@Override
			public void onTextChanged(CharSequence keyword) {
			}
			
			@Override
			public void onSearch(String keyword) {
				lay_grid.setVisibility(View.GONE);
				applySearch(keyword);				
			}
		});
		
		// Created before requestSights runs, because onSightsLoaded calls notifyDataSetChanged on
		// it.
		adapter = new SightTextAdapter(this, sights);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Sight sight = (Sight) parent.getAdapter().getItem(position);
				CityTravelDateAct.start(SearchDateAct.this, sight.getName());
			}
		});
		// the suggestion grid is only loaded while it is shown
		if(lay_grid.getVisibility()!=View.GONE){
			requestSights();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(visibilityKey, lay_grid.getVisibility());
	}
	
	SightTextAdapter adapter;
	
	private void requestSights() {
		// Asks for the first page of nine sights, e.g.
		// SIGHT_LIST_URL?pageIndex=0&pageSize=9&ak=<user key>; a network error shows a generic
		// message and stops the progress bar.
		Uri.Builder urlBuilder = Uri.parse(APPConstant.SIGHT_LIST_URL)
				.buildUpon();
		urlBuilder.appendQueryParameter("pageIndex", String.valueOf(0));
		urlBuilder.appendQueryParameter("pageSize", String.valueOf(9));
		urlBuilder.appendQueryParameter("ak",
				UserPreference.getUserKey(getApplicationContext()));
		addRequest(new BasicDataRequest(urlBuilder.toString(),
				SightListData.class, new CodeListener() {

					@Override
					public void onCodeResponse(int code, String message,
							Object data) {
						onSightsLoaded(code, message, (SightListData)data);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						AppUtils.showGenericError(getApplicationContext());
						progressBar.setVisibility(View.GONE);
					}
				}));
	}
	
	/**
	 * Sights are replaced only when the status check passes and the list is non-empty, so a null
	 * or empty list keeps the previous items; the progress bar is hidden on every path.
	 */
	void onSightsLoaded(int code,String message,SightListData listData){
		if(AppUtils.handleResponseStatus(getApplicationContext(),code, message)){
			List<Sight> list = listData.getSightseeings();
			if(list!=null && !list.isEmpty()){
				sights.clear();
				sights.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
		progressBar.setVisibility(View.GONE);
	}
	
}
