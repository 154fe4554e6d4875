/*
 * Shows a list of travel sights held in a fragment from the layout, with a search bar above it.
 * Non-empty search text goes straight to the fragment's startSearch; when opened through
 * callMeForSearch, the boolean "data" extra is true and the fragment is put into
 * waiting-for-search mode during onCreate.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbetix.app.frag.TravelSightListFrag;
import com.garbetix.app.widget.SearchBar;

public class TravelSightListAct extends BaseActivity {

	private SearchBar mSearchBar = null;
	private TravelSightListFrag fragment = null;
	private boolean isSearch = false;

	public static void callMe(Activity act) {
		Intent intent = new Intent(act, TravelSightListAct.class);
		act.startActivity(intent);
	}

	public static void callMeForSearch(Activity act) {
		Intent intent = new Intent(act, TravelSightListAct.class);
		// Read back in onCreate with a default of false, so callMe opens plain list mode.
		intent.putExtra("data", true);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_sight_list);
		mSearchBar = (SearchBar) this.findViewById(R.id.searchbar);
		mSearchBar.setListener(new SearchBar.SearchBarListener() {

			@Override
			public void onTextChanged(CharSequence s) {}

			@Override
			public void onSearch(String content) {
				// Null or empty submissions are dropped, so the fragment only sees non-empty
				// queries.
				if (!TextUtils.isEmpty(content)) {
					fragment.startSearch(content);
				}
			}
		});
		fragment = ((TravelSightListFrag) getSupportFragmentManager()
				.findFragmentById(R.id.fragment));
		isSearch = getIntent().getBooleanExtra("data", false);
		if (isSearch) {
			fragment.waitForSearch(isSearch);
		}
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
}
