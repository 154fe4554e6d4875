/*
 * Shows a menu of booking entries, each of which opens TicketsWebAct on a fixed mobile booking
 * page. The click handler maps each layout id to one of the URL constants below. It also reports
 * pause and resume to the analytics agent.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class OrderTicketsAct extends BaseActivity {
    
    /**
     * These URLs are instance fields and are read only by onClick. Each one is passed unchanged to
     * TicketsWebAct.
     */
    public final String URL_CTRIP_HOTEL = "http://m.ctrip.com/webapp/hotel/?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID";
    public final String URL_CTRIP_PLANE = "http://m.ctrip.com/webapp/flight/?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID";
    public final String URL_CTRIP_TRAIN = "http://m.ctrip.com/html5/trains/?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID";
    public final String URL_CTRIP_SIGHT = "http://m.ctrip.com/webapp/ticket/?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID";
    public final String URL_CTRIP_TRAVEL = "http://vacations.ctrip.com/";
    public final String URL_CTRIP_CARDS = "http://lipin.ctrip.com/";
    
    /**
     * This second group of URLs is used by the layout ids that end in _tongcheng.
     */
    public final String URL_TC_SIGHT = "http://m.ly.com/scenery/?refid=YOUR_REFID";
    public final String URL_TC_HOTEL = "http://m.ly.com/hotel/?refid=YOUR_REFID";
    public final String URL_TC_PLANE = "http://m.ly.com/flightnew/?refid=YOUR_REFID";
    
    
    public static void callMe(Activity act) {
        Intent intent = new Intent(act, OrderTicketsAct.class);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_tickets);
    }
    
    /**
     * Routes clicks by view id: the back button closes the screen, and every other known id opens
     * its matching URL in TicketsWebAct.
     */
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back: {
            finish();
            break;
        }
        case R.id.lay_hotel_tongcheng: {
            TicketsWebAct.callMe(this, URL_TC_HOTEL);
            break;
        }
        case R.id.lay_plane_tongcheng: {
            TicketsWebAct.callMe(this, URL_TC_PLANE);
            break;
        }
        case R.id.lay_sight_tongcheng: {
            TicketsWebAct.callMe(this, URL_TC_SIGHT);
            break;
        }
        case R.id.lay_hotel_ctrip: {
            TicketsWebAct.callMe(this, URL_CTRIP_HOTEL);
            break;
        }
        case R.id.lay_plane_ctrip: {
            TicketsWebAct.callMe(this, URL_CTRIP_PLANE);
            break;
        }
        case R.id.lay_train_ctrip: {
            TicketsWebAct.callMe(this, URL_CTRIP_TRAIN);
            break;
        }
        case R.id.lay_sight_ctrip: {
            TicketsWebAct.callMe(this, URL_CTRIP_SIGHT);
            break;
        }
        case R.id.lay_travel_ctrip: {
            TicketsWebAct.callMe(this, URL_CTRIP_TRAVEL);
            break;
        }
        case R.id.lay_cards_ctrip: {
            TicketsWebAct.callMe(this, URL_CTRIP_CARDS);
            break;
        }
        // Ids that are not listed here are ignored.
        default: {
            break;
        }
        }
    }
    
    /**
     * The analytics onPause and onResume calls are made in matching lifecycle methods, so each
     * visit is counted as one session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
