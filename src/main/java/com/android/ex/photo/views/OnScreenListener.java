/*
 * Callback with two methods that each take an x, y pair and return a boolean.
 */
package com.android.ex.photo.views;

public interface OnScreenListener {
    boolean a(float x , float y);
    boolean b(float x , float y);
}
