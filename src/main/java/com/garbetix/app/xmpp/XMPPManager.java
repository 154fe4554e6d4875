/*
 * Wraps one Smack XMPP-over-TCP connection: the constructor configures it once (TLS required, no
 * compression, no automatic reconnection, 30-second reply timeout), then callers call connect,
 * then login, then send packets. Listeners stored through the setters are only attached at those
 * steps: the connection listener in connect and the packet listener in login, limited to Message
 * packets. So setters must be called before connect and login to take effect.
 */
package com.garbetix.app.xmpp;

import com.garbetix.app.util.LogUtil;

import java.io.IOException;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.BugFixedSASLAuthentication;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnection.FromMode;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

@SuppressWarnings("unused")
public class XMPPManager {

	/**
	 * Tag passed to LogUtil.log so entries from this class can be told apart.
	 */
	private final String logTag = XMPPManager.class.getSimpleName();
	
	public static String serverHost = "xmpp.example";
	public final static String domainSuffix;
	public final static String domainSlashSuffix;
	public final static String conferenceSuffix;
	public final static String conferenceSlashSuffix;

	private ConnectionConfiguration connectionConfig = null;

	// the entry point for connection interactions.
	private XMPPTCPConnection connection = null;

	private final int retryLimit = 20;

	static {
		serverHost = "xmpp.example";
		// Derived once at class load from serverHost, so "@xmpp.example" becomes domainSuffix and
		// "@conference.xmpp.example/" becomes conferenceSlashSuffix; later changes to serverHost
		// do not update them.
		domainSuffix = "@" + serverHost;
		domainSlashSuffix = domainSuffix + "/";
		conferenceSuffix = "@conference." + serverHost;
		conferenceSlashSuffix = conferenceSuffix + "/";
	}

	private ConnectionListener connectionListener = null;
	private PacketListener packetListener = null;

	/**
	 * Only chat Message packets reach the packet listener; presence and IQ packets are filtered
	 * out.
	 */
	private PacketFilter packetFilter = new PacketFilter() {
		@Override
		public boolean accept(Packet packet) {
			return packet instanceof Message;
		}
	};

	public XMPPManager() {
		// Any setup failure is only logged, leaving connection possibly null, which isConnected
		// treats as not connected.
		try {
			SmackConfiguration.setDefaultPacketReplyTimeout(30000);
			SASLAuthentication.supportSASLMechanism("PLAIN", 0);

			connectionConfig = new ConnectionConfiguration(serverHost);
			connectionConfig.setSendPresence(true);
			connectionConfig.setCompressionEnabled(false);
			// With reconnection off, a dropped link stays down until the caller runs connect and
			// login again.
			connectionConfig.setReconnectionAllowed(false);
			connectionConfig.setSecurityMode(SecurityMode.required);

			connection = new XMPPTCPConnection(connectionConfig);
			// do not send jid with from addr
			connection.setFromMode(FromMode.UNCHANGED);

			new BugFixedSASLAuthentication(connection);
		} catch (Exception e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * 登录
	 * 
	 * @param account
	 * @param password
	 * @throws SaslException
	 */
	public void login(String account, String password) throws SaslException, IOException, SmackException, org.jivesoftware.smack.XMPPException {
		// Skipping when already authenticated keeps the packet listener from being added a second
		// time.
		if (!isLoggedIn()) {
			LogUtil.log(logTag,"--login--");
			connection.login(account, password);
			if (packetListener != null) {
				connection.addPacketListener(packetListener, packetFilter);
			}

		}
	}

	public void setConnectionListener(ConnectionListener connectionListener) {

		this.connectionListener = connectionListener;

	}

	public void setPacketListener(PacketListener packetListener) {

		this.packetListener = packetListener;

	}

	public void sendPacket(Packet packet) throws SmackException.NotConnectedException {
		// When not connected the packet is dropped without an exception.
		if (isConnected()) {
			connection.sendPacket(packet);
		}
	}

	/**
	 * 说明已经成功连接到服务器
	 */
	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public boolean isLoggedIn() {
		return isConnected() && connection.isAuthenticated();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void connect() throws IOException, SmackException, org.jivesoftware.smack.XMPPException {
		if (!isConnected()) {
			LogUtil.log(logTag,"--connect--");
			
			// If connect throws, the connection listener is not attached.
			connection.connect();
			
			if (connectionListener != null) {
				connection.addConnectionListener(connectionListener);
			}
		}
	}

	public void disconnect() {
		if (!isConnected()) {

		}
		try {
			connection.disconnect();
		} catch (Exception e) {
			LogUtil.logError(e);
		}

		// work around a Smack connection bug after disconnecting
		BugFixedSASLAuthentication.fixConnectionBug(connection);
	}

	public String getUser() {

		return connection.getUser();

	}

}
