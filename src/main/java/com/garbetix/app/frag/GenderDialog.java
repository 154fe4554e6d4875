/*
 * Shows the gender choices from R.array.gender as a titled list and hands the tapped position
 * straight to the listener, with no handling of its own.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garbetix.app.R;

/**
 * Gender choice: position 0 is male, 1 is female (R.array.gender).
 */
@SuppressLint("ValidFragment")
public class GenderDialog extends DialogFragment {

	/**
	 * Passed to setItems unchanged; when it is null, a tap only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener listener = null;

	public GenderDialog() {
		this(null);
	}

	public GenderDialog(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.gender)
				.setItems(R.array.gender, listener)
				.create();
	}
}
