/*
 * Shows eight notification toggles and keeps each one in step with a stored flag in
 * NoticePreference. onCreate reads each flag by its string key, caches it in a boolean field and
 * sets the matching view's selected state. onClick inverts the cached boolean, shows it on the
 * view and writes it back under the same key. The selected state of each switch view is the only
 * on/off marker, so the field, the view and the stored value must agree. The click handlers use
 * the switch views that onCreate looks up.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbetix.app.preference.NoticePreference;

public class NoticeSettingAct extends BaseSessionAct {

    /**
     * Switch views whose selected state shows on or off; they are looked up in onCreate and are
     * null before it runs.
     */
    private View pushSwitch;
    private View messageSwitch;
    private View commentSwitch;
    private View followSwitch;
    private View replySwitch;
    private View likeSwitch;
    private View followUpdateSwitch;
    private View checkinSwitch;

    /**
     * Cached copies of the stored flags, loaded in onCreate. onClick inverts these fields rather
     * than re-reading storage, so each tap toggles relative to the last loaded or written value.
     */
    private boolean pushOn;
    private boolean messageOn;
    private boolean commentOn;
    private boolean followOn;
    private boolean replyOn;
    private boolean likeOn;
    private boolean followUpdateOn;
    private boolean checkinOn;


    /**
     * Starts the screen from the given activity with no extras; all of its state comes from
     * NoticePreference.
     */
    public static void start(Activity act) {
        Intent it = new Intent(act, NoticeSettingAct.class);
        act.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // Each row id toggles one setting: invert the field, show it on the switch, then persist
        // it under a fixed key. Example: "push" loads as true, a tap sets pushOn to false,
        // deselects pushSwitch and stores false for "push". Each key here must match the one read
        // in onCreate, or a toggle will not survive reopening the screen.
        switch (v.getId()) {
            case R.id.btn_nav_back:
                finish();
                break;
            case R.id.notice_rl_push_set:
                pushOn = !pushOn;
                pushSwitch.setSelected(pushOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"push",pushOn);

                break;

            case R.id.notice_rl_im_set:
                messageOn = !messageOn;
                messageSwitch.setSelected(messageOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"message",messageOn);

                break;

            case R.id.rl_msg_notice_setting:
                commentOn = !commentOn;
                commentSwitch.setSelected(commentOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"comment",commentOn);

                break;

            case R.id.rl_follow_notice_setting:
                followOn = !followOn;
                followSwitch.setSelected(followOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"follow",followOn);

                break;

            case R.id.rl_allow_msg_reply_setting:
                replyOn = !replyOn;
                replySwitch.setSelected(replyOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"reply",replyOn);

                break;

            case R.id.rl_comment_praise_setting:
                likeOn = !likeOn;
                likeSwitch.setSelected(likeOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"like",likeOn);

                break;

            case R.id.rl_follower_update_setting:
                followUpdateOn = !followUpdateOn;
                followUpdateSwitch.setSelected(followUpdateOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"follow_update",followUpdateOn);

                break;

            // The key for this row is "checkin_setting", and onCreate reads the same string.
            case R.id.rl_checkin_fill_setting:
                checkinOn = !checkinOn;
                checkinSwitch.setSelected(checkinOn);

                NoticePreference.setNoticeEnabled(getApplicationContext(),"checkin_setting",checkinOn);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_notification);
        // The switch ids differ from the row ids handled in onClick; only these views get their
        // selected state changed.
        pushSwitch = findViewById(R.id.switch_push_on);
        messageSwitch = findViewById(R.id.switch_allow_im);
        commentSwitch = findViewById(R.id.switch_msg_notice);
        followSwitch = findViewById(R.id.switch_follow_notice);
        replySwitch = findViewById(R.id.switch_allow_msg_reply);
        likeSwitch = findViewById(R.id.switch_comment_praise);
        followUpdateSwitch = findViewById(R.id.switch_follower_update);
        checkinSwitch = findViewById(R.id.switch_checkin_fill);




        // Load each flag, cache it and set the switch to match; the if/else has the same effect as
        // calling setSelected with the flag. Each block below repeats this for one key.
        pushOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"push");
        if (pushOn) {
            pushSwitch.setSelected(true);
        } else {
            pushSwitch.setSelected(false);
        }


        messageOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"message");
        if (messageOn) {
            messageSwitch.setSelected(true);
        } else {
            messageSwitch.setSelected(false);
        }

        commentOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"comment");
        if (commentOn) {
            commentSwitch.setSelected(true);
        } else {
            commentSwitch.setSelected(false);
        }

        followOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"follow");
        if (followOn) {
            followSwitch.setSelected(true);
        } else {
            followSwitch.setSelected(false);
        }

        replyOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"reply");
        if (replyOn) {
            replySwitch.setSelected(true);
        } else {
            replySwitch.setSelected(false);
        }

        likeOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"like");
        if (likeOn) {
            likeSwitch.setSelected(true);
        } else {
            likeSwitch.setSelected(false);
        }

        followUpdateOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"follow_update");
        if (followUpdateOn) {
            followUpdateSwitch.setSelected(true);
        } else {
            followUpdateSwitch.setSelected(false);
        }

        checkinOn = NoticePreference.isNoticeEnabled(getApplicationContext(),"checkin_setting");
        if (checkinOn) {
            checkinSwitch.setSelected(true);
        } else {
            checkinSwitch.setSelected(false);
        }
    }
}
