// Stand-in for the app's own chat server (which can't be had): Apache Vysper, embedded, with MUC.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Conference;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.File;
import java.util.UUID;

/** Accounts are user id / ak; group rooms live at conference.<domain>; notices come from 10000. */
class Xmpp {

	static final int SYSTEM_ID = 10000;

	private final String domain;
	private final XMPPServer server;
	private final AccountManagement accounts;
	private final Conference conference = new Conference("conference");

	Xmpp(String domain, int port, File keystore, String password) throws Exception {
		this.domain = domain;
		MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		server = new XMPPServer(domain);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(port);
		server.addEndpoint(endpoint);
		server.setStorageProviderRegistry(registry);
		server.setTLSCertificateInfo(keystore, password);
		server.start();
		server.addModule(new MUCModule("conference", conference));
		account(SYSTEM_ID, UUID.randomUUID().toString());
	}

	/** Makes the account, or sets its password. */
	void account(int userId, String password) {
		try {
			Entity e = EntityImpl.parse(userId + "@" + domain);
			if (accounts.verifyAccountExists(e)) {
				accounts.changePassword(e, password);
			} else {
				accounts.addUser(e, password);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void room(String jidName, String naturalName, String password) {
		Room room = conference.findOrCreateRoom(roomJid(jidName), naturalName, RoomType.Public, RoomType.Persistent,
				RoomType.Open, RoomType.NonAnonymous, RoomType.Unmoderated, RoomType.PasswordProtected);
		room.setPassword(password);
	}

	void dropRoom(String jidName) {
		if (conference.findRoom(roomJid(jidName)) != null) {
			conference.deleteRoom(roomJid(jidName));
		}
	}

	private Entity roomJid(String jidName) {
		return EntityImpl.parseUnchecked(jidName + "@conference." + domain);
	}

	/** A notice as the app's MessageProtocol reads it: BasicXMPP {type, time, alert, extra}. */
	void notice(int toUserId, int type, String alert, JSONObject extra) {
		JSONObject body = Store.o("type", type, "time", System.currentTimeMillis(), "alert", alert, "extra", extra);
		Entity from = EntityImpl.parseUnchecked(SYSTEM_ID + "@" + domain);
		Entity to = EntityImpl.parseUnchecked(toUserId + "@" + domain);
		Stanza stanza = StanzaBuilder.createMessageStanza(from, to, MessageStanzaType.CHAT, null, JSON.toJSONString(body))
				.addAttribute("id", UUID.randomUUID().toString()).build();
		try {
			server.getServerRuntimeContext().getStanzaRelay().relay(to, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		} catch (Exception e) {
			System.err.println("stub server: notice to " + toUserId + " not delivered: " + e);
		}
	}
}
