/*
 * Holds one draft's text, tags, place details, file path and time for an owner myId, both as an
 * ORMLite row of videoDraft and as a Parcelable that can pass between Android components. Every
 * column uses useGetSet, so ORMLite reads and writes through the accessors rather than the fields.
 * writeToParcel and readFromParcel must keep the same field order, and CREATOR rebuilds instances
 * through the protected Parcel constructor.
 */
package com.garbetix.app.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "videoDraft")
public class VideoDraft implements Parcelable {

    /**
     * With useGetSet, ORMLite calls getId and setId instead of reading the field, so renaming an
     * accessor breaks the mapping.
     */
    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private int id;

    /**
     * 本条数据为“我”的
     */
    @DatabaseField(columnName = "myId", useGetSet = true)
    private int myId;

    @DatabaseField(columnName = "text", useGetSet = true)
    private String text;

    @DatabaseField(columnName = "tags", useGetSet = true)
    private String tags;

    /**
     * No columnName is given, so ORMLite uses the field name, address, as the column name.
     */
    @DatabaseField(useGetSet = true)
    private String address;

    @DatabaseField(columnName = "city", useGetSet = true)
    private String city;

    /**
     * Coordinates are stored as strings, not numbers, in both the table and the parcel.
     */
    @DatabaseField(columnName = "latitude", useGetSet = true)
    private String latitude;

    @DatabaseField(columnName = "longitude", useGetSet = true)
    private String longitude;

    @DatabaseField(columnName = "path", useGetSet = true)
    private String path;

    @DatabaseField(columnName = "time", useGetSet = true)
    private long time;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMyId() {
        return myId;
    }

    public String getPath() {
        return path;
    }

    public String getTags() {
        return tags;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Equality rests on id alone: two VideoDraft objects with the same id are equal whatever their
     * text or path, and two drafts that were never inserted both have id 0.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj != null && getClass() == obj.getClass()
                && ((VideoDraft) obj).id == id);
    }

    /**
     * Hashes only the id, so it stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order that writeToParcel writes: two ints, seven strings, then one
     * long. A field added on one side must be added on the other at the same position.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        myId = parcel.readInt();
        text = parcel.readString();
        tags = parcel.readString();
        address = parcel.readString();
        city = parcel.readString();
        latitude = parcel.readString();
        longitude = parcel.readString();
        path = parcel.readString();
        time = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(myId);
        parcel.writeString(text);
        parcel.writeString(tags);
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(path);
        parcel.writeLong(time);
    }


    /**
     * Android uses this to rebuild drafts from a Parcel and to allocate arrays of them.
     */
    public static final Creator<VideoDraft> CREATOR = new Creator<VideoDraft>() {
        @Override
        public VideoDraft createFromParcel(Parcel source) {
            return new VideoDraft(source);
        }

        @Override
        public VideoDraft[] newArray(int size) {
            return new VideoDraft[size];
        }
    };

    /**
     * ORMLite needs a no-argument constructor to create the objects it loads from the table.
     */
    public VideoDraft() {

    }

    protected VideoDraft(Parcel in) {
        this.readFromParcel(in);
    }
}
