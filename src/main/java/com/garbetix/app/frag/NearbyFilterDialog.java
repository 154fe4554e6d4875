/*
 * Shows a bottom-anchored, full-width sheet where the user picks one gender, one distance and one
 * time option, then confirms. Each option view carries its value as a tag. A click goes through
 * onClick to the matching switch method, which stores the value and highlights only the view with
 * that tag. The positive button hands the three stored values to the Listener and dismisses. The
 * values live in fields, so reopening the same instance has onCreateView reapply them.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener arrives only through the constructor; with the no-arg constructor mListener stays
 * null and the positive button just dismisses.
 */
@SuppressLint("ValidFragment")
public class NearbyFilterDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Time options in seconds: 24 * 60 * 60 = 86400 is one day, so TIME_2, TIME_3 and TIME_4 are
	 * one, two and three days, and TIME_1 of 0 makes NearbyFragment send no time parameter.
	 */
	private final int TIME_1 = 0;
	private final int TIME_2 = 24 * 60 * 60;
	private final int TIME_3 = 2 * 24 * 60 * 60;
	private final int TIME_4 = 3 * 24 * 60 * 60;
	/**
	 * DISTANCE_1 of 0 makes NearbyFragment send no distance parameter; the other values are passed
	 * through unchanged.
	 */
	private final int DISTANCE_1 = 0;
	private final int DISTANCE_2 = 5000;
	private final int DISTANCE_3 = 10000;
	private final int DISTANCE_4 = 20000;

	/**
	 * Defaults select the "all" gender button (tag 2) and the first distance and time options,
	 * matching the fragment's own defaults.
	 */
	private int gender = 2;
	/**
	 * Each list holds one option group; the switch methods scan it by tag, so the order in which
	 * views are added does not matter.
	 */
	private List<View> genderList = new ArrayList<>();
	private int distance = 0;
	private List<View> distanceList = new ArrayList<>();
	private Listener mListener = null;
	private List<View> timeList = new ArrayList<>();
	private int time = 0;
	
	public NearbyFilterDialog() {
	}

	public NearbyFilterDialog(Listener listener) {
		if(listener != null){
			this.mListener = listener;
		}
	}
	
	/**
	 * Only takes visible effect when the view is next created, because the highlight is reapplied
	 * only in onCreateView or on a click.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	// Returns the opposite gender of the logged-in user, or 2 (all) when unknown
	public static int genderByGender(Context context){
		// A logged-in user whose stored sex is neither 0 nor 1 also falls through to 2.
		if(UserPreference.isLoggedIn(context)){
			int userId = UserPreference.getUserId(context);
			User user = DBManager.getInstance(context).findUserById(userId);
			if(user != null){
				int userGender = user.getSex();
				if(userGender == 0) return 1;
				if(userGender == 1) return 0;
			}
		}
		return 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateDialog builds the dialog, or the style would not apply to it.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoadingDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// BOTTOM gravity with MATCH_PARENT width pins the dialog across the bottom of the screen;
		// onWindowAttributesChanged applies the edited params.
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = -1000;
		params.gravity = Gravity.BOTTOM;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.onWindowAttributesChanged(params);
		// Tapping outside dismisses without calling the listener, so selections stay in the fields
		// but are not reported.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_nearby_filter, container, false);

		View gender_all = view.findViewById(R.id.btn_nearby_filter_all);
		gender_all.setOnClickListener(this);
		// onClick and the switch methods cast this tag back to Integer, so every option view must
		// carry one.
		gender_all.setTag(2);
		View gender_male = view.findViewById(R.id.btn_nearby_filter_male);
		gender_male.setOnClickListener(this);
		gender_male.setTag(1);
		View gender_female = view.findViewById(R.id.btn_nearby_filter_female);
		gender_female.setOnClickListener(this);
		gender_female.setTag(0);
		genderList.add(gender_female);
		genderList.add(gender_male);
		genderList.add(gender_all);

		View distance_1 = view.findViewById(R.id.btn_nearby_filter_distance_1);
		distance_1.setOnClickListener(this);
		distance_1.setTag(DISTANCE_1);
		View distance_2 = view.findViewById(R.id.btn_nearby_filter_distance_2);
		distance_2.setOnClickListener(this);
		distance_2.setTag(DISTANCE_2);
		View distance_3 = view.findViewById(R.id.btn_nearby_filter_distance_3);
		distance_3.setOnClickListener(this);
		distance_3.setTag(DISTANCE_3);
		View distance_4 = view.findViewById(R.id.btn_nearby_filter_distance_4);
		distance_4.setOnClickListener(this);
		distance_4.setTag(DISTANCE_4);
		distanceList.add(distance_4);
		distanceList.add(distance_3);
		distanceList.add(distance_2);
		distanceList.add(distance_1);

		// The positive button has no tag and belongs to no group.
		view.findViewById(R.id.btn_positive).setOnClickListener(this);
		
		View time1 = view.findViewById(R.id.btn_nearby_filter_time_1);
		time1.setOnClickListener(this);
		time1.setTag(TIME_1);
		View time2 = view.findViewById(R.id.btn_nearby_filter_time_2);
		time2.setOnClickListener(this);
		time2.setTag(TIME_2);
		// onClick's time cases must list the same ids that are looked up here.
		View time3 = view.findViewById(R.id.btn_nearby_filter_time_4);
		time3.setOnClickListener(this);
		time3.setTag(TIME_3);
		View time4 = view.findViewById(R.id.btn_nearby_filter_time_5);
		time4.setOnClickListener(this);
		time4.setTag(TIME_4);
		timeList.add(time1);
		timeList.add(time2);
		timeList.add(time3);
		timeList.add(time4);
		// Reapplies the stored values, so on the first showing "all", distance_1 and time1 are
		// highlighted.
		switchGender(gender);
		switchDistance(distance);
		switchTime(time);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Reports the current values, then dismisses; dismissAllowingStateLoss does not throw if
		// the host's state was already saved.
		if (id == R.id.btn_positive) {
			if (mListener != null) {
				mListener.onFilter(gender, distance, time);
			}
			dismissAllowingStateLoss();
		} else {
			// The switch method below re-evaluates every view in the group, clearing the others.
			v.setSelected(true);
			switch (id) {
			case R.id.btn_nearby_filter_all:
			case R.id.btn_nearby_filter_male:
			case R.id.btn_nearby_filter_female:
				int tag = (Integer) v.getTag();
				switchGender(tag);
				break;
			case R.id.btn_nearby_filter_distance_1:
			case R.id.btn_nearby_filter_distance_2:
			case R.id.btn_nearby_filter_distance_3:
			case R.id.btn_nearby_filter_distance_4:
				int distanceTag = (Integer) v.getTag();
				switchDistance(distanceTag);
				break;
			case R.id.btn_nearby_filter_time_1:
			case R.id.btn_nearby_filter_time_2:
			case R.id.btn_nearby_filter_time_4:
			case R.id.btn_nearby_filter_time_5:
				int timeTag = (Integer) v.getTag();
				switchTime(timeTag);
				break;
			}
		}
	}

	/**
	 * Stores the value even when no view matches; then the whole group is left unselected. For
	 * example, switchDistance(10000) selects only distance_3.
	 */
	private void switchGender(int tag) {
		gender = tag;
		for (View v : genderList) {
			int vTag = (Integer) v.getTag();
			if (vTag == tag) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}

	private void switchDistance(int tag) {
		distance = tag;
		for (View v : distanceList) {
			int vTag = (Integer) v.getTag();
			if (vTag == tag) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}
	
	private void switchTime(int tag) {
		time = tag;
		for (View v : timeList) {
			int vTag = (Integer) v.getTag();
			if (vTag == tag) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}

	/**
	 * gender is a button tag (0, 1 or 2), distance one of the DISTANCE values, and time one of the
	 * TIME values in seconds.
	 */
	public interface Listener {
		public void onFilter(int gender, int distance, int time);
	}
}
