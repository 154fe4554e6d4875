/*
 * Runs the background XMPP client for the signed-in account. It connects and logs in through
 * XMPPManager, joins the user's group rooms, turns incoming message stanzas into chat or system
 * messages, and sends queued outgoing chats. The work is split over long-lived threads, each
 * blocking on one queue: taskQueue holds connect and join jobs, receivedMessages is filled by the
 * packet listener, pendingEntries holds messages waiting for sender and group lookup, sendQueue
 * holds outgoing chats, and iPhoneQueue holds one-to-one chats that are also posted over HTTP.
 * Local broadcasts registered in onStartCommand drive account reloads, shutdown and group changes,
 * and results go back to the app through XMPPHandler.
 */
package com.garbetix.app.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.Audio;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.model.User;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.NoticePreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.GroupResponse;
import com.garbetix.app.volley.UserResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.xmpp.model.BasicXMPP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SASLError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class XMPPService extends Service {

	/**
	 * Returned from onBind to every client; it is built with a reference to this service.
	 */
	private XMPPBinder binder = new XMPPBinder(this);

	/**
	 * Created in onCreate, so no method that connects, sends or disconnects may run before
	 * onCreate.
	 */
	XMPPManager manager = null;

	/**
	 * Cleared only by stopTasks. Once it is false, connectIfNeeded and startReconnect return at
	 * once, and onDestroy skips a second stopTasks.
	 */
	public boolean running = true;
	
	/**
	 * Set by joinAllGroups even when it gets an empty list, so ConnectAndLogin and JoinMUCRoom
	 * stop reloading groups from the database. It is reset by startConnectThread for a new
	 * account.
	 */
	boolean groupsLoaded = false;
	
	/**
	 * Filled from UserPreference in onCreate and reloadAccount. userIdString is both the login
	 * name and the room nickname, and the receive path compares senders against it to drop the
	 * user's own messages.
	 */
	int userId;
	String userIdString;
	String password;
	/**
	 * Added to every outgoing chat by buildMessageJson and replaced whenever a location_changed
	 * broadcast arrives.
	 */
	Location location = null;

	/**
	 * Synchronized because the broadcast receiver, the receive thread and the task thread all
	 * change it.
	 */
	List<Group> groups = Collections.synchronizedList(new ArrayList<Group>());
	/**
	 * Rooms that are already joined, keyed by room id. JoinSingleRoom and JoinMUCRoom reuse an
	 * entry here, and removeGroup leaves the room and drops the entry. The rejoin loop in
	 * ConnectAndLogin builds new MultiUserChat objects and does not store them here.
	 */
	SparseArray<MultiUserChat> chats = new SparseArray<MultiUserChat>();

	XMPPHandler handler = null;
	private ReconnectionThread reconnectThread = null;
	/**
	 * Minimum gap in milliseconds between two connect attempts made through connectIfNeeded.
	 */
	private final long reconnectInterval = 6000;
	/**
	 * Time of the last attempt that passed the throttle. startConnectThread sets it to zero so the
	 * next call is not throttled.
	 */
	private long lastConnectTime;
	
	/**
	 * Drained one job at a time by XMPPTask, so connect, login and room joins never overlap each
	 * other.
	 */
	LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Written on Smack's listener thread and drained by ReceiveMessageTask, so the listener itself
	 * never blocks on parsing or database work.
	 */
	LinkedBlockingQueue<Message> receivedMessages = new LinkedBlockingQueue<Message>();
	/**
	 * Holds either a ChatMsg, which still has to be built into a stanza, or a ready Message
	 * stanza. SendChatTask handles only these two types.
	 */
	LinkedBlockingQueue<Object> sendQueue = new LinkedBlockingQueue<Object>();
	/**
	 * Each entry pairs the sender's user id (the key) with the parsed message (the value).
	 * ChatInfoTask fills in the user and group before the message is delivered.
	 */
	LinkedBlockingQueue<VolleyEntry<Integer, Object>> pendingEntries = new LinkedBlockingQueue<VolleyEntry<Integer, Object>>();
	
	/**
	 * Carries the sender's coordinates from ReceiveMessageTask to ChatInfoTask. It is keyed by the
	 * same ChatMsg object that is put in pendingEntries.
	 */
	Map<ChatMsg,com.garbetix.app.model.Location> locationMap = Collections.synchronizedMap(new HashMap<ChatMsg,com.garbetix.app.model.Location>());
	/**
	 * Bounded to 20 entries. queueChatMsg uses offer, so when 20 are already waiting the message
	 * skips this queue without blocking, while its normal XMPP send still happens.
	 */
	ArrayBlockingQueue<ChatMsg> iPhoneQueue = new ArrayBlockingQueue<ChatMsg>(20);
	
	/**
	 * Created lazily in connectIfNeeded. The same instance is reused for every connect attempt.
	 */
	private ConnectAndLogin connectTask = null;
	private XMPPTask xmppTask = null;
	private ReceiveMessageTask receiveTask = null;
	private ChatInfoTask chatInfoTask = null;
	private HeartBeatTask heartBeatTask = null;
	private SendChatTask sendChatTask = null;
	private IPhoneMessageTask iPhoneTask = null;

	/**
	 * The queue is unbounded, so add never blocks the caller, including the main thread inside the
	 * broadcast receiver.
	 */
	private void enqueue(Runnable r) {
		taskQueue.add(r);
	}

	/**
	 * Runs on login success, register success and user_invalid broadcasts. It rereads the
	 * credentials before restarting the connection so the next login uses the new account.
	 */
	final void reloadAccount() {
		userId = UserPreference.getUserId(getApplicationContext());
		userIdString = String.valueOf(userId);
		password = UserPreference.getUserKey(getApplicationContext());
		startConnectThread();
	}

	/**
	 * Discards every queued job, message, pending lookup and unsent chat, along with the group
	 * list, because they belong to the previous account. The disconnect and the connect request
	 * run on a new thread, because the caller is usually the broadcast receiver on the main
	 * thread.
	 */
	private void startConnectThread() {
		taskQueue.clear();
		receivedMessages.clear();
		sendQueue.clear();
		pendingEntries.clear();
		locationMap.clear();
		groups.clear();
		groupsLoaded = false;
	
		lastConnectTime = 0;
		
		new Thread(new Runnable() {
			public void run() {
				manager.disconnect();
				handler.requestConnect();
			}
		}).start();
	}

	/**
	 * Each worker is shut down before its queue is cleared. shutdown sets the worker's flag and
	 * interrupts it, and a worker exits only when that interrupt reaches it. Setting running to
	 * false first stops connectIfNeeded and startReconnect from starting new work during the
	 * shutdown.
	 */
	final void stopTasks() {
		running = false;

		xmppTask.shutdown();
		taskQueue.clear();

		receiveTask.shutdown();
		receivedMessages.clear();

		sendChatTask.shutdown();
		sendQueue.clear();

		chatInfoTask.shutdown();
		pendingEntries.clear();
		locationMap.clear();

		heartBeatTask.shutdown();
		
		iPhoneQueue.clear();
		iPhoneTask.shutdown();
		
		// The disconnect and requestStop run off the calling thread, and any exception from them
		// is only logged.
		new Thread(new Runnable() {
			public void run() {
				try {
					manager.disconnect();
					handler.requestStop();
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}).start();
	}

	/**
	 * Throttles connect attempts. For example, if the last attempt was at 6000 ms and this call
	 * comes at 10000 ms, the gap of 4000 is below 6000 and the call returns; a call at 12000 ms
	 * goes through. lastConnectTime is updated even when the manager is already logged in.
	 */
	public void connectIfNeeded() {
		if (!running || !hasCredentials()) {
			return;
		}

		long now = System.currentTimeMillis();
		if (now - lastConnectTime < reconnectInterval) {
			return;
		}
		lastConnectTime = now;
		
		if (connectTask == null) {
			connectTask = new ConnectAndLogin();
		}

		// The job is queued only when the manager is not logged in. XMPPTask then runs it on its
		// own thread.
		if (!manager.isLoggedIn()) {
			enqueue(connectTask);
		}
	}

	/**
	 * Every chat goes to sendQueue. One-to-one chats (chat type 1) are also offered to
	 * iPhoneQueue.
	 */
	protected void queueChatMsg(ChatMsg msg) {
		sendQueue.add(msg);
		
		if (msg.getChatType() == 1) {
			iPhoneQueue.offer(msg);
		}
	}

	/**
	 * Reached from the group_joined broadcast and from type 11 notifications. A null group is
	 * ignored.
	 */
	public void addGroup(Group group) {
		if (group != null) {
			groups.add(group);
			
			enqueue(new JoinSingleRoom(group));
		}
	}
	
	
	/**
	 * A null or empty list still sets groupsLoaded, but it leaves the current groups in place and
	 * joins nothing. A non-empty list replaces the groups and queues one JoinMUCRoom job for all
	 * of them.
	 */
	public void joinAllGroups(List<Group> ingroups) {
		groupsLoaded = true;
		
		if (ingroups!=null && ingroups.size()>0) {
			groups.clear();
			groups.addAll(ingroups);
			enqueue(new JoinMUCRoom());
		}
	}
	/**
	 * The group's database row is deleted first. If leaving the room throws NotConnectedException,
	 * the room stays in chats. Only the first list entry with the same room id is removed.
	 */
	public void removeGroup(Group group) {
		if (group != null) {
			int roomId = group.getRoomId();
			
			DBManager.getInstance(getApplicationContext()).deleteGroupList(userId, roomId);
			
			MultiUserChat chat = chats.get(roomId);
			if (chat != null) {
				try {
					chat.leave();
					chats.remove(roomId);
				} catch (NotConnectedException e) {
					LogUtil.logException(e);
				}
			}

			int index = -1;
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).getRoomId() == roomId) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				groups.remove(index);
			}
		}
	}

	/**
	 * userIdString comes from String.valueOf on an int and is never empty, so in practice the
	 * password decides the result.
	 */
	boolean hasCredentials() {
		boolean hasCredentials = (!TextUtils.isEmpty(userIdString) && !TextUtils.isEmpty(password));
		return hasCredentials;
	}

	/**
	 * The ReconnectionThread is created once and started only when it is not already alive.
	 */
	public void startReconnect() {
		if (!running || !hasCredentials()) {
			return;
		}

		if (reconnectThread == null) {
			reconnectThread = new ReconnectionThread(this);
		}
		if (reconnectThread != null && !reconnectThread.isAlive()) {
			reconnectThread.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The order matters. The credentials are read before any worker runs, SmackAndroid.init runs
	 * before XMPPManager is built, and both listeners are attached before the threads start.
	 * connectIfNeeded comes last so XMPPTask is already waiting to take the connect job.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		userId = UserPreference.getUserId(getApplicationContext());
		userIdString = String.valueOf(userId);
		password = UserPreference.getUserKey(getApplicationContext());
		location = LocationPreference.getLocation(getApplicationContext());
		
		handler = new XMPPHandler(this);

		SmackAndroid.init(getApplicationContext());

		manager = new XMPPManager();
		manager.setConnectionListener(new XMPPConnectionListener(this));
		manager.setPacketListener(packetListener);

		if (xmppTask == null) {
			xmppTask = new XMPPTask();
		}
		xmppTask.start();

		if (receiveTask == null) {
			receiveTask = new ReceiveMessageTask();
		}
		receiveTask.start();

		if (chatInfoTask == null) {
			chatInfoTask = new ChatInfoTask();
		}
		chatInfoTask.start();

		if (sendChatTask == null) {
			sendChatTask = new SendChatTask();
		}
		sendChatTask.start();

		if (heartBeatTask == null) {
			heartBeatTask = new HeartBeatTask();
		}
		heartBeatTask.start();

		if (iPhoneTask == null) {
			iPhoneTask = new IPhoneMessageTask();
		}
		iPhoneTask.start();
		
		connectIfNeeded();
	}

	/**
	 * Unregistering is wrapped in a try so that a failure there cannot prevent stopTasks and
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		try {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		if (running) {
			stopTasks();
		}
		super.onDestroy();
	}

	/**
	 * Called on every start of the service. Unregistering before registering keeps a single
	 * registration of actionReceiver no matter how many times the service is started.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction("com.garbetix.app_action_login_success");
		homeFilter.addAction("com.garbetix.app_action_register_success");
		homeFilter.addAction("com.garbetix.app_action_exit_app");
		homeFilter.addAction("com.garbetix.app_action_user_invalid");
		homeFilter.addAction("com.garbetix.app_action_group_created");
		homeFilter.addAction("com.garbetix.app_action_repost_chat");
		homeFilter.addAction("com.garbetix.app_action_group_list_changed");
		homeFilter.addAction("com.garbetix.app_action_location_changed");
		homeFilter.addAction("com.garbetix.app_action_group_exited");
		homeFilter.addAction("com.garbetix.app_action_group_joined");
		homeFilter.addAction("com.garbetix.app_action_upload_chat_success");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(actionReceiver, homeFilter);
		return super.onStartCommand(intent, flags, startId);
	}

	// 广播监听
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		// Each payload extra is stored under the action string itself. Any exception, such as a
		// missing extra or a failed cast, is logged and only that one broadcast is lost.
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ("com.garbetix.app_action_login_success".equals(action) || "com.garbetix.app_action_register_success".equals(action)) {
					reloadAccount();
				} else if ("com.garbetix.app_action_exit_app".equals(action)) {
					stopTasks();
				} else if ("com.garbetix.app_action_user_invalid".equals(action)) {
					reloadAccount();
				} else if ("com.garbetix.app_action_group_created".equals(action)) {
					// Unlike addGroup, this path does not check the group for null before adding
					// it and queueing a join.
					Group group = (Group) intent.getSerializableExtra(action);
					groups.add(group);
					enqueue(new JoinSingleRoom(group));
				} else if ("com.garbetix.app_action_group_list_changed".equals(action)) {
					List<Group> ingroups = DBManager.getInstance(getApplicationContext()).getGroupsOfUser(userId);
					joinAllGroups(ingroups);
				} else if ("com.garbetix.app_action_repost_chat".equals(action)) {
					// The reposted message becomes a pending one-to-one chat template with the
					// current time. It is then copied once for each selected user, and each copy
					// is saved, given a session entry with no unread count, queued for sending and
					// announced. If the ids extra is missing, the loop throws and the outer catch
					// logs it.
					ChatMsg chatMsg = (ChatMsg) intent.getParcelableExtra(action);
					chatMsg.setStatus(1);
					chatMsg.setTime(System.currentTimeMillis());
					chatMsg.setGroup(null);
					chatMsg.setChatType(1);
					chatMsg.setType(2);

					@SuppressWarnings("unchecked")
					HashSet<User> userSet = (HashSet<User>) intent.getSerializableExtra("ids");
					for (User user : userSet) {
						// each friend gets a copy of its own
						Parcel parcel = Parcel.obtain();
						chatMsg.writeToParcel(parcel, 0);
						parcel.setDataPosition(0);
						ChatMsg msg = ChatMsg.CREATOR.createFromParcel(parcel);
						parcel.recycle();
						msg.setUser(user);
						DBManager.getInstance(getApplicationContext()).saveChatMsg(userId, msg);
						SessionMsg sessionMsg = new SessionMsg(getApplicationContext(), msg);
						sessionMsg.setUnRead(0);
						DBManager.getInstance(getApplicationContext()).saveSessionMsg(userId, sessionMsg);
						queueChatMsg(msg);
						Intent sendIntent = new Intent("com.garbetix.app_action_repost_chat_success");
						sendIntent.putExtra("com.garbetix.app_action_repost_chat_success", msg);
						AppUtils.sendLocalBroadcast(getApplicationContext(), sendIntent);
					}
				} else if ("com.garbetix.app_action_location_changed".equals(action)) {
					location = LocationPreference.getLocation(getApplicationContext());
				} else if ("com.garbetix.app_action_group_exited".equals(action)) {
					Group group = (Group) intent.getSerializableExtra(action);
					removeGroup(group);
				} else if ("com.garbetix.app_action_group_joined".equals(action)) {
					Group group = (Group) intent.getSerializableExtra(action);
					addGroup(group);
				} else if("com.garbetix.app_action_upload_chat_success".equals(action)){
					ChatMsg msg = (ChatMsg) intent.getParcelableExtra(action);
					queueChatMsg(msg);
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	};
	
	/**
	 * Runs on Smack's packet thread. It keeps only Message packets and hands them to
	 * receivedMessages so that thread returns quickly.
	 */
	private PacketListener packetListener = new PacketListener() {
		public void processPacket(Packet packet) {
			if (packet instanceof Message) {
				Message message = (Message) packet;
				receivedMessages.add(message);
				LogUtil.logDebug("processPacket----" + message.getFrom());
			}
		}
	};

	/**
	 * Runs queued jobs in order. An interrupt without stopped set just resumes waiting, and an
	 * exception from a job is logged without ending the loop.
	 */
	class XMPPTask extends Thread {

		private boolean stopped = false;

		public void shutdown() {
			stopped = true;
			interrupt();
		}

		public void run() {
			while (true) {
				try {
					Runnable task = taskQueue.take();
					task.run();
				} catch (InterruptedException e) {
					if (stopped) {
						return;
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}
	};
	
	/**
	 * A connect failure is only logged, and login is still tried. If login fails with SASL
	 * not_authorized, the user is logged out through the handler; any other login failure starts
	 * the reconnect thread. After a successful login, groups are loaded on the first run and
	 * rejoined on later runs.
	 */
	class ConnectAndLogin implements Runnable {

		@Override
		public void run() {
			try {
				manager.connect();
			} catch (Exception e) {
				LogUtil.logException(e);
			}
			try {
				manager.login(userIdString, password);
			} catch (Exception e) {
				boolean needrelogin = false;
				if (e instanceof SASLErrorException) {
					SASLErrorException saslErrorException = (SASLErrorException)e;
					if (saslErrorException!=null && saslErrorException.getSASLFailure()!=null) {
						SASLError saslError = saslErrorException.getSASLFailure().getSASLError();
						if (SASLError.not_authorized.equals(saslError)) {
							needrelogin = true;
						}
					}
				}

				if (needrelogin) { 
					handler.sendLogout();
				} else {
					startReconnect();
				}
				LogUtil.logException(e);
				return;
			}
			
			try {
				// On the first login, joinAllGroups reads the user's groups from the database and
				// queues a JoinMUCRoom job, which runs after this job ends.
				if (groups.size() <= 0 && !groupsLoaded) {
					List<Group> ingroups = DBManager.getInstance(getApplicationContext()).getGroupsOfUser(userId);
					joinAllGroups(ingroups);
				} else if (manager.isLoggedIn()) {
					for (Group group : groups) {
						String mucJidString = group.getJid_name() +  XMPPManager.conferenceSuffix;
						MultiUserChat chat = new MultiUserChat(manager.getConnection(), mucJidString);
						String roomPassword = group.getRoomPassword();
						// Asks the room for at most 30 stanzas sent after the newest stored
						// message of that group. When no message is stored and the value is 0, the
						// date is the epoch, so only the 30 limit applies.
						DiscussionHistory history = new DiscussionHistory();
						long lastMsgTime = DBManager.getInstance(getApplicationContext()).getLastGroupMsgTime(
								userId, group.getRoomId());
						history.setMaxStanzas(30);
						history.setSince(new Date(lastMsgTime));
						// The try block wraps the whole loop, so one failed join skips every group
						// after it.
						chat.join(userIdString, roomPassword, history,
								SmackConfiguration.getDefaultPacketReplyTimeout());
					}
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}
	
	/**
	 * Joins one room. An existing MultiUserChat for the room id is reused, and the room is stored
	 * in chats only after join returns without an exception.
	 */
	class JoinSingleRoom implements Runnable {
		private Group group;

		public JoinSingleRoom(Group group) {
			super();
			this.group = group;
		}

		@Override
		public void run() {
			try {
				if (group!=null && manager.isLoggedIn()) {
					int roomId = group.getRoomId();
					MultiUserChat muc = chats.get(roomId);
					if (muc == null) {
						String mucJidString = group.getJid_name() +  XMPPManager.conferenceSuffix;
						muc = new MultiUserChat(manager.getConnection(), mucJidString);
					}
					String roomPassword = group.getRoomPassword();
					DiscussionHistory history = new DiscussionHistory();
					long lastMsgTime = DBManager.getInstance(getApplicationContext()).getLastGroupMsgTime(
							userId, group.getRoomId());
					history.setMaxStanzas(30);
					history.setSince(new Date(lastMsgTime));
					muc.join(userIdString, roomPassword, history, SmackConfiguration.getDefaultPacketReplyTimeout());
					chats.put(roomId, muc);
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}
	
	/**
	 * Joins every group with the same history rules as JoinSingleRoom and stores each room after
	 * it joins. The first exception stops the loop, so the rooms after it stay unjoined.
	 */
	class JoinMUCRoom implements Runnable {

		@Override
		public void run() {
			try {
				// If the list is still empty and not yet loaded, this loads it and queues another
				// JoinMUCRoom job. Because groupsLoaded is then true, that second job takes the
				// join branch.
				if (groups.size() <= 0 && !groupsLoaded) {
					List<Group> ingroups = DBManager.getInstance(getApplicationContext()).getGroupsOfUser(userId);
					joinAllGroups(ingroups);
				} else if (manager.isLoggedIn()) {
					for (Group group : groups) {
						int roomId = group.getRoomId();
						MultiUserChat muc = chats.get(roomId);
						if (muc == null) {
							String mucJidString = group.getJid_name() +  XMPPManager.conferenceSuffix;
							muc = new MultiUserChat(manager.getConnection(), mucJidString);
						}
						String roomPassword = group.getRoomPassword();
						DiscussionHistory history = new DiscussionHistory();
						long lastMsgTime = DBManager.getInstance(getApplicationContext()).getLastGroupMsgTime(
								userId, group.getRoomId());
						history.setMaxStanzas(30);
						history.setSince(new Date(lastMsgTime));
						muc.join(userIdString, roomPassword, history,
								SmackConfiguration.getDefaultPacketReplyTimeout());
						chats.put(roomId, muc);
					}
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	/**
	 * Turns each received stanza into a chat message, a group change or a system notice. Any
	 * parsing or lookup exception drops only that stanza.
	 */
	class ReceiveMessageTask extends Thread {

		private boolean stopped;

		public void shutdown() {
			stopped = true;
			interrupt();
		}

		@Override
		public void run() {
			while (true) {
				Message message;
				try {
					message = receivedMessages.take();
				} catch (InterruptedException e1) {
					if (stopped) {
						return;
					}
					continue;
				}
				try {
					String packetId = message.getPacketID();
					// A message whose packet id is already stored for this user has been handled
					// before, so it is skipped.
					boolean hasPacket = DBManager.getInstance(getApplicationContext()).hasChatMsgByPacketId(userId, packetId);
					if(hasPacket){
						LogUtil.logDebug("Ignore duplicate Message by packetID");
						continue;
					}
					// The body is JSON that MessageProtocol parses into BasicXMPP. Its type field
					// selects the case below, and a type with no matching case is ignored.
					BasicXMPP basicXmpp = MessageProtocol.parseXMPP(message.getBody());
					final int type = basicXmpp.getType();
					switch (type) {
					// 单聊和群聊的消息
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 31:
					case 32:
					case 33:
					case 34:
						// These types are chat content. Every extra that the payload may carry is
						// copied, and the message is handed to ChatInfoTask instead of being
						// delivered directly.
						ChatMsg msg = ChatMsg.incomingMsg();
						msg.setPacketID(message.getPacketID());
						msg.setTime(basicXmpp.getTime());
						msg.setContent(basicXmpp.getExtra().getMsg());
						msg.setContentType(type);
						
						Audio audio = basicXmpp.getExtra().getAudio();
						if (audio != null) {
							msg.setAudioUrl(audio.getAudio());
							msg.setAudioLength(audio.getAudioLength());
						}
						
						msg.setPhoto(basicXmpp.getExtra().getPhoto());
						msg.setCard(basicXmpp.getExtra().getUser());
						msg.setLocation(basicXmpp.getExtra().getLocation());
						msg.setRoute(basicXmpp.getExtra().getRoute());
						msg.setTravelNote(basicXmpp.getExtra().getTravelNote());
						msg.setParty(basicXmpp.getExtra().getParty());
						msg.setWebContent(basicXmpp.getExtra().getWeb());
						
						com.garbetix.app.model.Location mlocation = basicXmpp.getExtra().getLatlng();
						
						String from = message.getFrom();
						// This local variable shadows the userId field and holds the sender's id.
						int userId = 0;
						if(message.getType() == Message.Type.groupchat){
							msg.setChatType(2);
							// For a group message, the text before conferenceSlashSuffix is the
							// room's jid name, and the nickname after the last slash is the
							// sender's numeric id. A nickname that is not a number throws, and the
							// message is dropped by the outer catch.
							int slashIndex = from.indexOf(XMPPManager.conferenceSlashSuffix);
							int atIndex = from.lastIndexOf("/");
							String groupId = from.substring(0, slashIndex);
							String userIdStr = from.substring(atIndex + 1);
							Group group = new Group();
							group.setJid_name(groupId);
							msg.setGroup(group);
							userId = Integer.parseInt(userIdStr);
							
							// A continue here jumps to the next message in the while loop, not out
							// of the switch. The user's own messages echoed by the room are
							// therefore never stored.
							if (String.valueOf(userId).equals(userIdString)) { //  from self group
								LogUtil.logDebug("Ingore self group");
								continue;
							}
							
							msg.getUser().setId(userId);
						}
						else{
							// Any stanza type other than groupchat is treated as one-to-one. The
							// sender id is the part of the address before domainSlashSuffix.
							msg.setChatType(1);
							int slashIndex = from.indexOf(XMPPManager.domainSlashSuffix);
							String userIdStr = from.substring(0, slashIndex);
							userId = Integer.parseInt(userIdStr);
							
							if (String.valueOf(userId).equals(userIdString)) { //  from self session
								LogUtil.logDebug("Ingore self message");
								continue;
							}
							
							msg.getUser().setId(userId);
						}
						// The location is stored before the entry is queued, so ChatInfoTask
						// always finds it when it takes the entry.
						locationMap.put(msg, mlocation);
						pendingEntries.add(new VolleyEntry<Integer, Object>(userId, msg));
						break;
					// 加入群或退出群的通知
					case 11:
						// A join notice adds the group and queues a room join.
						Group group = basicXmpp.getExtra().getGroup();
						addGroup(group);
						break;
					case 12:
					case 30:
						// A leave or removal notice drops the group, leaves the room, shows a
						// system notice and reports the exit.
						Group qroup = basicXmpp.getExtra().getGroup();
						removeGroup(qroup);
						SysMsg sysMsg = SysMsg.fromXmpp(basicXmpp);
						sysMsg.fakeContent(getApplicationContext());
						handler.sendSysMsg(sysMsg);
						handler.sendGroupExited(qroup);
						break;
					// 关注
					case 13:
						// A follow notice is shown only when the follow setting is enabled. The
						// follow state is updated only when friend is true, and a null friend
						// counts as false.
						Boolean friend = basicXmpp.getExtra().getFriend();
						Integer fromUserId = basicXmpp.getExtra().getUser().getId();
						if (NoticePreference.isNoticeEnabled(getApplicationContext(), "follow")) {
							SysMsg msg1 = SysMsg.fromXmpp(basicXmpp);
							msg1.fakeContentForFollow(getApplicationContext(), friend);
							handler.sendSysMsg(msg1);
						}
						if(friend!=null && friend) {
							handler.updateFollow(fromUserId);
						}
						break;
					//取消关注
					case 14:
						// Passes the sender's id to updateUnread and shows no notice.
						Integer unfromUserId = basicXmpp.getExtra().getUser().getId();
						handler.updateUnread(unfromUserId);
						break;
					// 评论通知
					case 15:
					case 18:
					case 29:
						if (NoticePreference.isNoticeEnabled(getApplicationContext(), "comment")) {
							// Notices about the user's own actions are dropped, and the continue
							// moves on to the next message.
							Integer likeId = basicXmpp.getExtra().getUser().getId();
							if (String.valueOf(likeId).equals(userIdString)) {
								LogUtil.logDebug("Ignore self message");
								continue;
							}
							SysMsg msg2 = SysMsg.fromXmpp(basicXmpp);
							msg2.fakeContent(getApplicationContext());
							handler.sendSysMsg(msg2);
						}
						break;

					// 回复通知
					case 21:
					case 26:
						if (NoticePreference.isNoticeEnabled(getApplicationContext(), "reply")) {
							SysMsg msg2 = SysMsg.fromXmpp(basicXmpp);
							msg2.fakeContent(getApplicationContext());
							handler.sendSysMsg(msg2);
						}
						break;
					case 27:
						// This type is always shown and has no notice setting.
						SysMsg joinMsg = SysMsg.fromXmpp(basicXmpp);
						joinMsg.fakeContent(getApplicationContext());
						handler.sendSysMsg(joinMsg);
						break;

					// 我关注的人发表的数据推送更新
					case 101:
					case 201:
						if (NoticePreference.isNoticeEnabled(getApplicationContext(), "follow_update")) {
							SysMsg followMsg = SysMsg.fromXmpp(basicXmpp);
							followMsg.fakeContent(getApplicationContext());
							handler.sendSysMsg(followMsg);
						}
						break;

					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}
	}

	/**
	 * Completes chat messages before delivery. It drops senders on the blacklist, fetches an
	 * unknown user or group over HTTP and caches it in the database, and skips group messages
	 * already stored.
	 */
	class ChatInfoTask extends Thread {

		private boolean stopped = false;

		public void shutdown() {
			stopped = true;
			interrupt();
		}

		public void run() {
			while (true) {
				try {
					VolleyEntry<Integer, Object> entry = pendingEntries.take();
					Integer fromId = entry.getKey();
					Object value = entry.getValue();
					// The location is removed before any early continue, so blocked or failed
					// entries do not leave their location in the map.
					com.garbetix.app.model.Location msgLocation = locationMap.remove(value);

					// The key is read fresh for each entry, so an account change takes effect on
					// the next lookup.
					String userKey = UserPreference.getUserKey(getApplicationContext());
					
					boolean blocked = DBManager.getInstance(getApplicationContext()).isBlacklisted(userId, fromId.intValue());
					if (blocked) {
						continue;
					}
					
					User user = DBManager.getInstance(getApplicationContext()).findUserById(fromId);
					if (user == null) {
						String response = HttpUtil.fetchById(userKey, fromId);
						UserResponse userResponse = JSON.parseObject(response, UserResponse.class);
						boolean dataHandled = AppUtils.handleResponse(getApplicationContext(), userResponse);
						// When the server response is rejected, the message is dropped and nothing
						// is cached.
						if (dataHandled) {
							user = userResponse.getData().getUser();
							DBManager.getInstance(getApplicationContext()).saveUser(user);
						}
						else {
							continue;
						}
					}
					if (value instanceof ChatMsg) {
						ChatMsg chatMsg = (ChatMsg) value;
						if (chatMsg.getChatType() == 2) {
							String jidName = chatMsg.getGroup().getJid_name();
							Group group = DBManager.getInstance(getApplicationContext()).findGroupByJid(jidName);
							if (group == null) {
								String response = HttpUtil.fetchByAccessKey(userKey, jidName);
								GroupResponse groupResponse = JSON.parseObject(response, GroupResponse.class);
								boolean dataHandled = AppUtils.handleResponse(getApplicationContext(), groupResponse);
								if (dataHandled) {
									group = groupResponse.getData().getGroup();
									DBManager.getInstance(getApplicationContext()).saveGroup(group);
								}
								else {
									continue;
								}
							}
							chatMsg.setGroup(group);
							chatMsg.setUser(user);
							// 略过相同的群聊消息
							boolean isDup = DBManager.getInstance(getApplicationContext()).hasDuplicateGroupMsg(userId, chatMsg);
							if (isDup) {
								LogUtil.logDebug("Ingore duplicate Message by time and id");
								continue;
							}
						}
						else {
							chatMsg.setUser(user);
							// Only one-to-one messages apply the sender's location, and they set
							// it on the user object attached to the message.
							if (msgLocation != null)
								user.setLocation(msgLocation);
						}
						handler.sendChatMsg(chatMsg);
					}
					else if (value instanceof SysMsg) {
						SysMsg sysMsg = (SysMsg) value;
						sysMsg.setUser(user);
						sysMsg.fakeContent(getApplicationContext());
						handler.sendSysMsg(sysMsg);
					}
				} catch (InterruptedException e) {
					if (stopped) {
						return;
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}
	};

	/**
	 * 定时发送心跳包
	 * 
	 */
	class HeartBeatTask extends Thread {

		private boolean stopped;

		public void shutdown() {
			stopped = true;
			interrupt();
		}

		public void run() {
			while (true) {
				try {
					// Sends a heartbeat every 30 seconds, whether or not the client is logged in.
					// A failed send is logged and the loop continues.
					Thread.sleep(30 * 1000);
					HeartBeat beat = new HeartBeat();
					manager.sendPacket(beat);
				} catch (InterruptedException e) {
					if (stopped) {
						return;
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}
	}

	class SendChatTask extends Thread {

		private boolean stopped;

		public void shutdown() {
			stopped = true;
			interrupt();
		}

		@Override
		public void run() {
			// Holds the last ChatMsg taken, so the exception handler can report that message as
			// failed.
			ChatMsg failedMsg = null;
			while (true) {
				try {
					Object msg = sendQueue.take();
					// While logged out, each item is put back at the tail of the queue after a
					// connect request. Chats at least 40 seconds old are reported as failed
					// instead. For example, a chat timed at 100000 ms and checked at 141000 ms is
					// 41000 ms old, so it fails.
					if (!manager.isLoggedIn()) {
						connectIfNeeded();
						boolean handled = false;
						if (msg instanceof ChatMsg) {
							ChatMsg chatMsg = (ChatMsg) msg;
							failedMsg = chatMsg;
							long msgTime = chatMsg.getTime();
							if (System.currentTimeMillis() - msgTime >= 40 * 1000) {
								handled = true;
								handler.sendFailed(failedMsg);
							}
						}
						if (!handled) {
							sendQueue.add(msg);
						}
					}
					else {
						if (msg instanceof ChatMsg) {
							ChatMsg chatMsg = (ChatMsg) msg;
							failedMsg = chatMsg;
							int chatType = chatMsg.getChatType();
							Message sendMessage = new Message();
							String jidString = "";
							// Chat type 2 is sent as groupchat to the room's address. Every other
							// type is sent as a direct chat to the recipient's user id plus
							// domainSuffix.
							if(chatType == 2){
								sendMessage.setType(Message.Type.groupchat);
								jidString = chatMsg.getGroup().getJid_name() +  XMPPManager.conferenceSuffix;
							}
							else{
								sendMessage.setType(Message.Type.chat);
								String sending_user = String.valueOf(chatMsg.getUser().getId());
								jidString = sending_user + XMPPManager.domainSuffix;
							}
							String messageJson = MessageProtocol.buildMessageJson(chatMsg, location);
							sendMessage.setBody(messageJson);
							sendMessage.setFrom(manager.getUser());
							sendMessage.setTo(jidString);
							manager.sendPacket(sendMessage);
							// Success is reported as soon as sendPacket returns without an
							// exception.
							handler.sendSuccess(chatMsg);
						}
						else if (msg instanceof Message) {
							Message message = (Message) msg;
							message.setFrom(manager.getUser());
							manager.sendPacket(message);
						}
					}
				} catch (InterruptedException e1) {
					if (stopped) {
						return;
					}
				} catch (Exception e2) {
					LogUtil.logException(e2);
					handler.sendFailed(failedMsg);
				}
			}
		}
	}
	
	/**
	 * Posts each queued one-to-one chat over HTTP, using the chat's text, its content type and the
	 * recipient's id. A failed post is logged and not retried.
	 */
	class IPhoneMessageTask extends Thread {
		private boolean stopped;

		public void shutdown() {
			stopped = true;
			interrupt();
		}

		@Override
		public void run() {
			super.run();
			while (true) {
				try {
					ChatMsg msg = iPhoneQueue.take();
					String extra = AppUtils.getChatMessageText(XMPPService.this, msg);
					HttpUtil.postMessage(password, extra, msg.getContentType(), msg.getUser().getId());
				} catch (InterruptedException e) {
					if (stopped) {
						return;
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}
	}
	

}
