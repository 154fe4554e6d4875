/*
 * Hosts a UserListFragment of the ExpandPhotoLiked type for the request id passed in the "id"
 * extra, which defaults to 0 when absent. The fragment is added only on first creation, since the
 * fragment manager restores it after recreation.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.UserListFragment;

public class ExpandPhotoLikedUserAct extends BaseActivity {
	
	public static void start(Activity context, int requestId) {
		Intent intent = new Intent(context, ExpandPhotoLikedUserAct.class);
		intent.putExtra("id", requestId);
		context.startActivity(intent);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_expand_photo_like);  
		if (savedInstanceState == null) {
			int requestId = getIntent().getIntExtra("id", 0);
			UserListFragment fragment = new UserListFragment();
			fragment.setUserTypeWithRequestId(UserListFragment.UserType.ExpandPhotoLiked, requestId);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
		}
	} 
}
