/*
 * Binds five share-platform buttons that already exist in the activity's layout and passes each
 * tap to a Listener as the matching SHARE_MEDIA constant. A separate toggle, shareButtonSetting,
 * keeps a list of the chosen platforms' enum names and sets each button's selected state to match.
 * getShares exposes that list to callers.
 */
package com.garbetix.app.frag;

import android.app.Activity;
import android.view.View;

import com.garbetix.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog implements View.OnClickListener{
	
	private View btn_qzone;
	private View btn_sina;
	private View btn_renren;
	private View btn_weixin;
	private View btn_weixin_py;
	
	/**
	 * Holds SHARE_MEDIA names taken from name(), at most once each, because shareButtonSetting
	 * removes a name that is already present rather than adding it again.
	 */
	private List<String> shareList = new ArrayList<String>();
	
	private Listener mListener = null;
	
	public ShareDialog(Activity act,Listener listener){
		mListener = listener;
		init(act);
	}

	public void init(Activity activity){
		btn_qzone = (View) activity.findViewById(R.id.btn_write_qzone);
		btn_sina = (View) activity.findViewById(R.id.btn_write_weibo);
		btn_renren = (View) activity.findViewById(R.id.btn_write_renren);
		btn_weixin = (View) activity.findViewById(R.id.btn_write_wx);
		btn_weixin_py = (View) activity.findViewById(R.id.btn_write_wxpy);
		
		btn_qzone.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_renren.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		btn_weixin_py.setOnClickListener(this);
		
		// The list is empty when the constructor calls init, so the buttons are marked selected
		// here only if init is called again after choices were made.
		if(!shareList.isEmpty()){
			setDefaultShareButton();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each button id maps to one SHARE_MEDIA value; taps are dropped when no listener was
		// given.
		switch(v.getId()){
			case R.id.btn_write_qzone:
				if(mListener != null){
					mListener.onSocialClick(SHARE_MEDIA.QZONE);
				}
				break;
			case R.id.btn_write_weibo:
				if(mListener!=null){
					mListener.onSocialClick(SHARE_MEDIA.SINA);
				}
				break;
			case R.id.btn_write_renren:
				if(mListener!=null){
					mListener.onSocialClick(SHARE_MEDIA.RENREN);
				}
				break;
			case R.id.btn_write_wx:
				if(mListener != null){
					mListener.onSocialClick(SHARE_MEDIA.WEIXIN);
				}
				break;
			case R.id.btn_write_wxpy:
				if(mListener != null){
					mListener.onSocialClick(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				break;
		}
	}
	
	/**
	 * Toggles one platform: the first call with SINA adds "SINA" and selects its button, and a
	 * second call removes the name and deselects the button.
	 */
	public void shareButtonSetting(SHARE_MEDIA share){
		String shareStr = share.name();
		if(shareList.contains(shareStr)){
			shareList.remove(shareStr);
			if(SHARE_MEDIA.QZONE.equals(share)){
				btn_qzone.setSelected(false);
			}else if(SHARE_MEDIA.SINA.equals(share)){
				btn_sina.setSelected(false);
			}else if(SHARE_MEDIA.RENREN.equals(share)){
				btn_renren.setSelected(false);
			}else if(SHARE_MEDIA.WEIXIN.equals(share)){
				btn_weixin.setSelected(false);
			}else if(SHARE_MEDIA.WEIXIN_CIRCLE.equals(share)){
				btn_weixin_py.setSelected(false);
			}
		}else{
			shareList.add(shareStr);
			if(SHARE_MEDIA.QZONE.equals(share)){
				btn_qzone.setSelected(true);
			}else if(SHARE_MEDIA.SINA.equals(share)){
				btn_sina.setSelected(true);
			}else if(SHARE_MEDIA.RENREN.equals(share)){
				btn_renren.setSelected(true);
			}else if(SHARE_MEDIA.WEIXIN.equals(share)){
				btn_weixin.setSelected(true);
			}else if(SHARE_MEDIA.WEIXIN_CIRCLE.equals(share)){
				btn_weixin_py.setSelected(true);
			}
		}
	}
	
//	设置默认分享按钮
	private void setDefaultShareButton(){
		for(String shareStr: shareList){
			// Turns each stored name back into its enum constant; this works because every name
			// was produced by name() on a constant.
			SHARE_MEDIA share = SHARE_MEDIA.valueOf(SHARE_MEDIA.class,shareStr);
			if(SHARE_MEDIA.QZONE.equals(share)){
				btn_qzone.setSelected(true);
			}else if(SHARE_MEDIA.SINA.equals(share)){
				btn_sina.setSelected(true);
			}else if(SHARE_MEDIA.RENREN.equals(share)){
				btn_renren.setSelected(true);
			}else if(SHARE_MEDIA.WEIXIN.equals(share)){
				btn_weixin.setSelected(true);
			}else if(SHARE_MEDIA.WEIXIN_CIRCLE.equals(share)){
				btn_weixin_py.setSelected(true);
			}
		}
	}
	
	/**
	 * Returns the list itself, so the caller sees later toggles, and any change the caller makes
	 * to the list alters this object's state.
	 */
	public List<String> getShares(){
		return shareList;
	}

	public interface Listener{
		public void onSocialClick(SHARE_MEDIA share);
	}
}
