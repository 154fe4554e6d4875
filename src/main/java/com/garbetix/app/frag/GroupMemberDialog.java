/*
 * Offers a group member two actions in an untitled list and maps the tapped row to one of the
 * Listener callbacks. The handler's position test relies on the row order fixed in onCreateDialog,
 * so reordering the items means changing that test too.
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
 * Group chat menu for a member: open the travel date, or leave the group.
 */
@SuppressLint("ValidFragment")
public class GroupMemberDialog extends DialogFragment {

	public interface Listener {
		void onGroupDetailClick();

		void onExitGroupClick();
	}

	private Listener listener = null;

	public GroupMemberDialog() {
		this(null);
	}

	public GroupMemberDialog(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence[] items = new CharSequence[] { getString(R.string.date_group), getString(R.string.exit_group) };
		return new AlertDialog.Builder(getActivity())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A dialog built without a listener still lists the rows, but a tap only
						// closes it.
						if (listener == null) {
							return;
						}
						// Any position other than 0 counts as leaving, which with two rows means
						// row 1.
						if (which == 0) {
							listener.onGroupDetailClick();
						} else {
							listener.onExitGroupClick();
						}
					}
				})
				.create();
	}
}
