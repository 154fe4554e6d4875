/*
 * Carries a hall post with ORMLite mapping in the subNote table. Only id, text and type are
 * annotated and stored. The other fields live only in memory, so a post reloaded from the table
 * has null, 0 or false for them. Equality and hashing use only id.
 */
package com.garbetix.app.model;

import com.garbetix.app.model.HallNoteEnum.NoteType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A hall post (dynamic or travel-note entry); notices keep its text and type in table
 * "subNote".
 */
@DatabaseTable(tableName = "subNote")
public class SubNote implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is the primary key and is not generated, so one post id maps to one row.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField
	private String text;
	/**
	 * type is the enum HallNoteEnum.NoteType, stored through ORMLite's enum handling.
	 */
	@DatabaseField
	private NoteType type;
	/**
	 * This and the fields below have no DatabaseField annotation, so ORMLite neither writes nor
	 * reads them.
	 */
	private long create_time;
	private long play_time;
	private String address;
	private Location location;
	private List<String> hashtag;
	private ArrayList<Photo> photos;
	private User user;
	private Circle quan;
	private SimpleNote travelNotes;
	/**
	 * likes and liked are set separately, so setLiked does not change the likes count.
	 */
	private int likes;
	private boolean liked;
	private int reply_amount;

	/**
	 * Posts are equal by id, so a travel note's list finds a post loaded again.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null and other types, so equals never throws. Two posts with id
		// 5 are equal even if their text or likes differ.
		return o instanceof SubNote && ((SubNote) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns id itself, so equal posts always share a hash code. Changing id while a post
		// sits in a HashSet or HashMap hides it there.
		return id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public NoteType getType() {
		return type;
	}

	public void setType(NoteType type) {
		this.type = type;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getPlay_time() {
		return play_time;
	}

	public void setPlay_time(long play_time) {
		this.play_time = play_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public List<String> getHashtag() {
		return hashtag;
	}

	public void setHashtag(List<String> hashtag) {
		this.hashtag = hashtag;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Circle getQuan() {
		return quan;
	}

	public void setQuan(Circle quan) {
		this.quan = quan;
	}

	public SimpleNote getTravelNotes() {
		return travelNotes;
	}

	public void setTravelNotes(SimpleNote travelNotes) {
		this.travelNotes = travelNotes;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getReply_amount() {
		return reply_amount;
	}

	public void setReply_amount(int reply_amount) {
		this.reply_amount = reply_amount;
	}

}
