/*
 * Click listener that passes any click on its view to the activity's downloadPhotos, which checks
 * the form and sends the password reset.
 */
package com.garbetix.app;

import android.view.View;

final class RecoveryPasswdAct$$ViewInjector$2 implements android.view.View.OnClickListener {
    final RecoveryPasswdAct target;
    
    RecoveryPasswdAct$$ViewInjector$2(final RecoveryPasswdAct target) {
        this.target = target;
    }
    
    public void onClick(final View view) {
        this.target.downloadPhotos();
    }
}
