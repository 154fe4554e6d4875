/*
 * Edits the user's name and hands it back to the caller as a result. onCreate loads the current
 * user by the stored id and prefills the input with the existing name, with the cursor at the end.
 * saveName rejects an empty entry and one equal to the current name, each with a toast. Otherwise
 * it returns the new name under "name" and finishes; nothing is saved locally or sent to the
 * server here.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;

public class PersonNameAct extends BaseSessionAct {


    private User user = null;
    private EditText nameInput;
    private String originalName;
    private String newName;


    private void saveName() {

        newName = nameInput.getText().toString();


        // Only a zero-length entry is rejected here; an entry of spaces passes this check.
        if(TextUtils.isEmpty(newName)) {

            AppUtils.showToast(getApplicationContext(), R.string.name_could_not_empty);

        } else if(newName.equals(originalName)) {

            // An unchanged name gets this toast and the screen stays open.
            AppUtils.showToast(getApplicationContext(), R.string.name_alredy_has_been_used);
        } else {

            Intent it = new Intent();
            it.putExtra("name", newName);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }

    public static void start(Activity act, int requestCode) {
        Intent it = new Intent(act, PersonNameAct.class);
        it.putExtra("data", true);
        act.startActivityForResult(it, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_back:
                finish();
                break;
            case R.id.btn_nav_done:
                saveName();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_name);
        nameInput = (EditText) findViewById(R.id.ed_common_settings_input);
        int userId = UserPreference.getUserId(getApplicationContext());
        user = DBManager.getInstance(getApplicationContext()).findUserById(userId);
        // originalName may be empty or null. In that case the input stays blank, and any non-empty
        // entry counts as changed, since equals against null is false.
        originalName = user.getUsername();

        if (!TextUtils.isEmpty(originalName)) {
            nameInput.setText(originalName);
            nameInput.setSelection(originalName.length());
        }
    }
}
