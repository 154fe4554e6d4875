/*
 * Listens for broadcasts about a travel date gaining a comment or being deleted, and patches the
 * fragment's loaded list to match without reloading from the server. It finds the date through the
 * fragment's findDateById, then either bumps the reply count or removes the entry, and redraws the
 * shared adapter.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbetix.app.model.TravelDate;

class TravelDateListFrag$1 extends BroadcastReceiver {
    final TravelDateListFrag fragment;

    TravelDateListFrag$1(TravelDateListFrag fragment) {
        super();
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.garbetix.app_action_travel_date_commented".equals(action)) {
            int id = intent.getIntExtra("target.id", 0);
            TravelDate date = fragment.findDateById(id);
            // A null result means the date is not in the pages loaded so far, so there is nothing
            // here to update.
            if (date != null) {
                date.setReply_amount(1 + date.getReply_amount());
                fragment.adapter.notifyDataSetChanged();
            }
        }
        else if ("com.garbetix.app_action_travel_date_deleted".equals(action)) {
            int id = intent.getIntExtra(action, 0);
            TravelDate date = fragment.findDateById(id);
            if (date != null) {
                fragment.dates.remove(date);
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
