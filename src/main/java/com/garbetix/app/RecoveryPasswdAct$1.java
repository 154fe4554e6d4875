/*
 * One tick of the resend countdown, run on the activity's handler: it lowers countdownLeft, shows
 * the seconds left on the code button and posts itself again one second later until zero.
 */
package com.garbetix.app;

class RecoveryPasswdAct$1 implements Runnable {
    final RecoveryPasswdAct activity;

    RecoveryPasswdAct$1(RecoveryPasswdAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countdownLeft--;
        // At zero the plain label comes back and nothing is posted again, which ends the loop.
        if (activity.countdownLeft <= 0) {
            activity.btn_get_code.setText(activity.buttonText);
            return;
        }
        activity.btn_get_code.setText(activity.buttonText + "(" + activity.countdownLeft + ")");
        activity.handler.postDelayed(this, 1000);
    }
}
