/*
 * Shows a paged grid of travel notes for one region, whose id arrives through the fragment
 * arguments set by newInstance. Once the activity exists, init finds the grid and footer, binds an
 * adapter over the shared mList, and asks for the first page. Each loadData call advances page,
 * sends a GET request through the host BaseActivity, and on success appends the notes to mList and
 * refreshes the adapter. judgeData then sets the footer text from hasData and page, and tapping
 * the footer asks for the next page.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.TravelNoteAct;
import com.garbetix.app.adapter.TravelNoteGridAdapter;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.TravelNoteListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.TravelNoteListResponse;

import java.util.ArrayList;
import java.util.List;

public class RegionTravelNoteListFrag extends Fragment implements AdapterView.OnItemClickListener{
	
	private final String TAG = RegionTravelNoteListFrag.class.getName();

	private TravelNoteGridAdapter mAdapter;
	private GridView mListView;
	
	private int regionId;
	
	private ViewGroup footer;
	private ProgressBar pBar;
	private TextView tv_loading;
	
	private List<TravelNote> mList = new ArrayList<TravelNote>();

	/**
	 * Starts at -1 so that the first request, which pre-increments it, asks for pageIndex 0.
	 */
	private int page = -1;
	/**
	 * Set to false once a successful response has an empty or null note list, after which loadData
	 * shows a toast instead of sending a request.
	 */
	private boolean hasData = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.region_travel_note_list_frag, container,false);
		return contentView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when no "id" was stored; getArguments() is non-null only when the
		// fragment was built with newInstance.
		regionId = getArguments().getInt("id", 0);
	}
	public static RegionTravelNoteListFrag newInstance(int id){
		RegionTravelNoteListFrag f = new RegionTravelNoteListFrag();
		Bundle bb = new Bundle();
		bb.putInt("id", id);
		f.setArguments(bb);
		return f;
	}

	/**
	 * Runs from onActivityCreated because it looks views up through getView(), which exists only
	 * after onCreateView has returned.
	 */
	private void init(){
		mListView = (GridView)getView().findViewById(R.id.listview);
		
		footer = (ViewGroup) getView().findViewById(R.id.footer);
		// Clears the background of the footer's first child view.
		footer.getChildAt(0).setBackgroundResource(0);
		tv_loading = (TextView) footer.findViewById(R.id.tv_content);
		pBar = (ProgressBar) footer.findViewById(R.id.progressbar);
		pBar.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		mAdapter = new TravelNoteGridAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		loadData();
		
	}
	
	/**
	 * Resets the footer after a response or error: it hides the spinner and shows "load more"
	 * while more pages may exist; otherwise it shows "no more data" once page is 0 or higher.
	 */
	void judgeData() {
		if (hasData) {
			tv_loading.setText(R.string.load_more);
		} else {
			if (page >= 0) {
				tv_loading.setText(R.string.no_more_data);
			} else {
				tv_loading.setText(R.string.no_data);
			}
		}
		pBar.setVisibility(View.GONE);
		tv_loading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		
		if(hasData){
			tv_loading.setVisibility(View.INVISIBLE);
			pBar.setVisibility(View.VISIBLE);
	        String url = "https://api.travelapp.example/sightseeing/" + "/" + regionId + "/notes";
	        Uri.Builder builder = Uri.parse(url).buildUpon();
	        String ak = UserPreference.getUserKey(getActivity());
	        builder.appendQueryParameter("ak", ak);
	        // Advanced before the request is sent, so the listeners see the page index that was
	        // asked for.
	        ++page;
	        builder.appendQueryParameter("pageIndex", String.valueOf(page));
	        
			BasicRequest<TravelNoteListResponse> request = new BasicRequest<TravelNoteListResponse>(
					Request.Method.GET,
	                builder.toString(),
	                TravelNoteListResponse.class,
	                new Response.Listener<TravelNoteListResponse>() {
	                    @Override
	                    public void onResponse(TravelNoteListResponse response) {
	                    	// When handleResponse returns false, hasData and mList stay unchanged,
	                    	// but the footer is still reset below.
	                    	if (AppUtils.handleResponse(getActivity(), response)) {
	                    		TravelNoteListData data = response.getData();
	                    		List<TravelNote> list = data.getTravelNotes();
			            		if (list!=null && list.size()>0) {
									mList.addAll(list);
									mAdapter.notifyDataSetChanged();
			            			hasData = true;
			            		} else {
			            			hasData = false;
			            		}
	                    	}
	                    	judgeData();
	                    }
	                }, 
	                new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AppUtils.showGenericError(getActivity());
							// Rolls the index back so that the next footer tap asks for the same
							// page again.
							--page;
							judgeData();
						}
	                }
			);
			((BaseActivity)getActivity()).addRequest(request, TAG+"loadData");
		} else {
			if (page >= 0) {
				AppUtils.showToast(getActivity(), R.string.no_more_data);
			} else {
				AppUtils.showToast(getActivity(), R.string.no_data);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from whatever adapter the grid holds, and it is opened only when it is
		// non-null.
		TravelNote tn = (TravelNote)(((Adapter)parent.getAdapter()).getItem(position));
		if(tn != null){
			TravelNoteAct.callMe(getActivity(), tn.getId());
		}
	}
	/**
	 * Sums the measured heights of all adapter rows, the dividers between them and the footer, and
	 * sets the result as the list height. For example, three rows of 100px with 2px dividers and a
	 * 50px footer give 300 + 2*2 + 50 = 354.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0; 
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        

        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {  
           view = listAdapter.getView(i, view, listView);  
           // Only the first row gets layout params, since convertView is passed back in and the
           // same view may be reused for later rows.
           if (i == 0)  
              view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,  
            ViewGroup.LayoutParams.WRAP_CONTENT));  
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();  
        }  
        
         
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        
        // The footer field is only set by init, so this method needs init to have run first.
        footer.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED); 
        int footerHeight = footer.getMeasuredHeight();
        
        params.height = totalHeight
			+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
			+footerHeight;  
                
         listView.setLayoutParams(params);  
         listView.requestLayout();  
    }  
}
