/*
 * Handles the gender choice: the first option sets gender 1, shown as male, and any other option
 * sets 0, shown as female, through RegisterAct.changeGender.
 */
package com.garbetix.app;

import android.content.DialogInterface;

class RegisterAct$2 implements DialogInterface.OnClickListener {

    final RegisterAct activity;
    RegisterAct$2(RegisterAct activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int position) {
        switch (position) {
            case 0:
                RegisterAct.changeGender(activity, 1);
                break;
            default:
                RegisterAct.changeGender(activity, 0);
                break;
        }
    }
}
