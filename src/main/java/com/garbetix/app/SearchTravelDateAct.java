/*
 * Search screen for travel dates. A fragment set to search mode lists the results, and a panel
 * above it shows hot keywords fetched once from onCreate. The keywords fill the hotkey list, which
 * the inner adapter reads directly, and tapping one puts that word into the search bar. Submitting
 * non-empty text hides the keyword panel and passes the text to the fragment.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.frag.TravelDateListFrag;
import com.garbetix.app.frag.TravelDateListFrag$DateType;
import com.garbetix.app.model.HotKeyData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.PlaceChildLayout;
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述 ：搜索约游列表
 */
public class SearchTravelDateAct extends BaseActivity {
	private final String TAG = SearchTravelDateAct.class.getName();
	private SearchBar mSearchBar = null;
	private TravelDateListFrag fragment = null;
	private ViewGroup lay_container = null;
	private PlaceChildLayout layout = null;
	/**
	 * Reads the hotkey list directly, so layout must be refreshed whenever that list is changed.
	 */
	private PlaceChildLayoutAdapter mAdapter = null;
	/** 热点数据 */
	private List<String> hotkey = new ArrayList<String>();
	private ProgressBar pBar = null;
	
	public static void callMe(Activity act){
		Intent intent = new Intent(act, SearchTravelDateAct.class);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_travel_date);
		
		mSearchBar = (SearchBar) findViewById(R.id.searchbar);
		mSearchBar.setListener(new SearchBar.SearchBarListener() {
			
			@Override
			public void onTextChanged(CharSequence s) {
			}
			
			@Override
			public void onSearch(String content) {
				// Empty submissions are ignored, and the hot keyword panel stays visible.
				if(!TextUtils.isEmpty(content)){
					lay_container.setVisibility(View.INVISIBLE);
					fragment.searchByKeyword(content);				
				}
			}
		});
		
		// The fragment is looked up after setContentView, because findFragmentById finds it only
		// once the layout is inflated.
		fragment = (TravelDateListFrag) getSupportFragmentManager().findFragmentById(R.id.fragment);
		fragment.setDateType(TravelDateListFrag$DateType.Search);
		
		lay_container = (ViewGroup) findViewById(R.id.lay_container);
		layout = (PlaceChildLayout) lay_container.findViewById(R.id.lay_place);
		pBar = (ProgressBar) lay_container.findViewById(R.id.progressbar);
		
		mAdapter = new PlaceChildLayoutAdapter();
		layout.setAdapter(mAdapter);
		layout.setOnItemClickListener(new PlaceChildLayout.OnItemClickListener() {
			
			@Override
			public void onItemClick(PlaceChildLayout parent, View view, int position) {
				// Items are hotkey strings, so the cast holds. The word only fills the search bar
				// text.
				String text = (String) parent.getAdapter().getItem(position);
				mSearchBar.injectText(text);
			}
		});
		
		loadData();
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	void loadData(){
		
		String userkey = UserPreference.getUserKey(getApplicationContext());
		Uri.Builder builder = Uri.parse("https://api.tripapp.example/yue_you/hotkey").buildUpon();
		builder.appendQueryParameter("ak", userkey);
		
		BasicDataRequest<HotKeyData> request = new BasicDataRequest<HotKeyData>(
				builder.toString(), HotKeyData.class,
				new CodeListener<HotKeyData>() {

					@Override
					public void onCodeResponse(int code,String message,HotKeyData response) {
						// The progress bar is hidden before the status check, so it goes away even
						// when the server reports a failure code.
						pBar.setVisibility(View.GONE);
						if(AppUtils.handleResponseStatus(
								getApplicationContext(), code, message) == true){
							List<String> tempList = response.getHotkey();
							// A null or empty keyword list keeps whatever was shown before.
							if(tempList != null && tempList.isEmpty() == false){
								hotkey.clear();
								hotkey.addAll(tempList);
								// hotkey is refilled in place, the same list object the adapter
								// reads, so a refresh is enough to show the new words.
								layout.notifyDataSetChanged();
							}
						}
					}
					
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pBar.setVisibility(View.GONE);
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, new StringBuilder(TAG).append("loadData").toString());
	}

	private class PlaceChildLayoutAdapter extends BaseAdapter{

		/**
		 * Resolved when the adapter is built in onCreate, through the enclosing activity's
		 * resources.
		 */
		private int textColor = getResources().getColor(R.color.base);
		@Override
		public int getCount() {
			return hotkey.size();
		}

		@Override
		public Object getItem(int position) {
			return hotkey.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// Each call builds a new TextView whose size depends on its position, so the
				// keywords appear in mixed sizes.
				TextView tv = new TextView(SearchTravelDateAct.this);
				tv.setTextColor(textColor);
				String item = (String) getItem(position);
				tv.setText(item);
				float size = 16.0f;
				// Positions 0 to 7 have fixed sizes. After that, position % 3 picks 18 for
				// remainder 1, 14 for remainder 2, and keeps 16 for remainder 0. So positions 8, 9
				// and 10 get 14, 16 and 18.
				switch (position) {
				case 0:
					size = 19.0f;
					break;
				case 1:
					size = 17.0f;
					break;
				case 2:
					size = 16.0f;
					break;
				case 3:
					size = 14.0f;
					break;
				case 4:
					size = 15.0f;
					break;
				case 5:
					size = 16.0f;
					break;
				case 6:
					size = 17.0f;
					break;
				case 7:
					size = 18.0f;
					break;
				default:
					int sub = position % 3;
					if(sub == 1){
						size = 18.0f;
					}else if(sub==2){
						size = 14.0f;
					}
					break;
				}
				// The one-argument setTextSize takes scaled pixels (sp).
				tv.setTextSize(size);
				return tv;
		}
		
	}
}
