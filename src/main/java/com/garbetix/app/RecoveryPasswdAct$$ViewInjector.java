/*
 * Binds the three text fields and the code button of RecoveryPasswdAct to views found by id, and
 * sets two click listeners: the code button calls afterSetContentView, and a second view calls
 * downloadPhotos.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class RecoveryPasswdAct$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final RecoveryPasswdAct recoveryPasswdAct, final Object o) {
        // findRequiredView fails when a view is absent, and the quoted string names the binding in
        // that failure's message.
        recoveryPasswdAct.et_email = (EditText)finder.findRequiredView(o, 2131624002, "field 'et_email'");
        recoveryPasswdAct.et_passwd = (EditText)finder.findRequiredView(o, 2131624006, "field 'et_passwd'");
        recoveryPasswdAct.et_code = (EditText)finder.findRequiredView(o, 2131624197, "field 'et_code'");
        View view = finder.findRequiredView(o, 2131624198, "field 'btn_get_code' and method 'getPhoneCode'");
        recoveryPasswdAct.btn_get_code = (Button)view;
        view.setOnClickListener(new RecoveryPasswdAct$$ViewInjector$1(recoveryPasswdAct));
        finder.findRequiredView(o, 2131623979, "method 'validPhone'").setOnClickListener(new RecoveryPasswdAct$$ViewInjector$2(recoveryPasswdAct));
    }
    
    /**
     * Only the four references held by the activity are cleared; the listeners set in inject stay
     * on their views.
     */
    public static void reset(final RecoveryPasswdAct recoveryPasswdAct) {
        recoveryPasswdAct.et_email = null;
        recoveryPasswdAct.et_passwd = null;
        recoveryPasswdAct.et_code = null;
        recoveryPasswdAct.btn_get_code = null;
    }
}
