/*
 * Shows a grid of one user's travel notes, either the notes they wrote or the ones they collected,
 * loaded twenty per page with pull-down reload and pull-up paging. setTypeAndId must be called
 * before onActivityCreated, because the first loadData reads type and userId to build the request
 * URL. pageIndex holds the last page loaded, starting at -1, and each request asks for pageIndex +
 * 1. deleteTravelNote removes a note on the server and, on success, also removes it from mList and
 * the local recent-notes store. All requests are queued through the host activity cast to
 * BaseActivity.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.TravelNoteAct;
import com.garbetix.app.adapter.TravelNoteGridAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.TravelNoteListResponse;

import java.util.ArrayList;
import java.util.List;

public class TravelNoteListFrag extends Fragment implements AdapterView.OnItemClickListener {

	private final String TAG = TravelNoteListFrag.class.getName();

	private ProgressBar pBar = null;
	private PullToRefreshGridView pullGirdV = null;
	private TravelNoteGridAdapter mAdapter = null;
	
	private List<TravelNote> mList = new ArrayList<TravelNote>();
	// -1 means nothing loaded yet; the next request asks for pageIndex + 1
	private int pageIndex = -1;
	private TextView tv_no_data;
	/**
	 * Selects the endpoint in loadData. Collect uses the collected-notes path, and any other
	 * value, including an unset null type, uses the user's own-notes path.
	 */
	public enum Type {
		User, Collect
	}

	private Type type;

	/**
	 * Goes into the URL path of both endpoints and stays 0 until setTypeAndId sets it.
	 */
	private int userId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.travel_note_list_frag, container, false);
		pBar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		pullGirdV = (PullToRefreshGridView)view.findViewById(R.id.pull_refresh_grid);
		pullGirdV.setMode(PullToRefreshBase.Mode.BOTH);
		pullGirdV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Back to -1, so the next request asks for page 0 and the response handler clears
				// the old items.
				pageIndex = -1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadData();
			}
		});
		mAdapter = new TravelNoteGridAdapter(getActivity(), mList);
		// The adapter and the click listener are set on the inner GridView from
		// getRefreshableView, not on the pull-to-refresh wrapper.
		GridView gridView = pullGirdV.getRefreshableView();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each call requests page pageIndex + 1, which on a new fragment is page 0.
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TravelNote item = (TravelNote) parent.getAdapter().getItem(position);
		TravelNoteAct.callMe(getActivity(), item.getId());
	}

	public void setTypeAndId(Type type, int userId) {
		this.type = type;
		this.userId = userId;
	}

	private void loadData() {
		String url = "";
		// Example: with type Collect and userId 7, the id is formatted into the collected-notes
		// path; otherwise userId is appended to the user-notes path.
		if (type == Type.Collect) {
			url = String.format("https://api.tripnotes.example/v2/user/%d/collect/travel_notes",
					userId);
		} else {
			url = "https://api.tripnotes.example/travelnotes/user/" + userId;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String userkey = UserPreference.getUserKey(getActivity());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));

		BasicRequest<TravelNoteListResponse> request = new BasicRequest<TravelNoteListResponse>(
				builder.toString(), TravelNoteListResponse.class,
				new Response.Listener<TravelNoteListResponse>() {

					@Override
					public void onResponse(TravelNoteListResponse response) {
						pBar.setVisibility(View.GONE);
						// handleResponse gates every list change; when it fails, only the progress
						// bar and the refresh indicator are reset.
						if (AppUtils.handleResponse(getActivity(), response)) {
							// -1 means a first page or a pull-down reload, so stale items are
							// removed before the new ones are added.
							if(pageIndex == -1) {mList.clear();}
							List<TravelNote> tempList = response.getData()
									.getTravelNotes();

							// pageIndex moves only when items arrive, so after an empty last page
							// a pull-up requests the same page again. Example: pages 0 and 1
							// loaded leave pageIndex at 1, and the next pull-up asks for page 2.
							if ((tempList != null) && (tempList.size() > 0)) {
								pageIndex ++;
								mList.addAll(tempList);
							}
							mAdapter.notifyDataSetChanged();
							if(mList.isEmpty()) {
								tv_no_data.setVisibility(View.VISIBLE);
							} else {
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						pullGirdV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						pBar.setVisibility(View.GONE);
						AppUtils.showGenericError(getActivity());
						pullGirdV.onRefreshComplete();
					}
				});
		((BaseActivity) getActivity()).addRequest(request,
				TAG + "loadData");
	}

	/**
	 * The loading dialog stays up for the request's lifetime, and both callbacks dismiss it.
	 */
	void deleteTravelNote(final TravelNote travelNote) {
		((BaseActivity) getActivity()).showLoadingDialog();

		final long travelId = travelNote.getId();
		String url = String
				.format("https://api.tripnotes.example/travelnotes/%d/delete",
						travelId);
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(
				Request.Method.POST, url, CodeResponse.class,
				new Response.Listener<CodeResponse>() {
					@Override
					public void onResponse(CodeResponse response) {
						((BaseActivity) getActivity()).dismissLoadingDialog();

						if (AppUtils.handleResponse(getActivity(), response)) {
							AppUtils.showToast(getActivity(),
									R.string.delete_travel_note_success);
							// List.remove matches with equals, so this relies on the list holding
							// the note that was passed in.
							mList.remove(travelNote);
							mAdapter.notifyDataSetChanged();
						
							// The local record is keyed by the signed-in user's id, not by the
							// userId this list shows.
							int myId = UserPreference.getUserId(getActivity());
							DBManager.getInstance(getActivity()).deleteRecentNote(myId, travelId);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						((BaseActivity) getActivity()).dismissLoadingDialog();
						AppUtils.showGenericError(getActivity());
					}
				});

		String userkey = UserPreference
				.getUserKey(TravelNoteListFrag.this.getActivity());
		// The user key goes in the POST body here, not in the query string as it does for loads.
		request.addRequestBody("ak", userkey);
		((BaseActivity) getActivity()).addRequest(request, TAG
				+ "deleteTravelNote");
	}
}
