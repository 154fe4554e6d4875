/*
 * Carries one comment across a parcel by writing its five fields in a fixed order and reading them
 * back the same way in CREATOR. The author goes through Java serialization and the mentioned names
 * go as a string list.
 */
package com.garbetix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A comment or reply: its author, text, time in seconds and the usernames it mentions; sent in
 * broadcasts as a Parcelable, as its readers take it.
 */
public class Comment implements Parcelable {
	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		// Reads in the write order of writeToParcel (id, text, time, user, mentions), so the two
		// must change together.
		public Comment createFromParcel(Parcel in) {
			Comment c = new Comment();
			c.id = in.readInt();
			c.text = in.readString();
			c.create_time = in.readLong();
			c.user = (User) in.readSerializable();
			// A null mention list written by writeStringList comes back as null; otherwise it
			// comes back as a new ArrayList.
			c.at = in.createStringArrayList();
			return c;
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(text);
		out.writeLong(create_time);
		out.writeSerializable(user);
		out.writeStringList(at);
	}

	private int id;
	private String text;
	private long create_time;
	private User user;
	private List<String> at;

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

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<String> getAt() {
		return at;
	}

	public void setAt(List<String> at) {
		this.at = at;
	}

}
