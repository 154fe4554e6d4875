/*
 * Builds an AlertDialog around a bare EditText and reports its trimmed text to the Listener only
 * when OK is pressed. Cancel closes the dialog without a callback.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.garbetix.app.R;

/**
 * One line of free text; the listener gets the trimmed text when OK is pressed, possibly empty.
 */
@SuppressLint("ValidFragment")
public class InputDialog extends DialogFragment {

	public interface Listener {
		void onClick(String content);
	}

	/**
	 * Defaults to the report-reason title, which both newInstance and the no-argument constructor
	 * keep.
	 */
	private int titleId = R.string.input_report_reason;
	private Listener listener = null;

	public InputDialog() {
	}

	public InputDialog(int titleId, Listener listener) {
		this.titleId = titleId;
		this.listener = listener;
	}

	public static InputDialog newInstance(Listener listener) {
		InputDialog dialog = new InputDialog();
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so that the OK handler can read what the user typed at the moment the
		// button fires.
		final EditText input = new EditText(getActivity());
		return new AlertDialog.Builder(getActivity())
				.setTitle(titleId)
				.setView(input)
				.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// Whitespace-only input becomes an empty string, so the listener must
							// check for emptiness itself.
							listener.onClick(input.getText().toString().trim());
						}
					}
				})
				.setNegativeButton(R.string.app_cancel, null)
				.create();
	}
}
