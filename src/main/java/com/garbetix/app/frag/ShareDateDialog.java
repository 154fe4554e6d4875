/*
 * Shows a full-width, title-less dialog at the bottom of the screen with three targets. A tap on
 * one reports its code to the OnItemClickListener given to newInstance and closes the dialog. When
 * the dialog goes away, onDismiss tells dismissListener, if one is set, whether it closed without
 * a pick.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garbetix.app.R;
import com.garbetix.app.inter.OnItemClickListener;

@SuppressLint("ValidFragment")
public class ShareDateDialog extends DialogFragment implements View.OnClickListener {

	private OnItemClickListener listener = null;
	private ShareDateDialog$BackDismissListener dismissListener = null;
	/**
	 * Stays true unless a target was tapped, so closing by back or by touching outside reports
	 * true.
	 */
	private boolean cancelOnDismiss = true;
	
	/**
	 * Stores the item listener; without one, taps neither report a code nor close the dialog.
	 */
	public static ShareDateDialog newInstance(OnItemClickListener listener){
		ShareDateDialog frag = new ShareDateDialog();
		frag.listener = listener;
		
		return frag;
	}
	
	@Override
	public void onClick(View v) {
		if(listener!=null){
			// Codes are tv_sina 0, tv_weixin 1 and tv_weibo 2. The flag is cleared before
			// dismissing, so onDismiss reports false.
			switch (v.getId()) {
			case R.id.tv_sina:
				listener.onItemClick(0);
                cancelOnDismiss = false;
				// dismissAllowingStateLoss closes the dialog even after the host's state has been
				// saved.
				dismissAllowingStateLoss();
				break;
			case R.id.tv_weibo:		
				listener.onItemClick(2);
                cancelOnDismiss = false;
				dismissAllowingStateLoss();
				break;
			case R.id.tv_weixin:
				listener.onItemClick(1);
                cancelOnDismiss = false;
				dismissAllowingStateLoss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.TransparentDialogTheme;
		setStyle(style, theme);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.x = 0;
		attrs.y = -1000;
		// Bottom gravity with MATCH_PARENT width places it along the foot of the screen;
		// setCanceledOnTouchOutside lets a tap outside close it.
		attrs.gravity = Gravity.BOTTOM;
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		dialog.onWindowAttributesChanged(attrs);

				
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_share_date, container, false);
		
		v.findViewById(R.id.tv_sina).setOnClickListener(this);
		v.findViewById(R.id.tv_weixin).setOnClickListener(this);
		v.findViewById(R.id.tv_weibo).setOnClickListener(this);

		return v;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(dismissListener!=null){
            dismissListener.onBackDismiss(cancelOnDismiss);
        }
    }
}
