/*
 * A Smack packet whose toXML output is just the single space returned by getBody.
 */
package com.garbetix.app.xmpp;

import org.jivesoftware.smack.packet.Packet;

/**
 * 心跳
 * 
 */
public class HeartBeat extends Packet {

	@Override
	public CharSequence toXML() {
		return this.getBody();
	}
	
	public String getBody() {
        return " ";
    }
}
