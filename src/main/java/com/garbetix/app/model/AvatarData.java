/*
 * Serializable holder for one Photo, reached through a getter and setter; null until set.
 */
package com.garbetix.app.model;

import java.io.Serializable;

public class AvatarData  implements Serializable {
	
	
	/**
	 * Constructor
	 */
	public AvatarData(){
		
	}
	
	public Photo getAvatar() {
		return avatar;
	}

	public void setAvatar(Photo avatar) {
		this.avatar = avatar;
	}

    /**
     * A fixed version id keeps earlier serialized forms readable after the class changes.
     */
    private static final long serialVersionUID = -6982741071177296429L;

    private Photo avatar;
}
