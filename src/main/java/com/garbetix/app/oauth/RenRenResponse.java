/*
 * Plain holder for one user object, read and written through a getter and setter.
 */
package com.garbetix.app.oauth;

public class RenRenResponse {
	
	private RenRenUser user;

	/**
	 * 获取user
	 * @return	user
	 */
	public RenRenUser getUser() {
		return user;
	}

	public void setUser(RenRenUser user) {
		this.user = user;
	}
	
}
