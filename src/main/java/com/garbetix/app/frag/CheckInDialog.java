/*
 * Shows the current month with the days that have check-in records marked, plus a sign button and
 * a tip button. onCreateView points the month view at today's year and month and records today's
 * day. onActivityCreated then reads the user's check-ins from DBManager, marks their days and asks
 * whether a check-in exists for the current time. The sign button closes the dialog once the user
 * is checked in and otherwise calls the Listener; onCheckedIn switches the dialog to the
 * checked-in state.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.datetimepicker.date.SimpleMonthView;
import com.garbetix.app.R;
import com.garbetix.app.WebAct;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.db.model.CheckInList;
import com.garbetix.app.preference.UserPreference;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckInDialog extends DialogFragment implements View.OnClickListener {

    private SimpleMonthView monthView = null;
    private Button signButton;
    private int today;
    private Listener listener = null;
    /**
     * Decides what the sign button does: true closes the dialog, false notifies the listener.
     */
    private boolean checkedIn = false;

    public static CheckInDialog newInstance(Listener listener) {

        CheckInDialog dialog = new CheckInDialog();
        // The listener is kept only in this field, not in the fragment's arguments, so an instance
        // the framework recreates has no listener and a sign click then does nothing.
        dialog.listener = listener;

        return dialog;
    }

    /**
     * Call only after onCreateView, which creates signButton; the month view is updated and
     * redrawn only when it exists.
     */
    public void onCheckedIn() {
        checkedIn = true;
        signButton.setText(R.string.btn_checkin_ok);
        if (monthView != null){
            monthView.a(today);
            monthView.invalidate();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int myId = UserPreference.getUserId(getActivity());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Today's day of month bounds both the query and the days that can be marked.
        int maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        List<CheckInList> data = DBManager.getInstance(getActivity()).getCheckIns(myId, maxDay);

        if (data != null && !data.isEmpty()) {

            Set<Integer> selectedDays = new HashSet<Integer>();
            for (CheckInList item : data) {
                calendar.setTimeInMillis(item.getTime());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Only the day of month is compared, not the month or year: with maxDay 15, a
                // record on the 20th is skipped and a record on the 3rd marks day 3.
                if (day > maxDay)
                    continue;
                selectedDays.add(day);
            }
            monthView.setSelectedDays(selectedDays);
            monthView.invalidate();
        }

        // Checked separately from the marked days; this check only ever moves the button to its
        // checked-in text.
        checkedIn = DBManager.getInstance(getActivity()).hasCheckIn(myId, System.currentTimeMillis());
        if (checkedIn) {
            signButton.setText(R.string.btn_checkin_ok);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_tip:
                WebAct.start(getActivity(), "http://www.checkin-site.example/activity/award.html");
                break;
            case R.id.btn_sign:
                // Once checked in, the button just closes the dialog; dismissAllowingStateLoss
                // does not throw if the state has already been saved.
                if (checkedIn){
                    dismissAllowingStateLoss();
                    break;
                }

                if (listener != null) {
                    listener.onCheckIn();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoDimDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkin_dialog, container, false);

        monthView = (SimpleMonthView) view.findViewById(R.id.month);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, for example 0 for January, and is passed on unchanged
        // together with the locale's first day of the week.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        today = calendar.get(Calendar.DAY_OF_MONTH);
        int weekStart = calendar.getFirstDayOfWeek();
        HashMap<String, Integer> mDrawingParams = new HashMap<String, Integer>();
        mDrawingParams.put("year", year);
        mDrawingParams.put("month", month);
        mDrawingParams.put("week_start", weekStart);
        monthView.setMonthParams(mDrawingParams);
        monthView.invalidate();

        view.findViewById(R.id.btn_sign_tip).setOnClickListener(this);
        signButton = (Button) view.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface Listener {
        public void onCheckIn();
    }
}
