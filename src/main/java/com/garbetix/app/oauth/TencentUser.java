/*
 * Holds the QQ profile as three plain strings; like SinaUser, it is Serializable and can be
 * written with Java serialization.
 */
package com.garbetix.app.oauth;

import java.io.Serializable;

/**
 * Profile from the QQ sign-in (whole body): nickname, gender and avatar.
 */
public class TencentUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nickname;
	/**
	 * Nothing in this class limits the value; it keeps whatever the answer sent.
	 */
	private String gender;
	private String avatarUrl;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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
