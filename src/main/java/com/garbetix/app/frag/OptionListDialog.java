/*
 * Builds an AlertDialog list, with an optional title, either from a string-array resource id or
 * from a list of texts. The title id, array id and texts are written to the saved state and read
 * back in onCreateDialog, so a recreated dialog shows the same options. When texts are given, they
 * take precedence over the array id.
 */
package com.garbetix.app.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of options, from a string-array resource or from given texts; the listener gets the
 * position of the chosen option.
 */
@SuppressLint("ValidFragment")
public class OptionListDialog extends DialogFragment {

	/**
	 * Zero means no title, and setTitle is skipped.
	 */
	private int titleId = 0;
	private int arrayId = 0;
	private List<String> items = null;
	private DialogInterface.OnClickListener listener = null;

	public OptionListDialog() {
	}

	public OptionListDialog(int arrayId, DialogInterface.OnClickListener listener) {
		this(0, arrayId, listener);
	}

	public OptionListDialog(int titleId, int arrayId, DialogInterface.OnClickListener listener) {
		this.titleId = titleId;
		this.arrayId = arrayId;
		this.listener = listener;
	}

	public OptionListDialog(int titleId, List<String> items, DialogInterface.OnClickListener listener) {
		this.titleId = titleId;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			titleId = savedInstanceState.getInt("titleId");
			arrayId = savedInstanceState.getInt("arrayId");
			items = savedInstanceState.getStringArrayList("items");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		// A restored bundle gives null items when the dialog was built from an array id, so the
		// resource branch is taken again.
		if (items != null) {
			builder.setItems(items.toArray(new String[items.size()]), listener);
		} else {
			builder.setItems(arrayId, listener);
		}
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("titleId", titleId);
		outState.putInt("arrayId", arrayId);
		// Copied into an ArrayList because the bundle method stores only that type; null stays
		// null.
		outState.putStringArrayList("items", items == null ? null : new ArrayList<String>(items));
	}
}
