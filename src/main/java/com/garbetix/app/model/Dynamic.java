/*
 * Declares no fields, so nothing of a post's data is kept on an instance.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A single hall post as the dynamic call returns it; LoadDynamicTask passes it on unread.
 */
public class Dynamic implements Serializable {
	private static final long serialVersionUID = 1L;


}
