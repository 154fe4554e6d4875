/*
 * Holds a single ArrayList of Place, stored and returned by reference without copying.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

public class CityData {

    private java.util.ArrayList<Place> city;

    public ArrayList<Place> getCity() {
        return city;
    }

    public void setCity(java.util.ArrayList<Place> cityList) {
        city = cityList;
    }
}
