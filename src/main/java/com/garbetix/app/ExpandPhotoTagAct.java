/*
 * Shows media filtered by the tag from the "tags" extra, with that tag as the screen title, by
 * adding an ExpandMediaListFragment to the container on first creation; the back button finishes.
 * ButterKnife.inject runs after setContentView so that tv_title can be found.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.frag.ExpandMediaListFragment;

public class ExpandPhotoTagAct extends BaseSessionAct {
	@InjectView(R.id.tv_title) TextView tv_title;
	
	ExpandMediaListFragment mediaFragment;

	public static void start(Activity context, String tag) {
		Intent intent = new Intent(context, ExpandPhotoTagAct.class);
		intent.putExtra("tags", tag);
		context.startActivity(intent);
	}

 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_expand_photo_tag);
		ButterKnife.inject(this);
		// On recreation the restored fragment is reused, so no second fragment is added.
		if (savedInstanceState == null) {   
			String tag = getIntent().getStringExtra("tags"); 
			tv_title.setText(tag);
			mediaFragment = new ExpandMediaListFragment();  
			mediaFragment.filterByTag(tag); 
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, mediaFragment).commitAllowingStateLoss();
		}
	}
}
