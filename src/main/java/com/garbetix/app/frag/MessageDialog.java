/*
 * Builds an AlertDialog from a message resource id. It keeps that id in the saved state, so a
 * recreated dialog shows the same text.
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
 * Asks the user to confirm a message; the listener runs only for the OK button.
 */
@SuppressLint("ValidFragment")
public class MessageDialog extends DialogFragment {

	/**
	 * Zero until it is set by the two-argument constructor or restored from the saved state.
	 */
	private int messageId = 0;
	private DialogInterface.OnClickListener listener = null;

	public MessageDialog() {
	}

	public MessageDialog(int messageId, DialogInterface.OnClickListener listener) {
		this.messageId = messageId;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation, the no-argument constructor has left messageId at 0, so the saved
		// value is read back before the dialog is built.
		if (savedInstanceState != null) {
			messageId = savedInstanceState.getInt("messageId");
		}
		return new AlertDialog.Builder(getActivity())
				.setMessage(messageId)
				.setPositiveButton(R.string.app_ok, listener)
				.setNegativeButton(R.string.app_cancel, null)
				.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("messageId", messageId);
	}
}
