/*
 * Persists one session-list row with ORMLite. The Context constructor builds a row from a ChatMsg,
 * and the caller completes and saves it. user and group are foreign references: only their ids are
 * stored, in the userId and groupId columns.
 */
package com.garbetix.app.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garbetix.app.util.AppUtils;

import java.io.Serializable;

/**
 * One conversation of the session list of the signed-in user (myId); table "sessionMsg". type is
 * 1 for a private chat with user, 2 for the group; content and time are those of the latest
 * message, unRead counts the messages not yet read.
 */
@DatabaseTable(tableName = "sessionMsg")
public class SessionMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * generatedId means the database assigns id when the row is created, so a new session keeps id
	 * 0 until saved.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	/**
	 * The Context constructor leaves myId at 0. The caller must set it before saving, or the row
	 * is stored with myId 0.
	 */
	@DatabaseField(columnName = "myId")
	private int myId;
	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "time")
	private long time;
	@DatabaseField
	private String content;
	@DatabaseField(columnName = "unRead")
	private int unRead;
	/**
	 * foreignAutoRefresh means that loading a SessionMsg also loads its User row. A null user
	 * stores a null userId.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "userId")
	private User user;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "groupId")
	private Group group;

	public SessionMsg() {
	}

	/**
	 * The session that msg belongs to; a received message counts as one unread.
	 */
	public SessionMsg(Context context, ChatMsg msg) {
		// type takes the chat type of msg, while unRead below uses msg.getType(). These are two
		// different fields of ChatMsg.
		type = msg.getChatType();
		time = msg.getTime();
		// Derives the list text through AppUtils.getChatMessageText, which needs the context.
		content = AppUtils.getChatMessageText(context, msg);
		// Example: msg.getType() 1 gives unRead 1; any other value, such as 2, gives 0.
		unRead = msg.getType() == 1 ? 1 : 0;
		// Both user and group are copied from msg, whatever the chat type, so either may be null.
		user = msg.getUser();
		group = msg.getGroup();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMyId() {
		return myId;
	}

	public void setMyId(int myId) {
		this.myId = myId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
}
