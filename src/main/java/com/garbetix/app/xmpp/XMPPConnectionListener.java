/*
 * Smack connection listener that logs each connection event. Only a close caused by an error asks
 * the XMPP service to start reconnecting; a normal close and Smack's own reconnection callbacks
 * are only logged.
 */
package com.garbetix.app.xmpp;

import com.garbetix.app.util.LogUtil;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 *  XMPP connection listener
 *  
 */
public class XMPPConnectionListener implements ConnectionListener {

 private XMPPService service = null;
 
	public XMPPConnectionListener(XMPPService service) {
		this.service = service;
	}

	@Override
	public void authenticated(XMPPConnection connection) {
		LogUtil.log("authenticated---");
	}

	@Override
	public void connected(XMPPConnection connection) {
		LogUtil.log("connected---");
	}

	@Override
	public void connectionClosed() {
		LogUtil.log("connectionClosed---");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		LogUtil.log("connectionClosed---");
		// With a null service the error is only logged and no reconnect starts.
		if(service != null){
		service.startReconnect();
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		
	}

	@Override
	public void reconnectionFailed(Exception e) {
		LogUtil.log("reconnectionFailed---");
		LogUtil.logException(e);
	}

	@Override
	public void reconnectionSuccessful() {
		LogUtil.log("reconnectionSuccessful---");
	}
}
