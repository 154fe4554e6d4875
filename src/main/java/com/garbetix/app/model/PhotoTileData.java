/*
 * Holds an ArrayList of Photo named paster alongside size and total ints; both counts are set
 * independently of the list's actual length.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

public class PhotoTileData {

    private ArrayList<Photo> paster;
    private int size;
    private int total;

    public ArrayList<Photo> getPaster() {
        return paster;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public void setPaster(ArrayList<Photo> paster) {
        this.paster = paster;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
