/*
 * Holds a token string, its expiry time and the account's uid; being Serializable, it is stored
 * and restored as one object.
 */
package com.garbetix.app.oauth;

import java.io.Serializable;

/**
 * A RenRen access token kept by AccessTokenKeeper; expiresTime in milliseconds.
 */
public class RenRenAccessToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken;
	/**
	 * Because it is in milliseconds, it is on the same scale as DateUtil.now().
	 */
	private long expiresTime;
	private long uid;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}
