/*
 * Maps one row of the ORMLite table groupList, which ties an owner id, myId, to one Group entity
 * that is stored by reference in the groupId column.
 */
package com.garbetix.app.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garbetix.app.model.Group;

@DatabaseTable(tableName = "groupList")
public class GroupList {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;
    /**
     * 本条数据为“我”的
     */
    @DatabaseField(columnName = "myId")
    private int myId;

    public int getId() {
        return id;
    }

    public int getMyId() {
        return myId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    /**
     * Only the Group's id is written to groupId; foreignAutoRefresh makes loading a GroupList also
     * query that Group row, so its other fields are filled in.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "groupId")
    private Group group;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
