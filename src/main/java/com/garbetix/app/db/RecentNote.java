/*
 * ORMLite entity whose primary key is myId, so each myId has at most one row holding a note id and
 * name.
 */
package com.garbetix.app.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The travel note a user last chose to post into, one row per user (myId) in table "recentNote":
 * id and name are the note's.
 */
@DatabaseTable(tableName = DBHelper.TAB_RECENT_NOTE)
public class RecentNote {

	@DatabaseField(id = true, columnName = DBHelper.MY_ID)
	private int myId;
	/**
	 * Stored in the NOTE_ID column; this id is the note's, not the row key.
	 */
	@DatabaseField(columnName = DBHelper.NOTE_ID)
	private long id;
	@DatabaseField(columnName = DBHelper.NAME)
	private String name;

	public int getMyId() {
		return myId;
	}

	public void setMyId(int myId) {
		this.myId = myId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
