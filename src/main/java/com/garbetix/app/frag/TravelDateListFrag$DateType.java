/*
 * The list sources the date fragment can load; loadDates picks the URL and parameters from the
 * chosen one.
 */
package com.garbetix.app.frag;

public enum  TravelDateListFrag$DateType {
    All,
    Nearby,
    User,
    Hot,
    Joined,
    City,
    Search;
}
