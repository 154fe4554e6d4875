/*
 * Builds its content in code: a spinner followed by a loading message in a horizontal
 * LinearLayout, inside a dialog styled without a title.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetix.app.R;

/**
 * Indeterminate progress shown while a request runs. Cancelable unless the host calls
 * setCancelable(false). Its content is the fragment's view, so isVisible() is true while it shows.
 */
public class LoadingDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is created, for the no-title flag
		// and the theme to apply.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoadingDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// DialogFragment has created the dialog before onCreateView runs. Touches outside the
		// dialog are ignored.
		getDialog().setCanceledOnTouchOutside(false);
		LinearLayout view = new LinearLayout(getActivity());
		ProgressBar bar = new ProgressBar(getActivity());
		bar.setIndeterminate(true);
		view.addView(bar);
		TextView message = new TextView(getActivity());
		message.setText(R.string.loading_message);
		view.addView(message);
		return view;
	}
}
