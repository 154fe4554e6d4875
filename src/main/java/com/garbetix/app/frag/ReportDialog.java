/*
 * Reads the reason texts from resources when the dialog is built and reports the tapped text
 * together with its position, so callers can test the index without comparing strings.
 */
package com.garbetix.app.frag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garbetix.app.R;

/**
 * Report reasons (R.array.report_reasons). The listener gets the reason text and its index; the
 * last reason means "other", and the callers then ask for free text.
 */
public class ReportDialog extends DialogFragment {

	public interface Listener {
		void onReportSelected(String reason, int index);
	}

	private Listener listener = null;

	public static ReportDialog newInstance(Listener listener) {
		ReportDialog dialog = new ReportDialog();
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Final, so that the click handler looks up the tapped reason in the same array that
		// filled the list.
		final String[] reasons = getResources().getStringArray(R.array.report_reasons);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.report_reason)
				.setItems(reasons, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a listener the tap only closes the dialog.
						if (listener != null) {
							listener.onReportSelected(reasons[which], which);
						}
					}
				})
				.create();
	}
}
