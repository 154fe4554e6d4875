/*
 * Hosts three travel-date list tabs in lay_container and switches between them through a
 * TabFragmentAdapter built on the child fragment manager. Position 1 lists all dates, position 2
 * filters by the stored city, and position 0 shows hot dates. Position 1 is chosen the first time
 * the activity is created. Child fragments are written to the saved state under the adapter's tags
 * and looked up by those tags when the view is rebuilt, while the search field and FAQ icon open
 * their own screens.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbetix.app.R;
import com.garbetix.app.SearchTravelDateAct;
import com.garbetix.app.TravelDateFAQAct;
import com.garbetix.app.adapter.TabFragmentAdapter;
import com.garbetix.app.preference.LocationPreference;

/**
 * "约游"页
 */
public class TravelDateFragmentV3 extends Fragment implements View.OnClickListener {

    /**
     * -1 means no tab has been chosen; onActivityCreated selects the default only then, so a tab
     * already picked through setCurrentItem is kept.
     */
    private int currentItem = -1;
    private MyTabFragmentAdapter mAdapter = null;
    private FrameLayout lay_container = null;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (currentItem == -1) {
            currentItem = 1;
            mAdapter.switchTo(currentItem);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_travel_date_v3, container, false);
        
        contentView.findViewById(R.id.tv_fake_search).setOnClickListener(this);
        contentView.findViewById(R.id.ic_date_faq).setOnClickListener(this);
 
        lay_container = (FrameLayout)contentView.findViewById(R.id.lay_container);
        
        // The adapter is kept across view recreation, so it is built only on the first
        // onCreateView.
        if (mAdapter == null) {
            mAdapter = new MyTabFragmentAdapter(getChildFragmentManager());
        }
        
        // Only on recreation: each child saved under its tag is fetched back from the bundle.
        if (savedInstanceState != null) {
        	FragmentManager fragManager = getChildFragmentManager();
            // 从SaveInstanceState中取回已保存的Fragment
            for (int i = 0; i < mAdapter.getCount(); i++) {
            	String tag = mAdapter.findTag(i);
            	Fragment fragment = fragManager.getFragment(savedInstanceState, tag);
                if (fragment != null) {
                    fragManager.saveFragmentInstanceState(fragment);
                }
            }
        }
        
        return contentView;
    }
    
    @Override
    public void onDestroyView() {
	    super.onDestroyView();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Each existing child is stored in outState under its adapter tag, the same tag
    	// onCreateView reads back; tabs never created are skipped.
    	if (outState != null && mAdapter != null) {
	        FragmentManager fragManager = getChildFragmentManager();
	        // 将Fragment保存到SaveInstanceState当中
	        for (int i = 0; i < mAdapter.getCount(); i++) {
	        	String tag = mAdapter.findTag(i);
	            Fragment fragment = fragManager.findFragmentByTag(tag);
	            if (fragment != null) {
	            	fragManager.putFragment(outState, tag, fragment);
	            }
	        }
    	}
    }

    private class MyTabFragmentAdapter extends TabFragmentAdapter {

        public MyTabFragmentAdapter(FragmentManager fm) {
			// Child fragments are placed in lay_container of this fragment's layout.
			super(fm, R.id.lay_container);
		}

		@Override
        public Fragment createFragment(int position) {
            TravelDateListFrag frag = new TravelDateListFrag();
            // Any position other than 1 and 2, including 0, gives the hot list.
            if (position == 1) {
            	frag.setDateType(TravelDateListFrag$DateType.All);
            } else if (position == 2) {
            	// The city is read from LocationPreference at the moment this tab's fragment is
            	// created.
            	String city = LocationPreference.getCity(TravelDateFragmentV3.this.getActivity());
            	frag.filterByCity(city);
            } else {
            	frag.setDateType(TravelDateListFrag$DateType.Hot);
            }
            return frag;
        }

        /**
         * Three tabs, at positions 0 to 2.
         */
        public int getCount() {
            return 3;
        }
    };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fake_search:
			SearchTravelDateAct.callMe(getActivity());
			break;
		case R.id.ic_date_faq:
			TravelDateFAQAct.callMe(getActivity());
			break;

		default:
			break;
		}
	}
	
    /**
     * Needs mAdapter, which exists only after onCreateView; an earlier call throws
     * NullPointerException.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        mAdapter.switchTo(index);
    }
}
