/*
 * Maps one row of the ORMLite table friendList, which links myId to userId under a primary key the
 * database generates, with plain accessors.
 */
package com.garbetix.app.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "friendList")
public class FriendList {

    /**
     * Stays 0 until the database fills it on insert, unless a caller sets it and relies on
     * allowGeneratedIdInsert.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "myId")
    private int myId;

    @DatabaseField(columnName = "userId")
    private int userId;

    public int getId() {
        return id;
    }

    public int getMyId() {
        return myId;
    }

    public int getUserId() {
        return userId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
