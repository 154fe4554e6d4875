/*
 * Hosts a HallNoteFragment in Topic mode. The topic string from the intent is both the screen
 * title and the fragment's topic.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.HallNoteFragment;

/**
 * Hall posts under one topic (hashtag).
 */
public class TopicDynamicAct extends BaseSessionAct {

	public static void callMe(Activity act, String topic) {
		Intent intent = new Intent(act, TopicDynamicAct.class);
		intent.putExtra("topic", topic);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		setTitle(getIntent().getStringExtra("topic"));
		// Only a fresh start creates the fragment; after recreation the fragment manager's
		// restored one is used.
		if (savedInstanceState == null) {
			HallNoteFragment fragment = new HallNoteFragment();
			fragment.setTypeAndTopic(HallNoteFragment.HallNoteType.Topic, getIntent().getStringExtra("topic"));
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
