/*
 * Edits the user's signature and either returns it to the caller or sends it to the server.
 * onCreate loads the user by the stored id, prefills the input and reads the "data" flag into
 * fromData. saveSignature rejects empty or unchanged text with toasts. With fromData set, it
 * returns the text under "signature" as a result. Otherwise it runs UpdateUserInfoTask, and on
 * success the listener stores the signature on the local user, fires an action carrying it and
 * finishes.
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
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.VolleyEntry;

import java.util.ArrayList;
import java.util.List;

public class PersonSignatureAct extends BaseSessionAct {

    /**
     * Loaded in onCreate; the listener writes the new signature onto this object before saving it.
     */
    User user = null;
    /**
     * Holds the last submitted text so the listener applies the same value that was sent to the
     * server.
     */
    String signature;
    private EditText signatureInput;
    private String originalSignature;
    /**
     * True when launched through start, which sets "data"; when false, saving goes through the
     * server task.
     */
    private boolean fromData =false;


    private void saveSignature() {

        signature = signatureInput.getText().toString();

        if(TextUtils.isEmpty(signature)) {

            // The same toasts used on the name screen are shown here for empty and unchanged
            // signatures.
            AppUtils.showToast(getApplicationContext(), R.string.name_could_not_empty);

        } else if(signature.equals(originalSignature)) {

            AppUtils.showToast(getApplicationContext(), R.string.name_alredy_has_been_used);
        } else {

            if(fromData){
                Intent it = new Intent();
                it.putExtra("signature", signature);
                setResult(Activity.RESULT_OK, it);
                finish();
            }else {

                // The loading dialog stays up until the listener dismisses it, on either outcome.
                showLoadingDialog();
                List<VolleyEntry> params = new ArrayList<VolleyEntry>();
                params.add(new VolleyEntry("signature", signature));
                new UpdateUserInfoTask(getApplicationContext(), listener, params).execute();
            }


        }
    }

    public static void start(Activity act, int requestCode) {
        Intent it = new Intent(act, PersonSignatureAct.class);
        it.putExtra("data" , true);
        act.startActivityForResult(it, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_back:
                finish();
                break;
            case R.id.btn_nav_done:
                saveSignature();
                break;
        }
    }
    private TaskListener listener = new TaskListener(){


        @Override
        public void onResult(boolean success, Bundle args) {
            // On failure, only a generic error is shown; the screen and its input stay as they
            // are.
            dismissLoadingDialog();
            if(success) {
                user.setSignature(signature);
                DBManager.getInstance(getApplicationContext()).saveUser(user);
                AppUtils.showToast(getApplicationContext(), R.string.signature_update_success);
                // The new signature is sent under an extra whose key is the same string as the
                // action name.
                Intent it = new Intent("com.garbetix.appaction_signature_updated");
                it.putExtra("com.garbetix.appaction_signature_updated", signature);
                startIntent(it);
                finish();
            } else {
                AppUtils.showGenericError(getApplicationContext());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_signature);
        signatureInput = (EditText) findViewById(R.id.ed_common_settings_input);
        int userId = UserPreference.getUserId(getApplicationContext());
        user = DBManager.getInstance(getApplicationContext()).findUserById(userId);

        originalSignature = user.getSignature();


        if(!TextUtils.isEmpty(originalSignature)) {
            signatureInput.setText(originalSignature);
            signatureInput.setSelection(originalSignature.length());
        }
        // Read after the user and input are set up; only saveSignature uses it.
        fromData = getIntent().getBooleanExtra("data", false);
    }
}
