/*
 * Click listener that passes any click on its view to the activity's afterSetContentView, which
 * checks the phone number and asks for a code.
 */
package com.garbetix.app;

import android.view.View;

final class RecoveryPasswdAct$$ViewInjector$1 implements android.view.View.OnClickListener {
    final RecoveryPasswdAct target;
    
    RecoveryPasswdAct$$ViewInjector$1(final RecoveryPasswdAct target) {
        this.target = target;
    }
    
    public void onClick(final View view) {
        this.target.afterSetContentView();
    }
}
