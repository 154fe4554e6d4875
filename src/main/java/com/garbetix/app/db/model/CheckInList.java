/*
 * Maps one check-in record for ORMLite: a generated id, a millisecond timestamp, a date string and
 * the owning myId.
 */
package com.garbetix.app.db.model;

import com.j256.ormlite.field.DatabaseField;

public class CheckInList{
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;
    /**
     * Holds epoch milliseconds, because CheckInDialog passes it to Calendar.setTimeInMillis to
     * find the day of month, so storing seconds here would mark the wrong days.
     */
    @DatabaseField(columnName = "time")
    private long time;
    @DatabaseField(columnName = "date")
    private String date;
    @DatabaseField(columnName = "myId")
    private int myId;

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getMyId() {
        return myId;
    }

    public long getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
