/*
 * Drives the account tab: shows either a sign-in prompt or the signed-in user's name, avatar,
 * background and a badge for an unread developer reply, and sends each tap to the matching screen.
 * onCreateView binds the views and click handlers, and onActivityCreated fills them from
 * preferences and the local database and starts the ad agent. The badge state lives in the host
 * MainTabAct's hasDevReply flag, shared with this fragment, and the public methods let the host
 * push login, avatar, name and reply changes.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamead.QihooAdAgent;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.FeedbackAct;
import com.garbetix.app.LoginAct;
import com.garbetix.app.MainTabAct;
import com.garbetix.app.PersonInfoAct;
import com.garbetix.app.R;
import com.garbetix.app.SettingAct;
import com.garbetix.app.UserCollectAct;
import com.garbetix.app.UserDynamicAct;
import com.garbetix.app.UserFollowDynamicAct;
import com.garbetix.app.UserTravelDateAct;
import com.garbetix.app.UserTravelNoteAct;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class PersonFragment extends Fragment implements View.OnClickListener {
	private ImageView iv_bg;
	private ImageView iv_head;
	private TextView tv_name;
	private View tv_balloon;
	private View lay_login_first = null;
	private View lay_user_part = null;
	/**
	 * Set only when a user key exists; otherwise it stays 0 and is still passed to the user
	 * screens.
	 */
	private int myId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_person, container, false);
		lay_login_first = view.findViewById(R.id.lay_login_first);
		lay_user_part = view.findViewById(R.id.lay_user_part);
		
		iv_bg = (ImageView) view.findViewById(R.id.iv_head_bg);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_balloon = view.findViewById(R.id.tv_balloon);
		
		view.findViewById(R.id.btn_sign_in).setOnClickListener(this);
		view.findViewById(R.id.lay_head).setOnClickListener(this);
		view.findViewById(R.id.lay_travel_note).setOnClickListener(this);
		view.findViewById(R.id.lay_my_dynamic).setOnClickListener(this);
		view.findViewById(R.id.lay_travel_date).setOnClickListener(this);
		view.findViewById(R.id.lay_follow).setOnClickListener(this);
		view.findViewById(R.id.lay_my_collections).setOnClickListener(this);
		view.findViewById(R.id.lay_setting).setOnClickListener(this);
		view.findViewById(R.id.lay_recommand).setOnClickListener(this);
		view.findViewById(R.id.lay_update).setOnClickListener(this);
		view.findViewById(R.id.lay_feed_back).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because it reads the host activity's flag.
		setUserPart();
		QihooAdAgent.init(getActivity());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sign_in:
			LoginAct.callMe(getActivity());
			break;
		case R.id.lay_travel_note:
			UserTravelNoteAct.callMe(getActivity(), myId);
			break;
		case R.id.lay_travel_date:
			UserTravelDateAct.callMe(getActivity(), myId);
			break;
		case R.id.lay_setting:
			SettingAct.callMe(getActivity());
			break;
		case R.id.lay_head:
			PersonInfoAct.callMe(getActivity());
			break;
		case R.id.lay_my_collections:
			UserCollectAct.callMe(getActivity(),myId);
			break;
		case R.id.lay_my_dynamic:
			UserDynamicAct.callMe(getActivity(),myId);
			break;
		case R.id.lay_feed_back:
			((MainTabAct)getActivity()).hasDevReply = false;
			tv_balloon.setVisibility(View.INVISIBLE);
			FeedbackAct.callMe(getActivity());
			break;
		case R.id.lay_follow:
			UserFollowDynamicAct.callMe(getActivity());
			break;
		case R.id.lay_update:
			checkUpdate();
			break;
		case R.id.lay_recommand:
			QihooAdAgent.loadAd(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog, turns off the agent's own popup so the result is handled here, then
	 * starts the check; the listener dismisses the dialog before acting.
	 */
	void checkUpdate() {
		((BaseActivity)getActivity()).showDialog();
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		    @Override
		    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		    	((BaseActivity)getActivity()).dismissDialog();
		        // Yes opens the update dialog, No and Timeout show their own toasts, and any other
		        // status shows the unknown-error toast.
		        switch (updateStatus) {
		        case UpdateStatus.Yes:
		            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
		            break;
		        case UpdateStatus.No:
		        	AppUtils.showToast(getActivity(), R.string.no_update);
		        	break;
		        case UpdateStatus.Timeout:
		        	AppUtils.showToast(getActivity(), R.string.network_error);
		            break;
		        default:
		        	AppUtils.showToast(getActivity(), R.string.unknow_error);
		        }
		    }
		});
		UmengUpdateAgent.forceUpdate(getActivity());
	}
	
	/**
	 * Login is judged only by whether the stored user key is null or empty.
	 */
	private void setUserPart() {
		String userkey = UserPreference.getUserKey(getActivity());
		if(TextUtils.isEmpty(userkey)) {
			lay_login_first.setVisibility(View.VISIBLE);
			lay_user_part.setVisibility(View.INVISIBLE);
		} else {
			myId = UserPreference.getUserId(getActivity());
			lay_login_first.setVisibility(View.INVISIBLE);
			lay_user_part.setVisibility(View.VISIBLE);
			String userName = UserPreference.getUserName(getActivity());
			tv_name.setText(userName);
			loadAvatar();
			// The badge mirrors the host's flag each time this runs.
			boolean hasDevReply = ((MainTabAct)getActivity()).hasDevReply;
			if(hasDevReply) {
				tv_balloon.setVisibility(View.VISIBLE);
			} else {
				tv_balloon.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Needs the user's record in the local database. The background is stored as a number in text:
	 * "3" loads index 3, while text that fails to parse falls back to index 0, and an empty value
	 * leaves the background unchanged.
	 */
	private void loadAvatar() {
		int myId = UserPreference.getUserId(getActivity());
		User user = DBManager.getInstance(getActivity()).queryUser(myId);
		String avatar = user.getImg();
		AsyncImage.loadHeadWithBorder(getActivity(), avatar, iv_head);

		String userBg = user.getLocal_bg();
		if (!TextUtils.isEmpty(userBg)) {
			int bgIndex = 0;
			try {
				bgIndex = Integer.parseInt(userBg);
			} catch (Exception e) {
			}
			int resId = AppUtils.getUserBgRes(bgIndex);
			AsyncImage.loadUserBg(getActivity(), resId, iv_bg);
		}
	}

	/**
	 * Reruns setUserPart to re-check login state and redraw the tab.
	 */
	public void refreshUserInfo() {
		setUserPart();
	}
	
	public void onAvatarUpdated() {
		loadAvatar();
	}
	
	public void onNameChanged(){
		String userName = UserPreference.getUserName(getActivity());
		tv_name.setText(userName);
	}
	
	/**
	 * Shows the badge without changing the host flag, which the host keeps.
	 */
	public void onReceiveDevReply() {
		tv_balloon.setVisibility(View.VISIBLE);
	}
}
