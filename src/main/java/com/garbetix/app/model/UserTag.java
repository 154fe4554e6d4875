/*
 * Pairs a tag name with an int resource id, both given to the constructor.
 */
package com.garbetix.app.model;

public class UserTag {
    public String name;
    public int resId;

    public UserTag(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
