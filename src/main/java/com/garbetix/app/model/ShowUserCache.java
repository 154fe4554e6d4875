/*
 * Snapshot of the sign-up form fields, Serializable with a fixed serialVersionUID. Nothing here
 * validates any field, so a restored form can hold nulls and zeros. Numeric fields start at 0 and
 * strings at null until set.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * The unsent form of an activity sign-up, kept in preferences.
 */
public class ShowUserCache implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private String email;
	private String mobile;
	private String blood_group;
	/**
	 * birthday is a long; nothing here fixes its unit, so read and write it the same way the form
	 * does.
	 */
	private long birthday;
	private int constellation;
	private int height;
	private int weight;
	/**
	 * partyId is stored as a plain int, not a Party reference, so restoring the form does not load
	 * the activity.
	 */
	private int partyId;
	/**
	 * pathList stays null until set. It is the list kept with the form, and nothing here copies
	 * it.
	 */
	private List<String> pathList;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBlood_group() {
		return blood_group;
	}

	public void setBlood_group(String blood_group) {
		this.blood_group = blood_group;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getPartyId() {
		return partyId;
	}

	public void setPartyId(int partyId) {
		this.partyId = partyId;
	}

	public List<String> getPathList() {
		return pathList;
	}

	public void setPathList(List<String> pathList) {
		this.pathList = pathList;
	}

}
