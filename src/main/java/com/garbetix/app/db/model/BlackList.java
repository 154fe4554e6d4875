/*
 * Maps one row of the ORMLite table blackList, which pairs two integer ids, myId and userId, under
 * a primary key the database generates, with plain getters and setters.
 */
package com.garbetix.app.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "blackList")
public class BlackList {

    /**
     * The database assigns id on insert, and allowGeneratedIdInsert also lets a caller insert a
     * row whose id is already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "userId")
    private int userId;
    @DatabaseField(columnName = "myId")
    private int myId;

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
