/*
 * Subclass of SASLAuthentication whose constructor installs itself on the connection, plus a
 * static helper that clears the connection's wasAuthenticated flag.
 */
package org.jivesoftware.smack;

/**
 * The app's SASL handler for its one XMPPTCPConnection; it sits in Smack's package because the
 * SASLAuthentication constructor and the connection's SASL and login state are not public.
 * Smack 4.0 keeps wasAuthenticated set once a login succeeded, so the next connect() logs in
 * again by itself with the previous account before the caller's login runs (the caller then
 * skips its own login, and a changed account never signs in). fixConnectionBug clears it after a
 * disconnect, so the same connection can connect and log in afresh.
 */
public class BugFixedSASLAuthentication extends SASLAuthentication {

	/**
	 * Installs itself as the SASL handler of connection.
	 */
	public BugFixedSASLAuthentication(XMPPConnection connection) {
		super(connection);
		// Set after super, so every later SASL exchange on this connection goes through this
		// object.
		connection.saslAuthentication = this;
	}

	public static void fixConnectionBug(XMPPConnection connection) {
		// A null connection is skipped.
		if (connection != null) {
			connection.wasAuthenticated = false;
		}
	}
}
