/*
 * Shows a paged, pull-to-refreshable list of travel themes, and tapping one opens its URL in a web
 * screen titled with the theme's name. loadThemes builds the request from the user key and
 * pageIndex and sends it through the hosting activity. TravelThemeListFrag$2 and $3 write the
 * results back into the package-visible fields themes, pageIndex, adapter and views. No bundle
 * state is saved and no page size is sent.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.WebAct;
import com.garbetix.app.adapter.TravelThemeAdapter;
import com.garbetix.app.model.TravelTheme;
import com.garbetix.app.model.TravelThemeListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.volley.BasicDataRequest;

import java.util.ArrayList;
import java.util.List;

public class TravelThemeListFrag extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Tag passed to addRequest along with each theme request.
	 */
	private final String tag = TravelThemeListFrag.class.getCanonicalName();

	ProgressBar loadingBar = null;
	TextView emptyView;
	PullToRefreshListView listView = null;
	
	TravelThemeAdapter adapter = null;

	/**
	 * Held on the fragment rather than the view, so loaded items outlast a recreated view and
	 * onActivityCreated can skip reloading.
	 */
	List<TravelTheme> themes = new ArrayList<TravelTheme>();
	
	int pageIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_savour_list,
				container, false);

		this.loadingBar = (ProgressBar) rootView.findViewById(R.id.loadingBar);
		this.emptyView = (TextView) rootView.findViewById(R.id.emptyView);

		this.listView = (PullToRefreshListView) rootView
				.findViewById(R.id.dateListView);
		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.listView
				.setOnRefreshListener(new TravelThemeListFrag$1(this));
		this.adapter = new TravelThemeAdapter(getActivity(), themes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads page 0 only when no themes are held yet; otherwise the spinner is simply hidden
		// over the existing items.
		if(themes.isEmpty()) {
			loadThemes(true);
		} else {
			loadingBar.setVisibility(View.INVISIBLE);
		}

	}
	
	
	/**
	 * refresh=true restarts at page 0; otherwise it requests the page at pageIndex, which the
	 * response handler appends.
	 */
	void loadThemes(boolean refresh) {
		if (refresh) {
			pageIndex = 0;
		}

		Uri.Builder builder = Uri.parse(APPConstant.TRAVEL_THEME_LIST_URL).buildUpon();

		builder.appendQueryParameter("ak",
				UserPreference.getUserKey(getActivity()));
		builder.appendQueryParameter("pageIndex",
				String.valueOf(pageIndex));

		BasicDataRequest request = new BasicDataRequest<TravelThemeListData>(
				builder.toString(), TravelThemeListData.class,
				new TravelThemeListFrag$2(this), new TravelThemeListFrag$3(this));

		((BaseActivity) getActivity()).addRequest(request, tag);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TravelTheme theme = (TravelTheme) parent.getAdapter().getItem(position);
		WebAct.startWithName(getActivity(), theme.getUrl(), theme.getName());
	}
}
