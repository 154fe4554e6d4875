/*
 * Shows one user's travel dates in a TravelDateListFrag, with a button that opens the publish
 * screen. The user id and a boolean "data" extra pick the list type. ButterKnife.inject binds the
 * publish button to publishDate.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbetix.app.frag.TravelDateListFrag;
import com.garbetix.app.frag.TravelDateListFrag$DateType;
import com.garbetix.app.preference.UserPreference;

//用户的出行约会列表页，带发布约会按钮
public class UserTravelDateAct extends BaseActivity {

	public static void start(Activity activity,int userId) {
		Intent i = new Intent(activity,UserTravelDateAct.class);
		i.putExtra("id",userId);
		// start always sets "data" to true, so screens opened this way show the Joined list.
		i.putExtra("data",true);
		activity.startActivity(i);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_back :
				finish();
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_date);
		ButterKnife.inject(this);

		int userId = getIntent().getIntExtra("id",0);
		// The fragment is added only on first creation; after recreation the fragment manager
		// already holds it.
		if(savedInstanceState == null){
			boolean isJoined = getIntent().getBooleanExtra("data",false);
			TravelDateListFrag frag = new TravelDateListFrag();
			if(isJoined){
				frag.setDateTypeAndUserId(TravelDateListFrag$DateType.Joined,userId);
			}else{
				frag.setDateTypeAndUserId(TravelDateListFrag$DateType.User,userId);
			}
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.root,frag)
					.commitAllowingStateLoss();
		}

		// The title changes only when the shown id matches the stored user id.
		if(UserPreference.getUserId(getApplicationContext()) == userId){
			((TextView)findViewById(R.id.title)).setText(R.string.date_me);
		}
	}

	//发布约会
	@OnClick(R.id.btn_publish)
	void publishDate(){
		PublishDateAct.openPublish(UserTravelDateAct.this);
	}
}
