/*
 * Shows a scrolling list of travel notes from one of five sources chosen by V2Type, twenty per
 * page, with pull-down reload and pull-up paging. The type must be set through setTypeAndId or
 * setType before onActivityCreated runs the first loadData; the user, collected and sightseeing
 * sources also need the id. pageIndex holds the last page loaded, starting at -1, and each request
 * asks for pageIndex + 1. deleteTravelNote calls the server and also clears the local recent-note
 * record, while onNoteDelted only updates the list in memory. Requests are queued through the host
 * activity cast to BaseActivity.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.TravelNoteAct;
import com.garbetix.app.adapter.V2NoteAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.TravelNoteListResponse;

import java.util.ArrayList;
import java.util.List;

public class TravelNoteListFragV2 extends Fragment implements AdapterView.OnItemClickListener {

	private final String TAG = TravelNoteListFragV2.class.getName();

	private ProgressBar pBar = null;
	private PullToRefreshListView pullListV = null;
	private V2NoteAdapter mAdapter = null;
	
	private List<TravelNote> mList = new ArrayList<TravelNote>();
	// -1 means nothing loaded yet; the next request asks for pageIndex + 1
	private int pageIndex = -1;
	private TextView tv_no_data;
	/**
	 * Each value picks an endpoint in loadData. Latest and an unset type share the general notes
	 * endpoint without the recommend flag.
	 */
	public enum V2Type {
		User,Collect,Sight,Recommend,Latest
	}

	private V2Type type;

	/**
	 * This id goes into the URL path for User, Collect and Sight; Recommend and Latest ignore it.
	 */
	private int requestId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_travel_note_v2, container, false);
		pBar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		pullListV = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
		pullListV.setMode(PullToRefreshBase.Mode.BOTH);
		pullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = -1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		// Tapping a row's head opens that user's profile, separate from the row click that
		// onItemClick handles.
		mAdapter = new V2NoteAdapter(getActivity(), mList, new HeadClickListener() {
			@Override
			public void onHeadClick(User user) {
				AppUtils.openUserProfile(getActivity(), user.getId());
			}
		});
		ListView listView = pullListV.getRefreshableView();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TravelNote item = (TravelNote) parent.getAdapter().getItem(position);
		TravelNoteAct.callMe(getActivity(), item.getId());
	}

	public void setTypeAndId(V2Type type, int userId) {
		this.type = type;
		this.requestId = userId;
	}
	/**
	 * Leaves requestId as it was (0 unless set earlier), which suits Recommend and Latest since
	 * they ignore it.
	 */
	public void setType(V2Type type) {
		this.type = type;
	}

	private void loadData() {
		String url = "";
		// equals is called on the constant, so a null type falls through to the last branch
		// instead of throwing.
		if (V2Type.Collect.equals(type)) {
			url = String.format("https://api.tripnotes.example/v2/user/%d/collect/travel_notes",
					requestId);
		} else if(V2Type.Sight.equals(type)){
			url = String.format("https://api.tripnotes.example/v2/sightseeing/%d/notes",
					requestId);
		}  else if(V2Type.Recommend.equals(type)){
			url = "https://api.tripnotes.example/v2/travelnotes";
		}  else if(V2Type.User.equals(type)){
			url = "https://api.tripnotes.example/travelnotes/user/" + requestId;
		} else {
			url = "https://api.tripnotes.example/v2/travelnotes";
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Recommend and Latest share the general notes path, and only this flag tells them apart.
		if(V2Type.Recommend.equals(type)) {
			builder.appendQueryParameter("recommend", String.valueOf(true));
		}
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
						if (AppUtils.handleResponse(getActivity(), response)) {
							// -1 means a first page or a pull-down reload, so stale items are
							// dropped first.
							if(pageIndex == -1) {mList.clear();}
							List<TravelNote> tempList = response.getData()
									.getTravelNotes();

							// pageIndex moves only when items arrive. Example: pages 0 and 1
							// loaded leave pageIndex at 1, so the next request asks for page 2. If
							// page 2 is empty, the hint toast shows and the next pull-up asks for
							// page 2 again; an empty first page shows the info toast instead.
							if ((tempList != null) && (tempList.size() > 0)) {
								pageIndex ++;
								mList.addAll(tempList);
							}else {
								if(pageIndex == -1) {
									AppUtils.showInfoToast(getActivity());
								} else {
									AppUtils.showHintToast(getActivity());
								}
							}
							mAdapter.notifyDataSetChanged();
							if(mList.isEmpty()) {
								tv_no_data.setVisibility(View.VISIBLE);
							} else {
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						// Called after both accepted and rejected responses, so the pull indicator
						// always stops.
						pullListV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						pBar.setVisibility(View.GONE);
						AppUtils.showGenericError(getActivity());
						pullListV.onRefreshComplete();
					}
				});
		((BaseActivity) getActivity()).addRequest(request,
				TAG + "loadData");
	}

	/**
	 * The loading dialog stays open until either callback dismisses it, and the user key is sent
	 * in the POST body.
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
							// List.remove matches by equals, so this relies on the list holding
							// the passed note.
							mList.remove(travelNote);
							mAdapter.notifyDataSetChanged();
						
							// The local recent-note record is keyed by the signed-in user's id,
							// not by requestId.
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
				.getUserKey(TravelNoteListFragV2.this.getActivity());
		request.addRequestBody("ak", userkey);
		((BaseActivity) getActivity()).addRequest(request, TAG
				+ "deleteTravelNote");
	}

    /**
     * Removes the first note whose id equals tragerNoteId, with no network call, and does nothing
     * when the list is empty or no id matches. Example: with ids 3, 5 and 9 and an argument of 5,
     * the list keeps 3 and 9 and the adapter is refreshed.
     */
    public void onNoteDelted(long tragerNoteId) {
		if(!mList.isEmpty()) {
			TravelNote delete = null;
			for(TravelNote note : mList) {
				if(note.getId() == tragerNoteId) {
					delete = note;
					break;
				}
			}
			if(delete != null) {
				mList.remove(delete);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
