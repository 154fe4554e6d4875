/*
 * Collects a trimmed name and a tag, hands both to EditTravelNoteInfoAct and then closes itself.
 * The tag starts as walk and changes only through the option dialog, whose chosen row index is
 * mapped to a TravelNoteTag; switchTag then refreshes the label.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.TravelNoteTag;
import com.garbetix.app.util.AppUtils;

/**
 * First step of a new travel note: its name and its kind (R.array.note_tag, as in
 * EditTravelNoteAct). The introduction follows in EditTravelNoteInfoAct, which creates the note.
 */
public class CreateTravelNoteAct extends BaseSessionAct {

	private EditText et_input = null;
	private TextView tv_tag = null;
	private OptionListDialog tagDialog = null;
	private TravelNoteTag tag = TravelNoteTag.walk;

	public static void callMe(Activity act) {
		act.startActivity(new Intent(act, CreateTravelNoteAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_travel_note);
		et_input = (EditText) findViewById(R.id.et_input);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		// Shows the label for the starting walk tag before the user has chosen anything.
		switchTag();
	}

	/**
	 * Maps the current tag to its label. Walk, and any tag other than bicycle or drive, shows the
	 * hiking text.
	 */
	private void switchTag() {
		if (tag == TravelNoteTag.bicycle) {
			tv_tag.setText(R.string.cycling);
		} else if (tag == TravelNoteTag.drive) {
			tv_tag.setText(R.string.driving);
		} else {
			tv_tag.setText(R.string.hiking);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lay_tag:
			// The dialog is built on the first tap and reused, so later taps reopen the same list.
			if (tagDialog == null) {
				tagDialog = new OptionListDialog(R.string.add_tag, R.array.note_tag, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							tag = TravelNoteTag.walk;
							break;
						case 1:
							tag = TravelNoteTag.bicycle;
							break;
						case 2:
							tag = TravelNoteTag.drive;
							break;
						// Any index past 2, for example 3, picks self_service.
						default:
							tag = TravelNoteTag.self_service;
						}
						switchTag();
					}
				});
			}
			showDialogFragment(tagDialog);
			break;
		case R.id.btn_save:
			String name = et_input.getText().toString().trim();
			// A name made only of spaces trims to empty and is refused with a toast.
			if (TextUtils.isEmpty(name)) {
				AppUtils.showToast(getApplicationContext(), R.string.no_input);
			} else {
				EditTravelNoteInfoAct.callMe(this, name, tag);
				// Finished here, so pressing back on the next step does not return to this form.
				finish();
			}
			break;
		}
	}
}
