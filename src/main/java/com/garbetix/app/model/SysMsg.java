/*
 * Stores one system notification as an ORMLite row in the sysMsg table, with foreign links to a
 * user, notes, a party, a travel date and a group. ORMLite refreshes each of these links from its
 * own table when the row is read. fromXmpp copies an incoming BasicXMPP message and its extra data
 * into a new unread instance. fakeContent or fakeContentForFollow then builds display text from
 * string resources and writes it into content. fakeContent chooses its text by type.
 */
package com.garbetix.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garbetix.app.R;
import com.garbetix.app.model.HallNoteEnum.NoteType;
import com.garbetix.app.xmpp.model.BasicXMPP;

import java.io.Serializable;

@DatabaseTable(tableName = "sysMsg")
public class SysMsg implements Serializable {
	private static final long serialVersionUID = 3475964747704848422L;

	/**
	 * Generated by the database on insert; it stays 0 on objects built by fromXmpp until they are
	 * stored.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;

	@DatabaseField(columnName = "type")
	private int type;

	@DatabaseField
	private long time;

	@DatabaseField
	private String content;

	@DatabaseField(columnName = "subNoteId")
	private int subNoteId;

	/**
	 * ORMLite keeps only the User id in the userId column and, because foreignAutoRefresh is set,
	 * loads the User fields again whenever a SysMsg row is queried; the other foreign fields below
	 * work the same way.
	 */
	@DatabaseField(foreign = true, columnName = "userId", foreignAutoRefresh = true)
	private User user;

	@DatabaseField(foreign = true, columnName = "noteId", foreignAutoRefresh = true)
	private SimpleNote travelNote;

	@DatabaseField(foreign = true, columnName = "partyId", foreignAutoRefresh = true)
	private Party party;

	@DatabaseField(foreign = true, columnName = "travelDateId", foreignAutoRefresh = true)
	private TravelDate yue_you;

	@DatabaseField(foreign = true, columnName = "groupId", foreignAutoRefresh = true)
	private Group group;

	@DatabaseField(columnName = "myId")
	private int myId;

	@DatabaseField(columnName = "hallNoteId", foreign = true, foreignAutoRefresh = true)
	private SubNote note;

	/**
	 * Has no DatabaseField annotation, so ORMLite never writes it to the table and a row read back
	 * has a null alert; it survives only in memory and through Java serialization.
	 */
	private String alert;

	@DatabaseField(columnName = "msg")
	private String msg;

	/**
	 * Stored as an int rather than a boolean; fromXmpp sets it to 1 and nothing in this class sets
	 * it back.
	 */
	@DatabaseField(columnName = "unRead")
	private int unRead;

	/**
	 * Reads every value from source and source.getExtra() into a fresh instance. content, myId and
	 * id keep their defaults (null, 0, 0), so content is empty until fakeContent or
	 * fakeContentForFollow runs.
	 */
	public static SysMsg fromXmpp(BasicXMPP source) {
		SysMsg msg = new SysMsg();
		SimpleNote travelNote = source.getExtra().getTravelNote();
		Integer id = source.getExtra().getId();
		// subNoteId is set only for a non-null positive id; null, 0 or -3 all leave it at 0, so 0
		// means no sub note.
		if (null != id && id > 0) {
			msg.setSubNoteId(id);
		}
		msg.setUser(source.getExtra().getUser());
		msg.setTravelNote(travelNote);
		msg.setParty(source.getExtra().getParty());
		msg.setNote(source.getExtra().getNote());
		msg.setType(source.getType());
		msg.setTime(source.getTime());
		msg.setAlert(source.getAlert());
		msg.setMsg(source.getExtra().getMsg());
		msg.setYue_you(source.getExtra().getYue_you());
		msg.setGroup(source.getExtra().getGroup());
		msg.setUnRead(1);
		return msg;
	}

	/**
	 * Does nothing when user is null. Otherwise it picks a prefix by type and sets content to
	 * prefix + content. Each call prepends again, so a second call repeats the prefix. A type
	 * matching no branch gives an empty prefix and leaves content as it was, except that null
	 * becomes "".
	 */
	public void fakeContent(Context context) {
		if (user != null) {
			String text = "";
			// Types 15 and 18 read note; the note's NoteType selects the travel-notes string or
			// the general one, and non-empty note text is appended after it.
			if (type == 15) {
				String notetext = note.getText();
				if (NoteType.travel_notes.equals(note.getType())) {
					text = context.getResources().getString(R.string.sysmsg_hallnote_travel_note_publish);
				} else {
					text = context.getResources().getString(R.string.sysmsg_hallnote_publish);
				}
				if (!TextUtils.isEmpty(notetext)) {
					text += notetext;
				}
			} else if (type == 18) {
				String comment = note.getText();
				if (NoteType.travel_notes.equals(note.getType())) {
					text = context.getResources().getString(R.string.sysmsg_hallnote_travel_note_comment);
				} else {
					text = context.getResources().getString(R.string.sysmsg_hallnote_comment);
				}
				if (!TextUtils.isEmpty(comment)) {
					text += comment;
				}
			} else if (type == 12) {
				// Types 12 and 30 pass the group's natural name to the format string as its
				// argument.
				String groupName = group.getNaturalName();
				text = context.getResources().getString(R.string.sysmsg_attention_group, groupName);
			} else if (type == 30) {
				String groupName = group.getNaturalName();
				text = context.getResources().getString(R.string.sysmsg_attention_group_cancel, groupName);
			} else if (type == 21) {
				// Types 21 and 26 share one string resource, formatted with the msg field.
				text = context.getString(R.string.sysmsg_rejectjoin, msg);
			}else if(type ==29){
				// Types 29 and 27 format the travel date's route into different string resources.
				text = context.getString(R.string.sysmsg_dateedit, yue_you.getRoute());
			}else if(type ==26){
				text = context.getString(R.string.sysmsg_rejectjoin, msg);
			}else if(type ==27){
				text = context.getString(R.string.sysmsg_yueyou_dateedit, yue_you.getRoute());
			}else if (type == 101) {
				String comment = note.getText();
				if (NoteType.travel_notes.equals(note.getType())) {
					text = context.getResources().getString(R.string.sysmsg_route_travel_note_comment);
				} else {
					text = context.getResources().getString(R.string.sysmsg_route_comment);
				}
				if (!TextUtils.isEmpty(comment)) {
					text += comment;
				}
			} else if (type == 201) {
				String routeName = yue_you.getRoute();
				text = context.getString(R.string.sysmsg_route_attention, routeName);
			}
			// Without this, a null content would be concatenated as "null". For example, type 12
			// with content null leaves only the formatted group text in content.
			if (TextUtils.isEmpty(content)) {
				content = "";
			}
			content = text + content;
			
		}
	}

	/**
	 * Unlike fakeContent, this replaces content entirely and ignores type and user. isFollow
	 * selects the follow or unfollow string.
	 */
	public void fakeContentForFollow(Context context, boolean isFollow) {
		String text = "";
		if (isFollow) {
			text = context.getResources().getString(R.string.sysmsg_fans_follow);
		} else {
			text = context.getResources().getString(R.string.sysmsg_fans_unfollow);
		}
		setContent(text);
	}

	public String getAlert() {
		return alert;
	}

	public String getContent() {
		return content;
	}

	public Group getGroup() {
		return group;
	}

	public int getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public int getMyId() {
		return myId;
	}

	public SubNote getNote() {
		return note;
	}

	public Party getParty() {
		return party;
	}

	public int getSubNoteId() {
		return subNoteId;
	}

	public long getTime() {
		return time;
	}

	public SimpleNote getTravelNote() {
		return travelNote;
	}

	public int getType() {
		return type;
	}

	public int getUnRead() {
		return unRead;
	}

	public User getUser() {
		return user;
	}

	public TravelDate getYue_you() {
		return yue_you;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMyId(int myId) {
		this.myId = myId;
	}

	public void setNote(SubNote note) {
		this.note = note;
	}

	public void setParty(Party party) {
		this.party = party;
	}

	public void setSubNoteId(int subNoteId) {
		this.subNoteId = subNoteId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTravelNote(SimpleNote travelNote) {
		this.travelNote = travelNote;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setYue_you(TravelDate yue_you) {
		this.yue_you = yue_you;
	}

}
