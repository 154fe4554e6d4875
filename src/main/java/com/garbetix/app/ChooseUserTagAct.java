/*
 * Shows a grid of user tags and lets the user pick up to three. On confirm it either returns them
 * to the caller or saves them and opens the main tabs. startForResult sets the boolean data extra
 * that onCreate stores in pickForResult; start leaves it false.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbetix.app.adapter.UserTagPicAdapter;
import com.garbetix.app.model.UserTag;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.VolleyEntry;

import java.util.ArrayList;
import java.util.List;

public class ChooseUserTagAct extends BaseActivity implements AdapterView.OnItemClickListener{
	public static void start(Activity act) {
		act.startActivity(new Intent(act, ChooseUserTagAct.class));
	}

	public static void startForResult(Activity act, int requestCode) {
		Intent intent = new Intent(act, ChooseUserTagAct.class);
		intent.putExtra("data", true);
		act.startActivityForResult(intent, requestCode);
	}

	private GridView tagGrid = null;
	private UserTagPicAdapter tagAdapter = null;
	/**
	 * Cap checked in onItemClick and shown in the limit toast.
	 */
	private final int maxTags = 3;
	private boolean pickForResult = false;
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// confirm button
		case R.id.btn_submit:
			afterSetContentView();
			break;
		case R.id.navi_left_button:
			finish();
			break;
		}
	}
	
	/**
	 * An empty selection only shows a toast and keeps the screen open. Otherwise the tags are
	 * joined by AppUtils.joinWithSemicolon. In result mode the joined string goes back as the tags
	 * extra with RESULT_OK. Otherwise it is posted as the tags parameter through
	 * UpdateUserInfoTask and MainTabAct is started. The screen finishes in both cases.
	 */
	void afterSetContentView() {
		if (tagAdapter.selectedTags.isEmpty())
			AppUtils.showToast(this.getApplicationContext(), R.string.input_tag_field);
		else {
			String tags = AppUtils.joinWithSemicolon(tagAdapter.selectedTags);
			if (this.pickForResult) {
				Intent data = new Intent();
				data.putExtra("tags", tags);
				setResult(Activity.RESULT_OK, data);
			} else {
				List<VolleyEntry> postParams = new ArrayList<VolleyEntry>();
				postParams.add(new VolleyEntry("tags", tags));
				new UpdateUserInfoTask(this.getApplicationContext(), null, postParams).execute(new Void[0]);
				MainTabAct.start(this);
			}
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_tag_act);
		tagGrid = (GridView) findViewById(R.id.tag_grid);
		tagAdapter = new UserTagPicAdapter(this);
		tagGrid.setAdapter(tagAdapter);
		tagGrid.setOnItemClickListener(this);
		this.pickForResult = this.getIntent().getBooleanExtra("data", false);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserTag userTag = (UserTag) parent.getAdapter().getItem(position);
		String tagName = userTag.name;
		// Deselecting is always allowed. A new tag is added only while fewer than maxTags are
		// chosen, so a fourth pick shows the limit toast instead.
		if (tagAdapter.selectedTags.contains(tagName))
			tagAdapter.toggleTag(tagName, view);
		else {
			if (tagAdapter.selectedTags.size() < maxTags)
				tagAdapter.toggleTag(tagName, view);
			else
				AppUtils.showCharSequenceToast(this, (CharSequence) getResources().getString(R.string.reach_max_tag_selection, maxTags));
		}
	}
}
