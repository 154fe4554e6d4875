package com.garbetix.app.frag;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garbetix.app.R;

/**
 * Indeterminate progress shown while a request runs. Cancelable unless the host calls
 * setCancelable(false).
 */
public class LoadingDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.loading_message));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
