/*
 * Persists a travel date with ORMLite in the travelDate table, but only id, route and text are
 * annotated. The author, photos, comment count and room fields live only in memory, so a reloaded
 * row has null or 0 for them.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A travel date (yue_you): author, text, route, photos, comment count and its group room
 * (jid_name, roomId); notices keep its route and text in table "travelDate".
 */
@DatabaseTable(tableName = "travelDate")
public class TravelDate implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is the primary key and is not generated, so one travel date maps to one row.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField
	private String route;
	@DatabaseField
	private String text;
	/**
	 * This and the fields below have no DatabaseField annotation, so ORMLite neither writes nor
	 * reads them.
	 */
	private User user;
	private ArrayList<Photo> photos;
	private int reply_amount;
	/**
	 * jid_name and roomId are set separately, and nothing here ties them together.
	 */
	private String jid_name;
	private int roomId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public int getReply_amount() {
		return reply_amount;
	}

	public void setReply_amount(int reply_amount) {
		this.reply_amount = reply_amount;
	}

	public String getJid_name() {
		return jid_name;
	}

	public void setJid_name(String jid_name) {
		this.jid_name = jid_name;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

}
