/*
 * Opens the app's SQLite database through ORMLite and owns its schema. onCreate makes the entity
 * tables for a fresh install, and onUpgrade brings an older database up to version 403 by running
 * fixVersion steps in ascending order. Those steps add columns with raw ALTER TABLE statements
 * built from the name constants, and create tables that appeared later. Getters hand out one DAO
 * per entity, created on first call and kept in a field for reuse. Schema errors are logged, not
 * thrown, so opening the database does not fail on them.
 */
package com.garbetix.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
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
import com.garbetix.app.util.LogUtil;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper{
	
	static final String DB_NAME = "database.db";
	
	/**
	 * Schema versions at which an upgrade step applies; VERSION_403 is passed to the open helper
	 * as the current version.
	 */
	static final int VERSION_101 = 101;
	static final int VERSION_200 = 200;
	static final int VERSION_201 = 201;
	static final int VERSION_300 = 300;
	static final int VERSION_100 = 100;
	static final int VERSION_401 = 401;
	static final int VERSION_403 = 403;

	/**
	 * Column names spliced into the ALTER TABLE statements of the upgrade steps.
	 */
	public static final String ID = "id";
	public static final String USER_ID = "userId";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String TIME = "time";
	public static final String JID = "JID";
	public static final String TYPE = "type";
	public static final String PACKET_ID = "packetID";
	public static final String NOTE_ID = "noteId";
	public static final String PARTY_ID = "partyId";
	public static final String WEBCONTENT_ID = "webContentId";
	public static final String MY_ID = "myId";
	public static final String PHOTO_ID = "photoId";
	public static final String LOCATION_ID = "locationId";
	public static final String NAME = "name";
	public static final String IMG = "img";
	public static final String IMG_SMALL = "small_img";
	public static final String DESCRIPTION = "description";
	public static final String ROUTE_ID = "routeId";
	public static final String CITY = "city";
	public static final String PROVINCE = "province";
	public static final String LOCAL_BG = "local_bg";
	public static final String DATE = "date";
	public static final String USER_NAME = "username";
	public static final String GROUP_ID = "groupId";
	public static final String COUNT = "count";
	public static final String HALL_NOTE_ID = "hallNoteId";
	public static final String MSG = "msg";
	public static final String CARD_ID = "cardId";
	public static final String SUB_NOTE_ID = "subNoteId";
	public static final String STATUS = "status";
	public static final String TRAVEL_DATE_ID = "travelDateId";
	public static final String SIGNATURE = "signature";
	public static final String UNREAD = "unRead";
	public static final String TOTAL = "total";
	public static final String CHAT_TYPE = "chatType";
	
	/**
	 * Table names, quoted as targets of the upgrade statements.
	 */
	public static final String TAB_USER = "user";
	public static final String TAB_RECENT_NOTE = "recentNote";
	public static final String TAB_CHAT_MSG = "chatmsg";
	public static final String TAB_SIMPLE_NOTE = "simplenote";
	public static final String TAB_SESSION_MSG = "sessionMsg";
	public static final String TAB_BLACK_LIST = "blackList";
	public static final String TAB_FRIEND_LIST = "friendList";
	public static final String TAB_SYS_MSG = "sysMsg";
	public static final String TAB_ROUTE = "route";
	public static final String TAB_WEBCONTENT = "webContent";
	public static final String TAB_GROUP_LIST = "groupList";
	public static final String TAB_GROUPV2 = "groupV2";
	public static final String TAB_SUB_NOTE = "subNote";
	public static final String TAB_TRAVEL_DATE = "travelDate";
	public static final String TAB_VIDEO_DRAFT = "videoDraft";

	
	/**
	 * Each DAO field starts null and is filled by its getter on first call.
	 */
	private Dao<User, Integer> userDao = null;
	private Dao<SessionMsg, Integer> sessionDao = null;
	private Dao<Group, Integer> groupDao = null;
	private Dao<GroupList, Integer> groupListDao = null;
	private Dao<ChatMsg, Integer> chatMsgDao = null;
	private Dao<Photo, Long> photoDao = null;
	private Dao<Location, Integer> locationDao = null;
	private Dao<BlackList, Integer> blackListDao = null;
	private Dao<FriendList, Integer> friendListDao = null;
	private Dao<SysMsg, Integer> sysMsgDao = null;
	private Dao<SimpleNote, Long> simpleNoteDao = null;
	private Dao<Route, Integer> routeDao = null;
	private Dao<Party, Integer> partyDao = null;
	private Dao<WebContent, Integer> webContentDao = null;
	private Dao<SubNote, Long> noteDao = null;
	private Dao<TravelDate, Integer> dateDao = null;
	private Dao<CheckInList, Integer> checkInDao = null;
	private Dao<VideoDraft, Integer> videoDraftDao = null;
	private Dao<RecentNote, Integer> recentNoteDao = null;
	
	/**
	 * SQLiteOpenHelper compares 403 with the version stored in the file: a new file triggers
	 * onCreate, and a lower stored version triggers onUpgrade with the stored number as
	 * oldVersion.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION_403);
	}

	/**
	 * createTableIfNotExists does not fail on tables that already exist. The first SQLException
	 * ends the sequence and is logged, and tables after it in the list are then not created by
	 * this call.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, User.class);
			TableUtils.createTableIfNotExists(connectionSource, SessionMsg.class);
			TableUtils.createTableIfNotExists(connectionSource, ChatMsg.class);
			TableUtils.createTableIfNotExists(connectionSource, Location.class);
			TableUtils.createTableIfNotExists(connectionSource, Photo.class);
			TableUtils.createTableIfNotExists(connectionSource, BlackList.class);
			TableUtils.createTableIfNotExists(connectionSource, FriendList.class);
			TableUtils.createTableIfNotExists(connectionSource, SysMsg.class);
			TableUtils.createTableIfNotExists(connectionSource, SimpleNote.class);
			TableUtils.createTableIfNotExists(connectionSource, Route.class);
			TableUtils.createTableIfNotExists(connectionSource, Party.class);
			TableUtils.createTableIfNotExists(connectionSource, WebContent.class);
			TableUtils.createTableIfNotExists(connectionSource, GroupList.class);
			TableUtils.createTableIfNotExists(connectionSource, Group.class);
			TableUtils.createTableIfNotExists(connectionSource, SubNote.class);
			TableUtils.createTableIfNotExists(connectionSource, TravelDate.class);
			TableUtils.createTableIfNotExists(connectionSource, CheckInList.class);
			TableUtils.createTableIfNotExists(connectionSource, VideoDraft.class);


		} catch (SQLException e) {
			LogUtil.logError(e);
		}

	}

	/**
	 * Every step whose version is above oldVersion runs, lowest first, so a database at any older
	 * version passes through all later changes. Example: oldVersion 200 skips fixVersion101 and
	 * fixVersion200 and runs 201, 300, 401 and 403; oldVersion 403 runs none. newVersion is not
	 * read.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		if(oldVersion < VERSION_101){
			fixVersion101();
		}
		if(oldVersion < VERSION_200){
			fixVersion200();
		}
		if(oldVersion < VERSION_201){
			fixVersion201();
		}
		if(oldVersion < VERSION_300){
			fixVersion300();
		}
		if(oldVersion < VERSION_401){
			fixVersion401();
		}
		if(oldVersion<VERSION_403){
			fixVersion403();
		}
		
	}

	/**
	 * Only userDao is cleared here, so afterwards getUserDao asks ORMLite for a new DAO while the
	 * other getters return the objects they already hold.
	 */
	@Override
	public void close() {
		super.close();
		if(userDao != null){
			userDao = null;
		}
	}
	
	/**
	 * One try covers the whole step, so the first failing statement, such as an ADD COLUMN for a
	 * column that already exists, skips the rest of this step, including both table creations, and
	 * is only logged.
	 */
	void fixVersion101(){
		try {
			//更新系统消息表
			getSysMsgDao().executeRaw("ALTER TABLE '"+TAB_SYS_MSG+"' ADD COLUMN "+PARTY_ID+" INTEGER ;");

			//更新攻略
			getRouteDao().executeRaw("ALTER TABLE '"+TAB_ROUTE+"' ADD COLUMN "+DESCRIPTION+" TEXT ;");

			//更新锦囊
			getSimpleNoteDao().executeRaw("ALTER TABLE '"+TAB_SIMPLE_NOTE+"' ADD COLUMN intro TEXT ;");
			getSimpleNoteDao().executeRaw("ALTER TABLE '"+TAB_SIMPLE_NOTE+"' ADD COLUMN "+IMG_SMALL+" TEXT ;");
			getSimpleNoteDao().executeRaw("ALTER TABLE '"+TAB_SIMPLE_NOTE+"' ADD COLUMN "+IMG+" TEXT ;");

			//更新聊天
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_CHAT_MSG+"' ADD COLUMN "+NOTE_ID+" INTEGER ;");
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_CHAT_MSG+"' ADD COLUMN "+PARTY_ID+" INTEGER ;");
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_CHAT_MSG+"' ADD COLUMN "+WEBCONTENT_ID+" INTEGER ;");

			//活动与网页内容表
			TableUtils.createTableIfNotExists(connectionSource, Party.class);
			TableUtils.createTableIfNotExists(connectionSource, WebContent.class);
		} catch (Exception e) {
			LogUtil.logError(e);
		}
	}
	
	/**
	 * These statements run through the chat DAO even when they alter sysMsg or user; executeRaw
	 * runs the SQL exactly as written, so the DAO only supplies the connection.
	 */
	void fixVersion200(){
		try {
			//更新聊天
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_CHAT_MSG+"' ADD COLUMN "+PACKET_ID+" TEXT ;");

			//更新系统消息表
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_SYS_MSG+"' ADD COLUMN "+HALL_NOTE_ID+" INTEGER ;");
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_SYS_MSG+"' ADD COLUMN "+GROUP_ID+" INTEGER ;");
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_SYS_MSG+"' ADD COLUMN "+MSG+" TEXT ;");
			
			//更新用户表
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_USER+"' ADD COLUMN "+LOCATION_ID+" INTEGER ;");
			
			//新增群组、游记与出行日期表
			TableUtils.createTableIfNotExists(connectionSource, GroupList.class);
			TableUtils.createTableIfNotExists(connectionSource, Group.class);
			TableUtils.createTableIfNotExists(connectionSource, SubNote.class);
			TableUtils.createTableIfNotExists(connectionSource, TravelDate.class);
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}
	
	/**
	 * Adds travelDateId to sysMsg; if it fails, the error is logged and the later steps still run.
	 */
	void fixVersion201(){
		try {
			getChatMsgDao().executeRaw("ALTER TABLE '"+TAB_SYS_MSG+"' ADD COLUMN "+TRAVEL_DATE_ID+" INTEGER ;");
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}
	
	/**
	 * Three statements are used because SQLite's ADD COLUMN adds one column at a time; if local_bg
	 * already exists, the exception skips the province and city columns as well.
	 */
	void fixVersion300(){
		try {
			// 为user表添加背景图字段
			getUserDao().executeRaw(
					"ALTER TABLE '" + TAB_USER + "' ADD COLUMN " + LOCAL_BG
							+ " TEXT ;");
			
			// 为user 表添加省和城市字段
			getUserDao().executeRaw(
					"ALTER TABLE '" + TAB_USER + "' ADD COLUMN " + PROVINCE
							+ " TEXT ;");
			
			getUserDao().executeRaw(
					"ALTER TABLE '" + TAB_USER + "' ADD COLUMN " + CITY
							+ " TEXT ;");
		} catch (SQLException e) {
			LogUtil.logError(e);
		}
	}
	
	/**
	 * Only creates the check-in table, which is left alone if it already exists.
	 */
	void fixVersion401(){
		try {
			TableUtils.createTableIfNotExists(connectionSource, CheckInList.class);
		}catch (SQLException e) {
			LogUtil.logError(e);
		}
	}
	
	/**
	 * Same pattern for the video draft table; this is the step for the current version.
	 */
	void fixVersion403(){
		try{
			TableUtils.createTableIfNotExists(connectionSource, VideoDraft.class);
		}catch (SQLException e) {
			LogUtil.logError(e);
		}
	}


	/**
	 * The first call asks ORMLite for the DAO and stores it, and later calls return the stored
	 * object; every getter below follows this pattern.
	 */
	public Dao<User, Integer> getUserDao() throws SQLException{
		if(userDao == null){
			userDao = getDao(User.class);
		}

		return userDao;
	}
	
	public Dao<SessionMsg, Integer> getSessionDao() throws SQLException{
		if(sessionDao == null){
			sessionDao = getDao(SessionMsg.class);
		}
		
		return sessionDao;
	}
	
	public Dao<Group, Integer> getGroupDao() throws SQLException {
		if (groupDao == null) {
			groupDao = getDao(Group.class);
		}

		return groupDao;
	}

	public Dao<GroupList, Integer> getGroupListDao() throws SQLException {
		if (groupListDao == null) {
			groupListDao = getDao(GroupList.class);
		}
		return groupListDao;
	}
	
	/**
	 * fixVersion200 and fixVersion201 also use this DAO to run statements on other tables.
	 */
	public Dao<ChatMsg, Integer> getChatMsgDao() throws SQLException{
		if(chatMsgDao == null){
			chatMsgDao = getDao(ChatMsg.class);
		}
		
		return chatMsgDao;
	}
	
	/**
	 * Photo, SimpleNote and SubNote DAOs are keyed by Long; the rest use Integer.
	 */
	public Dao<Photo, Long> getPhotoDao() throws SQLException{
		if(photoDao == null){
			photoDao = getDao(Photo.class);
		}
		return photoDao;
	}

	public Dao<Location, Integer> getLocationDao() throws SQLException{
		if(locationDao == null){
			locationDao = getDao(Location.class);
		}
		return locationDao;
	}
	
	public Dao<BlackList, Integer> getBlackListDao() throws SQLException{
		if(blackListDao == null){
			blackListDao = getDao(BlackList.class);
		}
		
		return blackListDao;
		
	}
	
	public Dao<FriendList, Integer> getFriendListDao() throws SQLException{
		if(friendListDao == null){
			friendListDao = getDao(FriendList.class);
		}
		
		return friendListDao;
		
	}
	
	/**
	 * fixVersion101 uses this DAO to add the partyId column to sysMsg.
	 */
	public Dao<SysMsg, Integer> getSysMsgDao() throws SQLException{
		if(sysMsgDao == null){
			sysMsgDao = getDao(SysMsg.class);
		}
		return sysMsgDao;
	}
	
	public Dao<SimpleNote, Long> getSimpleNoteDao() throws SQLException{
		if(simpleNoteDao == null){
			simpleNoteDao = getDao(SimpleNote.class);
		}
		return simpleNoteDao;
	}

	public Dao<Route, Integer> getRouteDao() throws SQLException{
		if(routeDao == null){
			routeDao = getDao(Route.class);
		}
		return routeDao;
	}
	
	public Dao<Party, Integer> getPartyDao() throws SQLException{
		if(partyDao == null){
			partyDao = getDao(Party.class);
		}
		return partyDao;
	}

	public Dao<WebContent, Integer> getWebContentDao() throws SQLException{
		if(webContentDao == null){
			webContentDao = getDao(WebContent.class);
		}
		return webContentDao;
	}

	/**
	 * Returns the DAO for SubNote rows, keyed by Long.
	 */
	public Dao<SubNote, Long> getNoteDao() throws SQLException {
		if (noteDao == null) {
			noteDao = getDao(SubNote.class);
		}
		return noteDao;
	}

	public Dao<TravelDate, Integer> getDateDao() throws SQLException {
		if (dateDao == null) {
			dateDao = getDao(TravelDate.class);
		}
		return dateDao;
	}
	
	public Dao<CheckInList,Integer> getCheckInDao() throws SQLException{
		if (checkInDao == null) {
			checkInDao = getDao(CheckInList.class);
		}
		return checkInDao;
	}
	
	public Dao<VideoDraft,Integer> getVideoDraftDao() throws SQLException{
		if(videoDraftDao == null){
			videoDraftDao = getDao(VideoDraft.class);
		}
		return videoDraftDao;
	}

	/**
	 * recentNote is not created in onCreate or by a fixVersion step, so its table is made on
	 * first use.
	 */
	public Dao<RecentNote, Integer> getRecentNoteDao() throws SQLException{
		if(recentNoteDao == null){
			// Runs before getDao and only on the first call, so the table exists before any query
			// through the new DAO; once the field is set, neither step repeats while this helper
			// keeps it.
			TableUtils.createTableIfNotExists(connectionSource, RecentNote.class);
			recentNoteDao = getDao(RecentNote.class);
		}
		return recentNoteDao;
	}
}
