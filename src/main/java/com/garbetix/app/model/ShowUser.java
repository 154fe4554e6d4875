/*
 * Serializable with a fixed serialVersionUID, and holds no fields.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A user shown for an activity; no caller reads its fields.
 */
public class ShowUser implements Serializable {
	private static final long serialVersionUID = 1L;


}
