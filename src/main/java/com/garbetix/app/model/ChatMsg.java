/*
 * Keeps one chat message both as a database row and as a Parcelable, with numeric codes carrying
 * its direction, kind and delivery state. The two factories fill those codes for incoming and
 * outgoing messages, and judgeFailByTime turns a stuck outgoing message into a failed one by the
 * clock. Related objects such as the peer, group, photo or location are stored by id in foreign
 * columns and loaded back with the row. Through a parcel they travel as Serializable objects.
 */
package com.garbetix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat message of the signed-in user (myId); stored in table "chatmsg". type is 1 received,
 * 2 sent; chatType 1 private (user is the peer), 2 group; status 1 sending (a received one:
 * not yet played), 2 sent (played), 3 failed.
 * contentType 1 text, 2 photo, 3 audio, 5 location; the others carry a card, route, note, party
 * or web page. Travels in intents and through XMPPBinder as a Parcelable.
 */
@DatabaseTable(tableName = "chatmsg")
public class ChatMsg implements Parcelable {

	/**
	 * A sending message older than this has failed (the send queue gives up after it too).
	 */
	static final long SEND_TIMEOUT = 40 * 1000L;

	/**
	 * ORMLite assigns id on insert. It stays 0 on a message not yet stored, and the parcel carries
	 * it along.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "myId")
	private int myId;
	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "chatType")
	private int chatType;
	/**
	 * Fields whose annotation has no columnName get a column named after the field itself.
	 */
	@DatabaseField
	private int contentType;
	@DatabaseField(columnName = "status")
	private int status;
	@DatabaseField(columnName = "time")
	private long time;
	@DatabaseField
	private String content;
	@DatabaseField
	private String audioUrl;
	@DatabaseField
	private int audioLength;
	@DatabaseField
	private String path;
	@DatabaseField(columnName = "packetID")
	private String packetID;
	/**
	 * Each foreign field stores only the related object's id in its column; foreignAutoRefresh
	 * loads the rest of that object whenever the message is read from the database.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "userId")
	private User user;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "cardId")
	private User card;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "groupId")
	private Group group;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "photoId")
	private Photo photo;
	/**
	 * Only location also has foreignAutoCreate, so storing a message with a new location inserts
	 * that location row first. The other related objects are not created this way and are stored
	 * by whatever id they hold.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, columnName = "locationId")
	private Location location;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "routeId")
	private Route route;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "noteId")
	private SimpleNote travelNote;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "partyId")
	private Party party;
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "webContentId")
	private WebContent webContent;

	/**
	 * ORMLite and CREATOR both build messages with this no-argument constructor.
	 */
	public ChatMsg() {
	}

	/**
	 * A received message, not yet played; its sender is filled in by id once known.
	 */
	public static ChatMsg incomingMsg() {
		// time is left 0 and user is an empty User, so the caller can set the sender's id without
		// a null check; the message still needs its time set.
		ChatMsg msg = new ChatMsg();
		msg.type = 1;
		msg.status = 1;
		msg.user = new User();
		return msg;
	}

	/**
	 * A message being sent now.
	 */
	public static ChatMsg outcomingMsg() {
		ChatMsg msg = new ChatMsg();
		msg.type = 2;
		msg.status = 1;
		// The send time is stamped here because judgeFailByTime measures from it. user is left
		// null for the caller to set.
		msg.time = System.currentTimeMillis();
		return msg;
	}

	/**
	 * Marks a sent message that is still sending after the timeout as failed.
	 */
	public void judgeFailByTime() {
		// Only an outgoing message that is still sending can fail here, and the test is strictly
		// greater: a message sent at time t still counts as sending at t + 40000 ms and fails at t
		// + 40001 ms. The change is in memory only, so a caller that wants it kept must store the
		// message again.
		if (type == 2 && status == 1 && System.currentTimeMillis() - time > SEND_TIMEOUT) {
			status = 3;
		}
	}

	public static final Parcelable.Creator<ChatMsg> CREATOR = new Parcelable.Creator<ChatMsg>() {
		@Override
		public ChatMsg createFromParcel(Parcel in) {
			// Reads fields in exactly the order writeToParcel writes them. A field added to one
			// side must be added to the other at the same position, or every later value is read
			// wrong.
			ChatMsg msg = new ChatMsg();
			msg.id = in.readInt();
			msg.myId = in.readInt();
			msg.type = in.readInt();
			msg.chatType = in.readInt();
			msg.contentType = in.readInt();
			msg.status = in.readInt();
			msg.time = in.readLong();
			msg.content = in.readString();
			msg.audioUrl = in.readString();
			msg.audioLength = in.readInt();
			msg.path = in.readString();
			msg.packetID = in.readString();
			// Related objects go through Java serialization, so each of their types must be
			// Serializable; a null one reads back as null.
			msg.user = (User) in.readSerializable();
			msg.card = (User) in.readSerializable();
			msg.group = (Group) in.readSerializable();
			msg.photo = (Photo) in.readSerializable();
			msg.location = (Location) in.readSerializable();
			msg.route = (Route) in.readSerializable();
			msg.travelNote = (SimpleNote) in.readSerializable();
			msg.party = (Party) in.readSerializable();
			msg.webContent = (WebContent) in.readSerializable();
			return msg;
		}

		@Override
		public ChatMsg[] newArray(int size) {
			return new ChatMsg[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// id is written too, so a parceled copy keeps its database identity.
		out.writeInt(id);
		out.writeInt(myId);
		out.writeInt(type);
		out.writeInt(chatType);
		out.writeInt(contentType);
		out.writeInt(status);
		out.writeLong(time);
		out.writeString(content);
		out.writeString(audioUrl);
		out.writeInt(audioLength);
		out.writeString(path);
		out.writeString(packetID);
		out.writeSerializable(user);
		out.writeSerializable(card);
		out.writeSerializable(group);
		out.writeSerializable(photo);
		out.writeSerializable(location);
		out.writeSerializable(route);
		out.writeSerializable(travelNote);
		out.writeSerializable(party);
		out.writeSerializable(webContent);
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

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getCard() {
		return card;
	}

	public void setCard(User card) {
		this.card = card;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public SimpleNote getTravelNote() {
		return travelNote;
	}

	public void setTravelNote(SimpleNote travelNote) {
		this.travelNote = travelNote;
	}

	public Party getParty() {
		return party;
	}

	public void setParty(Party party) {
		this.party = party;
	}

	public WebContent getWebContent() {
		return webContent;
	}

	public void setWebContent(WebContent webContent) {
		this.webContent = webContent;
	}
}
