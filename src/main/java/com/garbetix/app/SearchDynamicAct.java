/*
 * Shows a media search: a search bar over an ExpandMediaListFragment that is switched into search
 * mode with showSearch before it is added. Each submitted keyword goes straight to the fragment's
 * search, and text changes are ignored.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.frag.ExpandMediaListFragment;
import com.garbetix.app.widget.SearchBar;
import com.garbetix.app.widget.SearchBar.SearchBarListener;

public class SearchDynamicAct extends BaseSessionAct{

	@InjectView(R.id.searchbar) SearchBar searchbar;
	
	private ExpandMediaListFragment mediaFragment;
	
	 public static void start(Activity activity){
		 Intent intent = new Intent(activity,SearchDynamicAct.class);
		 activity.startActivity(intent);
	 }
	 
	 
	 private void applySearch(String keyword){
		 mediaFragment.search(keyword);
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_search_dynamic);
		ButterKnife.inject(this);
		if(savedInstanceState==null){
			mediaFragment = new ExpandMediaListFragment();
			mediaFragment.showSearch();
			getSupportFragmentManager().beginTransaction().add(R.id.frag_container, mediaFragment).commitAllowingStateLoss();
		}else{
			// After recreation the restored fragment is looked up by its container id instead of a
			// second one being created, so searches reach the instance that is on screen.
			mediaFragment = (ExpandMediaListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container);
		}
		
		searchbar.setListener(new SearchBarListener() {
			
			@Override
			public void onTextChanged(CharSequence keyword) {
			}
			
			@Override
			public void onSearch(String keyword) {
				applySearch(keyword);				
			}
		});
		
	}
}
