/*
 * Holds one upload token string in the public field uploadtoken.
 */
package com.garbetix.app.model;

public class UploadToken {
	
	public String uploadtoken;
}
