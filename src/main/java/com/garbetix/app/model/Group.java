/*
 * Row type for the ORMLite table groupV2 that is also Java-serializable. Five fields are mapped to
 * columns, while create_time has no annotation, so it lives only on the object and in serialized
 * copies, never in the table. naturalName and roomPassword take their field names as column names.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "groupV2")
public class Group implements Serializable {
	/**
	 * Fixed so serialized Group objects stay readable after the class is recompiled, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -2221964751886141605L;

	private long create_time;

	@DatabaseField(columnName = "JID")
	private String jid_name;

	@DatabaseField
	private String naturalName;

	/**
	 * With id set to true, roomId becomes the table's primary key, stored in column id; two groups
	 * with the same roomId map to one row.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int roomId;

	@DatabaseField
	private String roomPassword;

	@DatabaseField(columnName = "userId")
	private int user_id;

	public long getCreate_time() {
		return create_time;
	}

	public String getJid_name() {
		return jid_name;
	}

	public String getNaturalName() {
		return naturalName;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getRoomPassword() {
		return roomPassword;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setJid_name(String jid_name) {
		this.jid_name = jid_name;
	}

	public void setNaturalName(String naturalName) {
		this.naturalName = naturalName;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setRoomPassword(String roomPassword) {
		this.roomPassword = roomPassword;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

}
