/*
 * Serializable with a fixed serialVersionUID, and holds no fields.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A province of the province list; no caller reads its fields.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;


}
