/*
 * Holds the Sina profile as three plain strings with no checks, so gender keeps whatever value the
 * answer sent.
 */
package com.garbetix.app.oauth;

import java.io.Serializable;

/**
 * Profile from the Sina sign-in (whole body): name, gender "m"/"f" and avatar.
 */
public class SinaUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * A String, not an enum, so it is compared with equals against "m" or "f".
	 */
	private String gender;
	private String avatarUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
