/*
 * Opens a dialog at the top of the screen with a text field and a submit button, as wide as the
 * display and 44 dp high. Submit passes the typed text to the optional listener, then dismisses
 * the dialog. The context must be an Activity, because it is cast to read the display metrics.
 */
package com.garbetix.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garbetix.app.R;
import com.garbetix.app.util.AppUtils;

public final class PopSearch {
	public interface OnAlertSelectId {
		public void onClick(int whichButton);
	}

	public interface OnSearchClickListener {
		public void onSearchClick(String s);
	}

	public static Dialog show(final Context context) {
		return show(context, null);
	}

	/**
	 * If the listener is null, submit only dismisses the dialog.
	 */
	public static Dialog show(final Context context,final OnSearchClickListener mOnSearchClickListener) {
		context.getString(R.string.app_cancel);

		final Dialog dlg = new Dialog(context, R.style.PopSearchStyle);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.pop_search, null);
		
		final EditText input = ((EditText) layout.findViewById(R.id.et_input));

		final Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnSearchClickListener != null) {
					String keyword = input.getText().toString();
					mOnSearchClickListener.onSearchClick(keyword);
				}
				dlg.dismiss();
			}
		});

		Window w1 = dlg.getWindow();

		// The window attributes are changed and applied before the content is set and the dialog
		// is shown.
		WindowManager.LayoutParams lp = w1.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.y = cMakeBottom;
		lp.gravity = Gravity.TOP;
		dlg.onWindowAttributesChanged(lp);
		// A touch outside the dialog cancels it.
		dlg.setCanceledOnTouchOutside(true);

		// The width is the display width in pixels, and the height is 44 dp converted to pixels.
		dlg.setContentView(layout, new ViewGroup.LayoutParams(dm.widthPixels, AppUtils.dpToPx(context, 44)));
		dlg.show();
		return dlg;
	}
}
