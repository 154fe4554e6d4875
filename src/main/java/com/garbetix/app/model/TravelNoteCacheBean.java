/*
 * Holds a draft post between edits: its text, its place (address, city, lat, lng), the note it
 * belongs to, a tag and two string lists. Every member is a plain get/set with no checks, so
 * whatever the form held is written back unchanged.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * The unsent form of a post, kept in preferences; noteTime in seconds.
 */
public class TravelNoteCacheBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String content;
	private String address;
	private String city;
	/**
	 * Floats keep about seven significant digits, so a coordinate such as 121.4737021 comes back
	 * rounded in its last places.
	 */
	private float lat;
	private float lng;
	private long noteId;
	private String noteName;
	/**
	 * Seconds, unlike DateUtil's milliseconds: a stored 1700000000 must be multiplied by 1000
	 * before it goes to DateUtil.
	 */
	private long noteTime;
	private String tag;
	/**
	 * Both lists are null until set, so a draft saved without them reads back as null, not as an
	 * empty list.
	 */
	private List<String> pathList;
	private List<String> shareList;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public long getNoteId() {
		return noteId;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public long getNoteTime() {
		return noteTime;
	}

	public void setNoteTime(long noteTime) {
		this.noteTime = noteTime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<String> getPathList() {
		return pathList;
	}

	public void setPathList(List<String> pathList) {
		this.pathList = pathList;
	}

	public List<String> getShareList() {
		return shareList;
	}

	public void setShareList(List<String> shareList) {
		this.shareList = shareList;
	}

}
