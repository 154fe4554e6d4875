/*
 * Pairs an href with a rel and can travel in a Parcel; it is the element type of the links lists
 * in ExpandMedia and NotePhoto.
 */
package com.garbetix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Links implements Parcelable {

    /**
     * String values that rel may be matched against; nothing in this class checks rel against
     * them.
     */
    public static final String REL_TEXT = "text";

    public static final String REL_WINNING_LIST = "winningList";

    private String href;
    private String rel;

    public Links() {
    }

    /**
     * Reads href then rel, the same order writeToParcel writes them, so both methods must change
     * together.
     */
    protected Links(Parcel in) {
        href = in.readString();
        rel = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getHref() {
        return href;
    }

    public String getRel() {
        return rel;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(href);
        dest.writeString(rel);
    }

    public static final Parcelable.Creator<Links> CREATOR
            = new Parcelable.Creator<Links>() {
        public Links createFromParcel(Parcel in) {
            return new Links(in);
        }

        public Links[] newArray(int size) {
            return new Links[size];
        }
    };

}
