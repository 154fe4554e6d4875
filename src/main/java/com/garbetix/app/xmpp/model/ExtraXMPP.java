/*
 * Bean with one getter and setter pair per field. Every field is an object type, so each is null
 * unless the message sets it, and a reader checks only the fields that fit the BasicXMPP type it
 * got.
 */
package com.garbetix.app.xmpp.model;

import com.garbetix.app.model.Audio;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Party;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;
import com.garbetix.app.model.WebContent;

/**
 * Payload of a BasicXMPP: the chat content (msg, audio, photo, card user, location,
 * route, note, party, web page), the sender's position (latlng) and the notice fields
 * (group, friend flag, sub-note id, note, travel date).
 */
public class ExtraXMPP {
	private String msg;
	private Audio audio;
	private Photo photo;
	private User user;
	private Location location;
	/**
	 * Same Location type as location but a separate field, so one message can carry a shared place
	 * and the sender's position at once.
	 */
	private Location latlng;
	private Route route;
	/**
	 * travelNote holds a SimpleNote, separate from note, which holds a SubNote.
	 */
	private SimpleNote travelNote;
	private Party party;
	private WebContent web;
	private Group group;
	/**
	 * Boxed Boolean and Integer rather than primitives, so an absent value stays null instead of
	 * becoming false or 0.
	 */
	private Boolean friend;
	private Integer id;
	private SubNote note;
	/**
	 * The underscore is kept in the field and accessor names, so the bean property is yue_you.
	 */
	private TravelDate yue_you;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLatlng() {
		return latlng;
	}

	public void setLatlng(Location latlng) {
		this.latlng = latlng;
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

	public WebContent getWeb() {
		return web;
	}

	public void setWeb(WebContent web) {
		this.web = web;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	/**
	 * Returns the boxed value; unboxing it without a null check throws.
	 */
	public Boolean getFriend() {
		return friend;
	}

	public void setFriend(Boolean friend) {
		this.friend = friend;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public SubNote getNote() {
		return note;
	}

	public void setNote(SubNote note) {
		this.note = note;
	}

	public TravelDate getYue_you() {
		return yue_you;
	}

	public void setYue_you(TravelDate yue_you) {
		this.yue_you = yue_you;
	}

}
