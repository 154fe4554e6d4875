/*
 * Lets the user pick a birthday and derives age and constellation from it. The date dialog
 * callback rejects future dates, stores the birthday in seconds and updates three text views. On
 * done, saveBirthday either hands the three values back to the caller as a result, or sends the
 * birthday to the server through UpdateUserInfoTask. In that second case, the listener saves the
 * user locally and finishes. The forResult flag, read from the "data" extra in onCreate, picks
 * between those two paths.
 */
package com.garbetix.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.DatePickDialog;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.volley.VolleyEntry;

import java.util.ArrayList;
import java.util.List;

public class PersonBirthdayAct extends BaseSessionAct {

    /**
     * Created on the first tap of the birthday row and reused afterwards, so its date listener is
     * set only once.
     */
    private DatePickDialog datePickDialog = null;
    // view
    TextView birthdayView, ageView, constellationView;
    // data
    long birthday;
    /**
     * birthday, age and constellation stay 0 until a date is picked or loaded, and saveBirthday
     * passes on whatever they hold.
     */
    int age;
    int constellation;
    String ageText;
    String constellationText;
    /**
     * True when launched through start, which sets "data"; it selects returning a result over the
     * server update.
     */
    private boolean forResult;
    /**
     * Read from a "birthday" boolean extra; when false, the stored user is loaded and shown.
     */
    private boolean hasBirthday;

    /**
     * Loaded in onCreate only when hasBirthday is false; the server listener updates and saves
     * this object.
     */
    User user = null;

    private void saveBirthday() {

        // The result carries the birthday in seconds, the age, and the constellation index under
        // "horoscope".
        if(forResult) {
            Intent it = new Intent();
            it.putExtra("birthday", birthday);
            it.putExtra("age", age);
            it.putExtra("horoscope", constellation);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else {

            // Only the birthday is sent to the server; age and constellation are applied locally
            // once the task reports success.
            showLoadingDialog();
            List<VolleyEntry> params = new ArrayList<VolleyEntry>();
            params.add(new VolleyEntry("birthday", String.valueOf(birthday)));
            new UpdateUserInfoTask(getApplicationContext(), listener, params).execute();
        }
    }

    /**
     * Sets "data" to true so forResult is on and done hands the values back instead of calling the
     * server.
     */
    public static void start(Activity act, int requestCode) {
        Intent it = new Intent(act, PersonBirthdayAct.class);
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
                saveBirthday();
            break;
            case R.id.person_my_birthday_ll:
                if(datePickDialog==null){
                    datePickDialog = new DatePickDialog(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picked date is turned into milliseconds and compared with the
                            // current time. A value later than now only shows a tip and leaves
                            // every field and view unchanged.
                            long value = DateUtil.getMillis(year,monthOfYear,dayOfMonth);
                            if(value>System.currentTimeMillis()){
                                AppUtils.showToast(getApplicationContext(), R.string.future_time_tip);
                            }else{
                                // birthday is kept in seconds
                                birthday = value/1000;
                                String birthdayStr = DateUtil.formatDate(value);
                                birthdayView.setText(birthdayStr);
                                // The constellation is derived from month and day only, and its
                                // display text comes from AppUtils.getMonthName with that index.
                                constellation = DateUtil.getConstellation(getApplicationContext(),monthOfYear, dayOfMonth);

                                constellationText = AppUtils.getMonthName(getApplicationContext(),constellation);

                                constellationView.setText(constellationText);
                                // Age is computed from the full picked date and shown through the
                                // person_age_in_year format with that number.
                                age = DateUtil.getAge(year,monthOfYear,dayOfMonth);
                                ageText = getResources().getString(R.string.person_age_in_year, age);
                                ageView.setText(ageText);
                            }

                        }
                    });
                }
                showDialogFragment(datePickDialog);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_birthday);
        birthdayView = (TextView)findViewById(R.id.tv_birthday_value);
        ageView = (TextView)findViewById(R.id.person_age_value);
        constellationView = (TextView)findViewById(R.id.tv_constellation);


        hasBirthday = getIntent().getBooleanExtra("birthday", false);

        if(!hasBirthday) {
            int userId = UserPreference.getUserId(this.getApplicationContext());
            user = DBManager.getInstance(getApplicationContext()).findUserById(userId);

            // The stored birthday is in seconds, so it is multiplied by 1000 for formatting;
            // example: 631152000 becomes 631152000000 ms. A value of 0 or less means none is set
            // and the views stay as laid out. This local shadows the field, so the field is
            // assigned explicitly below.
            long birthday = user.getBirthday();
            if(birthday>0){

                String birthdayStr = DateUtil.formatDate(birthday * 1000);
                birthdayView.setText(birthdayStr);
                this.birthday = birthday;
                // Age and constellation are taken from the stored user rather than recomputed from
                // the birthday.
                age = user.getAge();

                ageText = getResources().getString(R.string.person_age_in_year, age);
                ageView.setText(ageText);

                constellation = user.getConstellation();
                constellationText = AppUtils.getMonthName(getApplicationContext(),constellation);
                constellationView.setText(constellationText);
            }
        }

        forResult = getIntent().getBooleanExtra("data", false);
    }



    private TaskListener listener = new TaskListener(){


        @Override
        public void onResult(boolean success, Bundle args) {
            // The dialog shown in saveBirthday is dismissed on both outcomes.
            dismissLoadingDialog();
            if(success) {
                // The local record changes only after the server accepted the birthday. Then an
                // action intent is fired through startIntent and the screen closes.
                user.setConstellation(constellation);
                user.setAge(age);
                user.setBirthday(birthday);

                DBManager.getInstance(getApplicationContext()).saveUser(user);
                AppUtils.showToast(getApplicationContext(), R.string.change_success);
                Intent it = new Intent("com.garbetix.app_action_uinfo_updated");
                startIntent(it);
                finish();
            } else {
                AppUtils.showGenericError(getApplicationContext());
            }
        }
    };
}
