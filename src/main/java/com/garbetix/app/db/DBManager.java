/*
 * Puts the ORMLite DAOs of DBHelper behind one shared instance as a local store of users, groups,
 * chat, session and system messages, check-ins, friends, blacklist entries, video drafts and
 * recent notes; most per-account rows are filtered by myId. Most methods build a query, update or
 * delete, run it, and log SQL errors instead of throwing, so a failure shows up as null, false,
 * zero or an empty result. Save paths store the referenced users, groups and other attached
 * objects before the row that points to them. The sync methods insert the given entries in a DAO
 * batch through the DBManager$n callables, then delete the rows of myId that are not in the list.
 */
package com.garbetix.app.db;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garbetix.app.db.model.BlackList;
import com.garbetix.app.db.model.CheckInList;
import com.garbetix.app.db.model.FriendList;
import com.garbetix.app.db.model.GroupList;
import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Party;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;
import com.garbetix.app.model.WebContent;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Obtained from OpenHelperManager in the constructor; every DAO call in this class goes
	 * through it.
	 */
	private DBHelper dbHelper = null;

	/**
	 * Filled by the first getInstance call and returned on every later call.
	 */
	private static DBManager instance = null;

	public DBManager(Context context) {
		dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
	}

	/**
	 * Creates the instance lazily on the first call, so the helper is built from that first
	 * context; contexts passed on later calls are ignored.
	 */
	public static DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}

		return instance;
	}

	/**
	 * Routes by chatType: 2 deletes group messages matched by groupId, 1 deletes private messages
	 * matched by userId, and any other value deletes nothing.
	 */
	public void deleteChatMsgs(int myId, int chatType, int chatId) {

		if (chatType == 2) {

			deleteGroupChatMsgs(myId, chatId);

		} else if (chatType == 1) {

			deletePrivateChatMsgs(myId, chatId);

		}

	}

	public void deleteChatMsg(int myId, ChatMsg msg) {
		try {
			if (msg != null) {
				// A single message is identified by myId, type, chatType and time, not by its id,
				// so every stored row that matches all four is deleted.
				DeleteBuilder<ChatMsg, Integer> db = dbHelper.getChatMsgDao()
						.deleteBuilder();
				db.where().eq("myId", myId).and()
						.eq("type", msg.getType()).and()
						.eq("chatType", msg.getChatType()).and()
						.eq("time", msg.getTime());
				db.prepare();
				db.delete();

			}
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	

	/**
	 * Saves or updates the group row first, then adds a GroupList link for myId and the group's
	 * roomId only when none exists, so repeated calls keep one link per pair.
	 */
	public void saveGroupForUser(int myId, Group group) {

		if (group != null) {
			saveGroup(group);
			try {
				int groupId = group.getRoomId();
				QueryBuilder<GroupList, Integer> qb = dbHelper
						.getGroupListDao().queryBuilder();
				Where<GroupList, Integer> where = qb.where();
				where.eq("myId", myId).and().eq("groupId", groupId);
				qb.prepare();
				GroupList temp = qb.queryForFirst();
				if (temp == null) {
					GroupList gl = new GroupList();
					gl.setMyId(myId);
					gl.setGroup(group);
					dbHelper.getGroupListDao().create(gl);
				}
			} catch (SQLException e) {
				LogUtil.logError(e);
			}
		}

	}

	/**
	 * Merges an incoming session message into any stored session for the same chat. The unread
	 * counts add up, and the stored id is reused so that the save overwrites that row instead of
	 * adding a second one.
	 */
	public void saveSessionMsg(int myId, SessionMsg msg) {
		try {
			if (msg != null) {
				int type = msg.getType();
				int chatId = 0;
				// chatId stays 0 for types other than 1 and 2. Type 1 needs a user and type 2
				// needs a group; if it is missing, the exception is logged and nothing is saved.
				switch (type) {
				case 1:
					chatId = msg.getUser().getId();
					break;
				case 2:
					chatId = msg.getGroup().getRoomId();
					break;
				}

				SessionMsg sm = findSessionMsg(myId, type, chatId);
				if (sm != null) {// 已经有了
					// Example: a stored unRead of 3 plus an incoming unRead of 2 saves 5.
					msg.setUnRead(sm.getUnRead() + msg.getUnRead());
					msg.setId(sm.getId());
				}
				msg.setMyId(myId);
				saveSession(msg);
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}

	}

	/**
	 * Unlike saveSessionMsg, this clears the unread count: an existing session keeps its row and
	 * takes the new content and time with unRead 0; otherwise the incoming message is saved as a
	 * new session with unRead 0.
	 */
	public void updateSessionMsg(int myId, SessionMsg msg) {
		if (msg != null) {
			try {
				int type = msg.getType();
				int chatId = 0;
				switch (type) {
				case 1:
					chatId = msg.getUser().getId();
					break;
				case 2:
					chatId = msg.getGroup().getRoomId();
					break;
				}
				SessionMsg sm = findSessionMsg(myId, type, chatId);
				if (sm != null) {// 已经有了
					sm.setUnRead(0);
					sm.setContent(msg.getContent());
					sm.setTime(msg.getTime());
					saveSession(sm);
				} else {
					msg.setMyId(myId);
					msg.setUnRead(0);
					saveSession(msg);
				}
			} catch (Exception e) {
				LogUtil.logError(e);
			}
		}

	}

	/**
	 * One UPDATE sets unRead to 0 on every system message of myId.
	 */
	public void markSysMsgsRead(int myId) {
		UpdateBuilder<SysMsg, Integer> ub;
		try {
			ub = dbHelper.getSysMsgDao().updateBuilder();
			Where<SysMsg, Integer> where = ub.where();
			where.eq("myId", myId);
			ub.updateColumnValue("unRead", 0);
			ub.prepare();
			ub.update();
		} catch (Exception e) {
			LogUtil.logError(e);
		}

	}

	/**
	 * Sums unRead over all sessions of myId with a raw query; queryRawValue gives a long, which is
	 * cast to int. The result stays 0 on error.
	 */
	public int getSessionUnreadCount(int myId) {
		int unreadCount = 0;
		try {
			String sql = "select sum (unRead) from sessionMsg where myId =?";
			unreadCount = (int) dbHelper.getSessionDao().queryRawValue(sql,
					new String[] { String.valueOf(myId) });
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return unreadCount;
	}

	/**
	 * Same raw sum over the sysMsg table, which is named in the SQL itself; the query is run
	 * through the session DAO.
	 */
	public int getSysUnreadCount(int myId) {
		int unreadCount = 0;
		try {
			String sql = "select sum (unRead) from sysMsg where myId =?";
			unreadCount = (int) dbHelper.getSessionDao().queryRawValue(sql,
					new String[] { String.valueOf(myId) });
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return unreadCount;
	}

	/**
	 * All sessions of myId, newest time first; null on error.
	 */
	public List<SessionMsg> getSessions(int myId) {
		List<SessionMsg> msgList = null;
		try {
			QueryBuilder<SessionMsg, Integer> qb = dbHelper.getSessionDao()
					.queryBuilder();
			Where<SessionMsg, Integer> where = qb.where();
			where.eq("myId", myId);
			qb.orderBy("time", false);
			qb.prepare();
			msgList = qb.query();
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return msgList;
	}

	/**
	 * Pages backwards: a time of 0 or less starts from the newest message, otherwise only rows
	 * strictly older than time are taken. The result is newest first and holds at most limit rows,
	 * so passing the oldest time of one page loads the next page.
	 */
	public List<SysMsg> getSysMsgs(int myId, long time, int limit) {
		List<SysMsg> msgList = null;
		try {
			QueryBuilder<SysMsg, Integer> qb = dbHelper.getSysMsgDao()
					.queryBuilder();
			Where<SysMsg, Integer> where = qb.where();
			where.eq("myId", myId);
			if (time > 0) {
				where.and().lt("time", time);
			}
			qb.limit((long) limit);
			qb.orderBy("time", false);
			qb.prepare();
			msgList = qb.query();
		} catch (Exception e) {

			LogUtil.logError(e);

		}
		return msgList;
	}

	/**
	 * Selects the same page as getChatMsgsDesc, the limit newest messages before time, but returns
	 * it oldest first; the sort word only reverses the list.
	 */
	public List<ChatMsg> getChatMsgsAsc(int myId, int chatId, int type,
			long time, int limit) {
		List<ChatMsg> msgList = getChatMsgsByChatType(myId, chatId, type, time,
				"asc", limit);
		return msgList;

	}

	public List<ChatMsg> getChatMsgsDesc(int myId, int chatId, int type,
			long time, int limit) {
		List<ChatMsg> msgList = getChatMsgsByChatType(myId, chatId, type, time,
				"desc", limit);
		return msgList;
	}

	/**
	 * Loads a one-item descending page, so the result is the newest message of the chat older than
	 * time, or the newest overall when time is 0 or less; null when none matches.
	 */
	public ChatMsg getFirstChatMsg(int myId, int chatId, int type, long time) {
		ChatMsg msg = null;
		List<ChatMsg> msgList = getChatMsgsDesc(myId, chatId, type, time, 1);
		if (msgList != null && msgList.size() > 0) {
			msg = msgList.get(0);
		}
		return msg;
	}

	/**
	 * The newest system chat message older than time, found with the same one-item descending
	 * page.
	 */
	public ChatMsg getLatestChatMsgBefore(int myId, long time) {
		ChatMsg msg = null;
		List<ChatMsg> msgList = getSystemChatMsgsDesc(myId, time, 1);
		if (msgList != null && msgList.size() > 0) {
			msg = msgList.get(0);
		}
		return msg;
	}

	public List<ChatMsg> getSystemChatMsgsDesc(int myId, long time, int limit) {
		List<ChatMsg> msgList = getSystemChatMsgs(myId, time, "desc", limit);
		return msgList;
	}

	/**
	 * getSystemChatMsgs still selects the newest limit rows before time and only then reverses
	 * them to oldest first.
	 */
	public List<ChatMsg> getSystemChatMsgsAsc(int myId, long time, int limit) {
		List<ChatMsg> msgList = getSystemChatMsgs(myId, time, "asc", limit);
		return msgList;
	}

	/**
	 * The link row between myId and roomId, or null when it is absent or the query fails.
	 */
	public GroupList findGroupList(int myId, int roomId) {
		GroupList rl = null;
		try {
			QueryBuilder<GroupList, Integer> qb = dbHelper.getGroupListDao()
					.queryBuilder();
			qb.where().eq("myId", myId).and().eq("groupId", roomId);
			qb.prepare();
			rl = qb.queryForFirst();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return rl;
	}

	/**
	 * Always returns a list, never null: the groups reached through the GroupList rows of myId, or
	 * an empty list when there are no links or the query fails.
	 */
	public List<Group> getGroupsOfUser(int myId) {
		List<Group> groups = new ArrayList<Group>();
		QueryBuilder<GroupList, Integer> qb;
		try {
			qb = dbHelper.getGroupListDao().queryBuilder();
			qb.where().eq("myId", myId);
			qb.prepare();
			List<GroupList> temp = qb.query();
			if (temp != null && !temp.isEmpty()) {
				for (GroupList gl : temp) {
					Group group = gl.getGroup();
					groups.add(group);
				}
			}
		} catch (SQLException e) {
			LogUtil.logError(e);
		}

		return groups;
	}

	/**
	 * Get the flag stating whether the user has checked in on the date of time
	 */
	public boolean hasCheckIn(int myId, long time) {
		boolean flag = false;
		// Check-ins are matched by the day key that DateUtil.dayKey builds from time, so two times
		// with the same key count as the same check-in.
		String date = DateUtil.dayKey(time);
		try {
			QueryBuilder<CheckInList, Integer> qb = dbHelper.getCheckInDao()
					.queryBuilder();
			qb.where().eq("myId", myId).and().eq("date", date);
			qb.prepare();
			CheckInList checkIn = qb.queryForFirst();
			if (checkIn != null) {
				flag = true;
			}

		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return flag;
	}

	public boolean hasChatMsgByPacketId(int myId, String packetId) {
		boolean flag = false;
		// A null or empty packetId never matches, so such a message always counts as not yet
		// stored.
		if (TextUtils.isEmpty(packetId)) {
			return false;
		} else {
			try {
				QueryBuilder<ChatMsg, Integer> qb = dbHelper.getChatMsgDao()
						.queryBuilder();
				qb.where().eq("myId", myId).and().eq("packetID", packetId);
				qb.prepare();
				ChatMsg chatMsg = qb.queryForFirst();
				if (chatMsg != null) {
					flag = true;
				}

			} catch (Exception e) {
				LogUtil.logError(e);
			}
		}

		return flag;
	}

	/**
	 * Finds the type-2 messages of myId stored at orginTime, moves them to time and sets status to
	 * 1. Time acts as the key here, so the caller must pass the exact stored value.
	 */
	public void updateChatMsgTime(Integer myId, long time, long orginTime) {
		UpdateBuilder<ChatMsg, Integer> ub;
		try {
			ub = dbHelper.getChatMsgDao().updateBuilder();
			Where<ChatMsg, Integer> where = ub.where();
			where.eq("myId", myId).and().eq("type", 2)
					.and().eq("time", orginTime);
			ub.updateColumnValue("time", time);
			ub.updateColumnValue("status", 1);
			ub.prepare();
			ub.update();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Matches type-2 messages of myId by exact time and sets their status; if no time matches, no
	 * row changes.
	 */
	public void updateChatMsgStatus(Integer myId, long time, Integer newStatus) {
		UpdateBuilder<ChatMsg, Integer> ub;
		try {
			ub = dbHelper.getChatMsgDao().updateBuilder();
			Where<ChatMsg, Integer> where = ub.where();
			where.eq("myId", myId).and().eq("type", 2)
					.and().eq("time", time);
			ub.updateColumnValue("status", newStatus);
			ub.prepare();
			ub.update();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Same as updateChatMsgStatus, but for type-1 messages.
	 */
	public void updateReceivedChatMsgStatus(Integer myId, long time,
			Integer newStatus) {
		UpdateBuilder<ChatMsg, Integer> ub;
		try {
			ub = dbHelper.getChatMsgDao().updateBuilder();
			Where<ChatMsg, Integer> where = ub.where();
			where.eq("myId", myId).and().eq("type", 1)
					.and().eq("time", time);
			ub.updateColumnValue("status", newStatus);
			ub.prepare();
			ub.update();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}

	}

	public void deleteGroupList(int myId, int roomId) {

		try {
			DeleteBuilder<GroupList, Integer> db = dbHelper.getGroupListDao()
					.deleteBuilder();
			db.where().eq("myId", myId).and().eq("groupId", roomId);
			db.prepare();
			db.delete();
		} catch (Exception e) {
			LogUtil.logError(e);
		}

	}

	public void deleteSysMsgs(int myId) {
		try {
			DeleteBuilder<SysMsg, Integer> db = dbHelper.getSysMsgDao()
					.deleteBuilder();
			db.where().eq("myId", myId);
			db.prepare();
			db.delete();
		} catch (Exception e) {
			LogUtil.logError(e);
		}
	}

	public void deleteSysMsg(SysMsg msg) {
		if (msg != null) {
			try {
				DeleteBuilder<SysMsg, Integer> db = dbHelper.getSysMsgDao()
						.deleteBuilder();
				db.where().eq("id", msg.getId());
				db.prepare();
				db.delete();
			} catch (Exception e) {

				LogUtil.logError(e);

			}
		}
	}

	/**
	 * Deletes by both myId and the session's id, so a session row of another account is left
	 * alone.
	 */
	public void deleteSession(int myId, SessionMsg sm) {
		if (sm != null) {
			try {
				DeleteBuilder<SessionMsg, Integer> db = dbHelper.getSessionDao()
						.deleteBuilder();
				db.where().eq("myId", myId).and().eq("id", sm.getId());
				db.prepare();
				db.delete();
			} catch (SQLException e) {

				LogUtil.logError(e);

			}
		}
	}

	/**
	 * Removes the type-2 session for the group, then clears the group's chat messages.
	 */
	public void deleteGroupSession(int myId, int groupId) {
		try {
			DeleteBuilder<SessionMsg, Integer> db = dbHelper.getSessionDao()
					.deleteBuilder();
			db.where().eq("myId", myId).and()
					.eq("type", 2).and()
					.eq("groupId", groupId);
			db.prepare();
			db.delete();
		} catch (SQLException e) {

			LogUtil.logError(e);
		}
		// Runs even when the session delete failed, because that failure is caught above.
		deleteChatMsgs(myId, 2, groupId);
	}

	public void deleteVideoDraft(int id) {
		try {
			DeleteBuilder<VideoDraft, Integer> db = dbHelper.getVideoDraftDao()
					.deleteBuilder();
			db.where().eq("id", id);
			db.prepare();
			db.delete();
		} catch (SQLException e) {

			LogUtil.logError(e);
		}
	}

	/**
	 * Stores each attached object before the message: photo, card, user, group and route only when
	 * absent, and travel note, party and web content by createOrUpdate. The message itself is
	 * always created as a new row, never updated, and any SQL error stops the remaining steps.
	 */
	public void saveChatMsg(int myId, ChatMsg msg) {
		if (msg != null) {
			try {
				Photo photo = msg.getPhoto();

				if (photo != null) {
					dbHelper.getPhotoDao().createIfNotExists(photo);
				}
				User card = msg.getCard();

				if (card != null) {
					dbHelper.getUserDao().createIfNotExists(card);
				}
				User user = msg.getUser();
				if (user != null) {
					dbHelper.getUserDao().createIfNotExists(user);
				}
				Group group = msg.getGroup();
				if (group != null) {
					dbHelper.getGroupDao().createIfNotExists(group);
				}
				Route route = msg.getRoute();
				if (route != null) {
					dbHelper.getRouteDao().createIfNotExists(route);
				}

				SimpleNote note = msg.getTravelNote();
				if (note != null) {
					dbHelper.getSimpleNoteDao().createOrUpdate(note);
				}

				Party party = msg.getParty();
				if (party != null) {
					dbHelper.getPartyDao().createOrUpdate(party);
				}

				WebContent web = msg.getWebContent();
				if (web != null) {
					dbHelper.getWebContentDao().createOrUpdate(web);
				}

				msg.setMyId(myId);
				dbHelper.getChatMsgDao().create(msg);
			} catch (SQLException e) {
				LogUtil.logError(e);
			}
		}

	}

	/**
	 * Saves the whole list inside one callBatchTasks run of the user DAO; a null or empty list
	 * does nothing.
	 */
	public void saveUsers(final List<User> users) {
		if (users != null && users.size() > 0) {
			try {

				dbHelper.getUserDao().callBatchTasks(new DBManager$1(this, users));

			} catch (Exception e) {
				LogUtil.logError(e);
			}

		}
	}

	/**
	 * Upserts by id: an existing row is updated through updateUser, otherwise a new row is
	 * created.
	 */
	public void saveUser(User user) {
		if (user != null) {

			try {
				QueryBuilder<User, Integer> qb = dbHelper.getUserDao()
						.queryBuilder();
				Where<User, Integer> where = qb.where();
				where.eq("id", user.getId());
				qb.prepare();
				User temp = qb.queryForFirst();
				if (temp != null) {// update不为null的内容
					Location l = temp.getLocation();
					// Keeps the stored location when the incoming user has none, so a partial user
					// does not clear it.
					if (user.getLocation() == null) {
						user.setLocation(l);
					}

					updateUser(user);
				} else {
					dbHelper.getUserDao().create(user);
				}

			} catch (SQLException e) {
				LogUtil.logError(e);
			}

		}
	}

	/**
	 * With a location, lat and lng must both be non-zero: the location row is then written unless
	 * one with identical coordinates exists, and the user is updated. Without a location the user
	 * is updated directly.
	 */
	public void updateUser(User user) {
		if (user != null) {

			if (user.getLocation() != null) {
				try {
					Location l = user.getLocation();
					double lat = user.getLocation().getLat();
					double lng = user.getLocation().getLng();
					// Example: lat 0 and lng 12.5 fail this test, so neither the location nor the
					// user is written.
					if (lat != 0 & lng != 0) {
						QueryBuilder<Location, Integer> qb = dbHelper
								.getLocationDao().queryBuilder();
						Where<Location, Integer> where = qb.where();
						where.eq("lat", lat).and().eq("lng", lng);
						qb.prepare();
						Location tl = qb.queryForFirst();
						// A stored location with the same lat and lng is left as it is; only an
						// unmatched one is written with createOrUpdate.
						if (tl == null) {
							dbHelper.getLocationDao().createOrUpdate(l);
						}
						dbHelper.getUserDao().update(user);
					}
				} catch (SQLException e) {
					LogUtil.logError(e);
				}
			} else {
				try {
					dbHelper.getUserDao().update(user);
				} catch (SQLException e) {
					LogUtil.logError(e);
				}
			}

		}
	}

	/**
	 * 获取uid对应的user
	 */

	public User findUserById(Integer uid) {

		User temp = null;
		try {

			// queryForId gives null when no user has this id.
			temp = dbHelper.getUserDao().queryForId(uid);

		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return temp;
	}

	/**
	 * Matches on the JID column and returns the first match, or null.
	 */
	public Group findGroupByJid(String jid) {
		Group group = null;
		try {
			QueryBuilder<Group, Integer> qb = dbHelper.getGroupDao()
					.queryBuilder();
			Where<Group, Integer> where = qb.where();
			where.eq("JID", jid);
			qb.prepare();
			group = qb.queryForFirst();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return group;
	}

	/**
	 * True only when a group row has this JID and its userId column equals userId; a failed query
	 * counts as false.
	 */
	public boolean isGroupOfUser(int userId, String jid) {
		try {
			QueryBuilder<Group, Integer> qb = dbHelper.getGroupDao()
					.queryBuilder();
			qb.where().eq("JID", jid).and().eq("userId", userId);
			qb.prepare();
			Group group = qb.queryForFirst();
			if (group != null) {
				return true;
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return false;
	}

	/**
	 * Type 1 loads private messages and type 2 group messages; any other type returns null.
	 */
	private List<ChatMsg> getChatMsgsByChatType(Integer myId, Integer chatId,
			int type, long time, String sort, int limit) {
		List<ChatMsg> msgList = null;
		if (type == 1) {
			msgList = getPrivateChatMsgs(myId, chatId, time, sort, limit);
		} else if (type == 2) {
			msgList = getGroupChatMsgs(myId, chatId, time, sort, limit);
		}

		return msgList;

	}

	/**
	 * Saves the attached user and group first; createOrUpdate then inserts when the message id is
	 * new and otherwise updates the row with that id.
	 */
	private void saveSession(SessionMsg msg) {
		try {

			User user = msg.getUser();
			if (user != null) {
				saveUser(user);
			}

			Group group = msg.getGroup();
			if (group != null) {
				saveGroup(group);
			}
			dbHelper.getSessionDao().createOrUpdate(msg);
		} catch (Exception e) {
			LogUtil.logError(e);
		}

	}

	/**
	 * Selects the limit newest private messages with this user that are older than time, or from
	 * all times when time is 0 or less. Each message goes through judgeFailByTime. The result is
	 * null, not empty, when nothing matches. Example: with 50 stored, time 0 and limit 20,
	 * messages 50 down to 31 are returned, or 31 up to 50 when sort is "asc".
	 */
	private List<ChatMsg> getPrivateChatMsgs(Integer myId, Integer userId,
			long time, String sort, int limit) {

		List<ChatMsg> msgList = null;
		try {
			QueryBuilder<ChatMsg, Integer> qb = dbHelper.getChatMsgDao()
					.queryBuilder();
			Where<ChatMsg, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("userId", userId).and()
					.eq("chatType", 1);
			if (time > 0) {
				where.and().lt("time", time);
			}

			// Ordering descending before the limit makes the page the newest rows; reversing it
			// afterwards keeps that page but flips its order.
			qb.orderBy("time", false);
			qb.limit((long) limit);
			qb.prepare();

			List<ChatMsg> temp = qb.query();
			if (temp != null && temp.size() > 0) {
				msgList = new ArrayList<ChatMsg>();
				// Any sort word other than "asc" keeps the newest-first order.
				if (!"asc".equals(sort)) {
					for (int i = 0; i < temp.size(); i++) {
						ChatMsg cm = temp.get(i);
						cm.judgeFailByTime();
						msgList.add(cm);
					}
				} else {
					for (int i = temp.size() - 1; i >= 0; i--) {
						ChatMsg msg = temp.get(i);
						msg.judgeFailByTime();
						msgList.add(msg);
					}
				}
			}
		} catch (SQLException e) {
			LogUtil.logError(e);
		}

		return msgList;
	}

	/**
	 * Same paging as getPrivateChatMsgs, matched on groupId with chatType 2.
	 */
	private List<ChatMsg> getGroupChatMsgs(Integer myId, Integer groupId,
			long time, String sort, int limit) {
		List<ChatMsg> msgList = null;
		try {
			QueryBuilder<ChatMsg, Integer> qb = dbHelper.getChatMsgDao()
					.queryBuilder();
			Where<ChatMsg, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("groupId", groupId).and()
					.eq("chatType", 2);
			if (time > 0) {
				where.and().lt("time", time);
			}
			qb.orderBy("time", false);
			qb.limit((long) limit);
			qb.prepare();

			List<ChatMsg> temp = qb.query();
			if (temp != null && temp.size() > 0) {
				msgList = new ArrayList<ChatMsg>();
				if ("asc".equals(sort)) {
					for (int i = temp.size() - 1; i >= 0; i--) {
						ChatMsg cm = temp.get(i);
						cm.judgeFailByTime();
						msgList.add(cm);
					}
				} else {
					for (int i = 0; i < temp.size(); i++) {
						ChatMsg cm = temp.get(i);
						cm.judgeFailByTime();
						msgList.add(cm);
					}
				}

			}
		} catch (SQLException e) {
			LogUtil.logError(e);
		}

		return msgList;
	}

	private void deletePrivateChatMsgs(int myId, int userId) {
		try {
			DeleteBuilder<ChatMsg, Integer> db = dbHelper.getChatMsgDao()
					.deleteBuilder();
			db.where().eq("myId", myId).and()
					.eq("chatType", 1).and()
					.eq("userId", userId);
			db.prepare();
			db.delete();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	private void deleteGroupChatMsgs(int myId, int groupId) {
		try {
			DeleteBuilder<ChatMsg, Integer> db = dbHelper.getChatMsgDao()
					.deleteBuilder();
			db.where().eq("myId", myId).and()
					.eq("chatType", 2).and()
					.eq("groupId", groupId);
			db.prepare();
			db.delete();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * createOrUpdate inserts a draft whose id is new and overwrites one whose id already exists.
	 */
	public void saveVideoDraft(VideoDraft vd) {

		try {
			dbHelper.getVideoDraftDao().createOrUpdate(vd);
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Drafts of myId, newest first, at most limit, and only those older than time when time is
	 * above 0.
	 */
	public List<VideoDraft> getVideoDrafts(int myId, int limit, long time) {
		List<VideoDraft> vDrafts = null;
		try {
			QueryBuilder<VideoDraft, Integer> qb = dbHelper.getVideoDraftDao()
					.queryBuilder();
			Where<VideoDraft, Integer> where = qb.where();
			where.eq("myId", myId);
			if (time > 0) {
				where.and().lt("time", time);
			}
			qb.limit(limit);
			qb.orderBy("time", false);
			qb.prepare();
			vDrafts = qb.query();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}

		return vDrafts;
	}

	/**
	 * The session key is myId plus type, then groupId for type 2 or userId for type 1. For any
	 * other type only myId and type are matched, and the first such session is returned.
	 */
	private SessionMsg findSessionMsg(int myId, int type, int chatId) {
		SessionMsg sm = null;
		try {
			QueryBuilder<SessionMsg, Integer> qb = dbHelper.getSessionDao()
					.queryBuilder();
			Where<SessionMsg, Integer> where = qb.where();
			where.eq("myId", myId);
			where.and().eq("type", type);
			if (type == 2) {
				where.and().eq("groupId", chatId);
			} else if (type == 1) {
				where.and().eq("userId", chatId);
			}

			qb.prepare();
			sm = qb.queryForFirst();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return sm;
	}

	/**
	 * Selects the type-1 messages of myId in chat type 1 with the fixed userId 10000, newest
	 * first, at most limit, and before time when time is above 0. Unlike the private and group
	 * loaders it skips judgeFailByTime.
	 */
	private List<ChatMsg> getSystemChatMsgs(int myId, long time, String sort,
			int limit) {
		List<ChatMsg> msgList = null;
		try {
			QueryBuilder<ChatMsg, Integer> qb = dbHelper.getChatMsgDao()
					.queryBuilder();
			Where<ChatMsg, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("userId", 10000)
					.and().eq("chatType", 1).and()
					.eq("type", 1);
			if (time > 0L) {
				where.and().lt("time", time);
			}

			qb.orderBy("time", false);
			qb.limit((long) limit);
			qb.prepare();

			List<ChatMsg> temp = qb.query();
			// Only the "asc" path builds a new list, and it leaves msgList null when the page is
			// empty; every other sort returns the query's own list as it is.
			if ("asc".equals(sort)) {
				if (temp != null && temp.size() > 0) {
					msgList = new ArrayList<ChatMsg>();
					for (int i = temp.size() - 1; i >= 0; i--) {
						msgList.add(temp.get(i));
					}
				}
			} else {
				msgList = temp;
			}
		} catch (SQLException e) {
			LogUtil.logError(e);
		}

		return msgList;
	}

	/**
	 * Each time is multiplied by 1000 before it is stored, so the list holds seconds; for example
	 * 90 becomes 90000.
	 */
	public void addCheckInList(int myId, List<Long> list) {
		if (list != null && !list.isEmpty()) {
			for (Long time : list) {
				addCheckIn(myId, time * 1000L);
			}
		}
	}

	/**
	 * Creates at most one check-in per myId and day key: hasCheckIn is asked first, and the row
	 * keeps both the day key and the exact time.
	 */
	public void addCheckIn(int myId, long time) {

		if (!hasCheckIn(myId, time)) {

			String date = DateUtil.dayKey(time);
			CheckInList cl = new CheckInList();

			cl.setMyId(myId);
			cl.setDate(date);
			cl.setTime(time);

			try {
				dbHelper.getCheckInDao().createIfNotExists(cl);
			} catch (SQLException e) {
				LogUtil.logError(e);
			}
		}
	}

	/**
	 * The time of the newest stored message in this group for myId.
	 */
	public long getLastGroupMsgTime(int myId, int groupId) {
		try {
			QueryBuilder<ChatMsg, Integer> qb = dbHelper.getChatMsgDao()
					.queryBuilder();
			Where<ChatMsg, Integer> where = qb.where();
			where.eq("myId", myId).and()
					.eq("chatType", 2).and()
					.eq("groupId", groupId);

			qb.orderBy("time", false);

			qb.prepare();

			ChatMsg msg = qb.queryForFirst();

			if (msg != null) {
				return msg.getTime();
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}

		// Reached when no message is stored or the query fails: the current time minus DateUtil.d.
		return System.currentTimeMillis() - DateUtil.d;
	}

	/**
	 * A group message is a duplicate when a type-1 row with the same group, sender and exact time
	 * already exists for myId; non-group messages always give false. A missing group or user
	 * throws inside the try, and the method gives false.
	 */
	public boolean hasDuplicateGroupMsg(int myId, ChatMsg msg) {
		boolean flag = false;

		if (msg != null) {

			if (msg.getChatType() == 2) {
				try {
					QueryBuilder<ChatMsg, Integer> qb = dbHelper
							.getChatMsgDao().queryBuilder();
					Where<ChatMsg, Integer> where = qb.where();
					where.eq("myId", myId).and()
							.eq("groupId", msg.getGroup().getRoomId()).and()
							.eq("chatType", 2).and()
							.eq("type", 1).and()
							.eq("time", msg.getTime()).and()
							.eq("userId", msg.getUser().getId());

					qb.prepare();

					ChatMsg cMsg = qb.queryForFirst();

					if (cMsg != null) {

						flag = true;
					}

				} catch (Exception e) {
					LogUtil.logError(e);
				}

			}

		}

		return flag;
	}

	/**
	 * Saves the users, then adds a friend row for each id in one batch; existing friends that are
	 * not in the list stay.
	 */
	public void addFriends(int myId, List<User> friends) {

		if (friends != null && friends.size() > 0) {

			saveUsers(friends);

			final List<Integer> ids = new ArrayList<Integer>();
			for (User user : friends) {
				ids.add(user.getId());
			}
			if (ids != null && ids.size() > 0) {
				try {
					dbHelper.getFriendListDao().callBatchTasks(
							new DBManager$6(this, ids, myId));

				} catch (Exception e) {
					LogUtil.logError(e);
				}
			}

		}
	}
	
	public boolean isFriend(int myId, int userId) {
		boolean flag = false;
		try {
			QueryBuilder<FriendList, Integer> qb = dbHelper
					.getFriendListDao().queryBuilder();
			Where<FriendList, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("userId", userId);

			qb.prepare();

			FriendList friend = qb.queryForFirst();
			if (friend != null) {
				flag = true;
			}

		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return flag;
	}

	/**
	 * Saves the users, then passes their ids to syncFriends, which adds a friend row for each of
	 * them and deletes every other friend row of myId.
	 */
	public void removeFriends(int myId, List<User> friends) {

		if (friends != null && friends.size() > 0) {

			saveUsers(friends);

			List<Integer> ids = new ArrayList<Integer>();
			for (User user : friends) {
				ids.add(user.getId());
			}
			syncFriends(myId, ids);
		}
	}

	/**
	 * Makes the friend rows of myId match the given ids: missing ones are added in one batch, then
	 * rows whose userId is not in ids are deleted. A null or empty list changes nothing, so this
	 * path cannot clear all friends.
	 */
	public void syncFriends(final int myId, final List<Integer> ids) {

		if (ids != null && ids.size() > 0) {

			try {

				dbHelper.getFriendListDao().callBatchTasks(
						new DBManager$5(this, ids, myId));

			} catch (Exception e) {
				LogUtil.logError(e);
			}

			// Runs in its own try, so the delete still happens when the batch above failed.
			try {
				DeleteBuilder<FriendList, Integer> db = dbHelper
						.getFriendListDao().deleteBuilder();

				db.where().eq("myId", myId).and().notIn("userId", ids);
				db.prepare();

				db.delete();
			} catch (SQLException e) {
				LogUtil.logError(e);
			}

		}

	}

	public void removeFriend(int myId, int userId) {
		try {
			DeleteBuilder<FriendList, Integer> db = dbHelper
					.getFriendListDao().deleteBuilder();
			db.where().eq("myId", myId).and().eq("userId", userId);
			db.prepare();

			db.delete();

		} catch (Exception e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Querying before creating keeps one row per myId and userId pair.
	 */
	public void addFriend(int myId, int userId) {
		try {
			QueryBuilder<FriendList, Integer> qb = dbHelper
					.getFriendListDao().queryBuilder();
			Where<FriendList, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("userId", userId);

			qb.prepare();

			FriendList friend = qb.queryForFirst();
			if (friend == null) {
				FriendList fl = new FriendList();
				fl.setMyId(myId);
				fl.setUserId(userId);

				dbHelper.getFriendListDao().create(fl);
			}

		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Collects the userIds from the friend rows of myId, then loads the matching User rows in one
	 * IN query.
	 */
	public List<User> getFriends(int myId) {
		try {
			QueryBuilder<FriendList, Integer> qb = dbHelper
					.getFriendListDao().queryBuilder();
			qb.where().eq("myId", myId);

			qb.prepare();
			List<FriendList> friendList = qb.query();
			if (friendList != null && !friendList.isEmpty()) {

				List<Integer> ids = new ArrayList<Integer>();

				for (FriendList fl : friendList) {
					ids.add(fl.getUserId());
				}

				QueryBuilder<User, Integer> uqb = dbHelper.getUserDao()
						.queryBuilder();

				// A friend without a stored User row is left out of the result. When myId has no
				// friend rows, or on error, the method returns null.
				uqb.where().in("id", ids);

				uqb.prepare();

				return uqb.query();
			}
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * The check-ins of myId, newest time first, at most limit; null on error.
	 */
	public List<CheckInList> getCheckIns(int myId, int limit) {
		try {
			QueryBuilder<CheckInList, Integer> qb = dbHelper
					.getCheckInDao().queryBuilder();
			qb.where().eq("myId", myId);

			qb.orderBy("time", false);
			qb.limit((long) limit);
			qb.prepare();
			return qb.query();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return null;
	}

	/**
	 * Collects the roomIds, saves each group and its link to myId in one batch, then deletes the
	 * links of myId whose groupId is not among them. Both steps share one try, so a failed batch
	 * skips the delete; a null or empty list changes nothing.
	 */
	public void syncGroups(final int myId, final List<Group> groups) {

		if (groups != null && !groups.isEmpty()) {
			try {
				final List<Integer> ids = new ArrayList<Integer>();
				for (Group group : groups) {
					ids.add(group.getRoomId());
				}
				dbHelper.getGroupListDao().callBatchTasks(
						new DBManager$3(this, groups, myId));

				DeleteBuilder<GroupList, Integer> db = dbHelper
						.getGroupListDao().deleteBuilder();
				db.where().eq("myId", myId).and().notIn("groupId", ids);
				db.prepare();
				db.delete();
			} catch (Exception e) {
				LogUtil.logError(e);
			}
		}

	}

	/**
	 * Same two steps as syncFriends, for blacklist rows: each user id is added in one batch, then
	 * the entries of myId for users outside the list are deleted, even when the batch failed.
	 */
	public void syncBlackList(final int myId, final List<User> users) {

		if (users != null && users.size() > 0) {
			final List<Integer> ids = new ArrayList<Integer>();

			for (User user : users) {
				ids.add(user.getId());
			}

			try {

				dbHelper.getBlackListDao().callBatchTasks(
						new DBManager$4(this, ids, myId));

			} catch (Exception e) {
				LogUtil.logError(e);
			}

			try {
				DeleteBuilder<BlackList, Integer> db = dbHelper
						.getBlackListDao().deleteBuilder();
				db.where().eq("myId", myId).and().notIn("userId", ids);
				db.prepare();
				db.delete();
			} catch (SQLException e) {
				LogUtil.logError(e);
			}
		}
	}

	/**
	 * Querying before creating keeps one blacklist row per myId and uid pair.
	 */
	public void addToBlackList(int myId, int uid) {
		try {
			QueryBuilder<BlackList, Integer> qb = dbHelper
					.getBlackListDao().queryBuilder();
			Where<BlackList, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("userId", uid);

			qb.prepare();

			BlackList bl = qb.queryForFirst();
			if (bl == null) {
				BlackList b = new BlackList();
				b.setMyId(myId);
				b.setUserId(uid);
				dbHelper.getBlackListDao().create(b);
			}

		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * True when a row exists for the pair; a failed query reads as false.
	 */
	public boolean isBlacklisted(int myId, int uid) {
		boolean flag = false;
		try {
			QueryBuilder<BlackList, Integer> qb = dbHelper
					.getBlackListDao().queryBuilder();
			Where<BlackList, Integer> where = qb.where();
			where.eq("myId", myId).and().eq("userId", uid);

			qb.prepare();

			BlackList bl = qb.queryForFirst();
			if (bl != null) {
				flag = true;
			}

		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return flag;
	}

	/**
	 * Removes the blacklist entry of uid for myId.
	 */
	public void clearBlackList(int myId, int uid) {
		try {
			DeleteBuilder<BlackList, Integer> db = dbHelper
					.getBlackListDao().deleteBuilder();
			db.where().eq("myId", myId).and().eq("userId", uid);
			db.prepare();
			db.delete();

		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Looks the group up by its roomId in the id column. An existing row is updated and an unknown
	 * one is created. When the stored user id is 0 or more it replaces the incoming one before the
	 * update; for example, a stored 7 is kept whatever the new group holds.
	 */
	public void saveGroup(Group group) {

		if (group != null) {

			try {
				QueryBuilder<Group, Integer> qb = dbHelper.getGroupDao()
						.queryBuilder();
				Where<Group, Integer> where = qb.where();
				where.eq("id", group.getRoomId());

				qb.prepare();
				Group temp = qb.queryForFirst();
				if (temp != null) {
					int userId = temp.getUser_id();

					if (userId >= 0) {
						group.setUser_id(userId);
					}

					dbHelper.getGroupDao().update(group);
				} else {
					dbHelper.getGroupDao().create(group);
				}
			} catch (Exception e) {
				LogUtil.logError(e);
			}

		}

	}

	/**
	 * Stores the attached travel note, party, sub note and travel date by createOrUpdate, and the
	 * user and group through saveUser and saveGroup, before the message itself.
	 */
	public void saveSysMsg(int myId, SysMsg msg) {
		if (msg != null) {
			try {
				msg.setMyId(myId);

				SimpleNote tn = msg.getTravelNote();

				if (tn != null) {
					dbHelper.getSimpleNoteDao().createOrUpdate(tn);
				}

				Party party = msg.getParty();

				if (party != null) {
					dbHelper.getPartyDao().createOrUpdate(party);
				}

				SubNote note = msg.getNote();

				if (note != null) {
					dbHelper.getNoteDao().createOrUpdate(note);
				}

				User user = msg.getUser();

				if (user != null) {
					saveUser(user);
				}

				Group group = msg.getGroup();
				if (group != null) {
					saveGroup(group);
				}

				TravelDate date = msg.getYue_you();
				if (date != null) {
					dbHelper.getDateDao().createOrUpdate(date);
				}
				// createIfNotExists leaves a message whose id is already stored unchanged, so a
				// repeated system message is not overwritten.
				dbHelper.getSysMsgDao().createIfNotExists(msg);
			} catch (Exception e) {
				LogUtil.logError(e);
			}
		}

	}

	/**
	 * Sets the stored user's head to the uploaded photo.
	 */
	public void updateUserHead(int myId, Photo photo) {
		// Copies both image fields from the photo and writes through updateUser, so the location
		// rules there apply.
		User user = findUserById(myId);
		if (user != null && photo != null) {
			user.setImg(photo.getImg());
			user.setSmall_img(photo.getSmall_img());
			updateUser(user);
		}
	}

	/**
	 * Sets the stored user's background, e.g. the index of a built-in one.
	 */
	public void updateUserBg(int userId, String localBg) {
		// Writes through updateUser: when the stored location has a lat or lng of 0, nothing is
		// saved.
		User user = findUserById(userId);
		if (user != null) {
			user.setLocal_bg(localBg);
			updateUser(user);
		}
	}

	/**
	 * The travel note myId last posted into, or null.
	 */
	public RecentNote queryRecentNote(int myId) {
		try {
			// Looks the note up with myId as its id value; null when absent or on error.
			return dbHelper.getRecentNoteDao().queryForId(myId);
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
		return null;
	}

	public void saveRecentNote(int myId, RecentNote note) {
		try {
			// The note must not be null: only SQLException is caught here.
			note.setMyId(myId);
			dbHelper.getRecentNoteDao().createOrUpdate(note);
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Forgets the recent note of myId when it is the given (e.g. deleted) note.
	 */
	public void deleteRecentNote(int myId, long noteId) {
		try {
			DeleteBuilder<RecentNote, Integer> db = dbHelper.getRecentNoteDao().deleteBuilder();
			// Deletes only when the stored note of myId has this noteId, so a different recent
			// note is kept.
			db.where().eq("myId", myId).and().eq("noteId", noteId);
			db.delete();
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}

}
