/*
 * Offers the group owner three actions in an untitled list and forwards the tapped row to the
 * matching Listener callback. The items array and the switch in the click handler share one order:
 * remove member, group detail, dissolve.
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
 * Group chat menu for the group's owner: remove members, open the travel date, dissolve the group.
 */
@SuppressLint("ValidFragment")
public class GroupOwnerDialog extends DialogFragment {

	public interface Listener {
		void onDeleteMemberClick();

		void onGroupDetailClick();

		void onDeleteGroupClick();
	}

	private Listener listener = null;

	public GroupOwnerDialog() {
		this(null);
	}

	public GroupOwnerDialog(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence[] items = new CharSequence[] { getString(R.string.delete_group_member),
				getString(R.string.date_group), getString(R.string.delete_group) };
		return new AlertDialog.Builder(getActivity())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a listener the tap only dismisses the dialog.
						if (listener == null) {
							return;
						}
						// Positions 0 and 1 map directly. The default branch takes row 2, the
						// dissolve item, and would also take any row added after it.
						switch (which) {
						case 0:
							listener.onDeleteMemberClick();
							break;
						case 1:
							listener.onGroupDetailClick();
							break;
						default:
							listener.onDeleteGroupClick();
							break;
						}
					}
				})
				.create();
	}
}
