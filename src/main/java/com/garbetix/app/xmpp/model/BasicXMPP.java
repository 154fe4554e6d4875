/*
 * Plain bean with one getter and setter per field, so a property-based JSON mapper can fill it; no
 * time unit is fixed here.
 */
package com.garbetix.app.xmpp.model;

/**
 * The JSON body of every XMPP message: its type (chat content type or notice type),
 * time, alert text and the extra payload.
 */
public class BasicXMPP {
	private int type;
	private long time;
	private String alert;
	private ExtraXMPP extra;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public ExtraXMPP getExtra() {
		return extra;
	}

	public void setExtra(ExtraXMPP extra) {
		this.extra = extra;
	}

}
