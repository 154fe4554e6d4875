package com.garbetix.app.util;

import android.os.Environment;

/**
 * The app's server endpoints and local directories. The host is a placeholder; a hosts setting
 * points it at the server in use. Values follow how the callers use each name.
 */
public class APPConstant {

	static final String HOST = "https://api.tripnotes.example/";
	static final String SHARE_HOST = "http://www.tripshare.example/";

	// Local directories under the external storage dir.
	public static String APP_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/garbetix/";
	public static String IMAGE_DIR = APP_DIRECTORY + "image/";
	public static String AUDIO_DIR = APP_DIRECTORY + "audio/";
	public static String DOWNLOAD_DIR = APP_DIRECTORY + "download/";
	public static String DIR_APP_TEMP = APP_DIRECTORY + "temp/";
	public static String IMAGE_TEMP_PATH = DIR_APP_TEMP + "image/";

	// Account and session.
	public static final String URL_LOGIN = HOST + "user/login";
	/** Mobile sign-up (multipart, RegisterAct). */
	public static final String o = HOST + "user/register";
	public static final String URL_THIRD_REGISTER = HOST + "user/register/third";
	public static final String URL_GET_MOBILE_CODE = HOST + "mobile/code";
	public static final String URL_VALID_MOBILE_CODE = HOST + "mobile/code/valid";
	/** Sends a code for binding a phone (GET ?mobile). */
	public static final String aT = HOST + "user/mobile/code";
	/** Binds the phone to the account (POST mobile, mobileCode, ak). */
	public static final String aV = HOST + "user/mobile";
	/** POST value=mobile sends a code; PUT mobile, mobileCode, newpassword resets. */
	public static final String URL_MOBILE_PASSWORD = HOST + "user/password/mobile";
	public static final String aW = URL_MOBILE_PASSWORD;
	public static final String URL_LAUNCH_REPORT = HOST + "stat/launch";
	public static final String URL_FESTIVAL_PHOTO = HOST + "bootpic";
	/** POST checks in, GET lists the check-in times. */
	public static final String URL_CHECK_IN = HOST + "checkin";
	public static final String CHECK_IN_URL = URL_CHECK_IN;

	// Users; "%d" is a user id.
	public static final String URL_USER = HOST + "user";
	public static final String USER_URL = URL_USER;
	/** Read by HttpUtil.fetchById as a user ("/"+user id). */
	public static final String URL_TRAVEL_NOTE = URL_USER;
	public static final String URL_USER_BY_ID_FORMAT = HOST + "user/%d";
	public static final String URL_USER_BY_USERNAME = HOST + "user/by_name";
	public static final String URL_SEARCH_USER = URL_USER;
	public static final String SEARCH_USER_URL = URL_USER;
	/** POST follows, DELETE unfollows, GET tells the follow state. */
	public static final String FOLLOW_URL = HOST + "user/%d/following";
	public static final String FOLLOW_USER_URL = FOLLOW_URL;
	public static final String URL_USER_FOLLOW = FOLLOW_URL;
	/** POST blocks, DELETE unblocks. */
	public static final String BLACKLIST_URL = HOST + "user/%d/black";
	/** My blacklist (GET ?ak). */
	public static final String P = HOST + "user/black";
	public static final String FRIEND_LIST_URL = HOST + "user/%d/friends";
	public static final String FANS_LIST_URL = HOST + "user/%d/fans";
	public static final String USER_LIST_URL = HOST + "user/%d/followings";
	public static final String URL_FRIEND_LIST = HOST + "user/friends";
	public static final String RECOMMEND_USER_URL = HOST + "v2/1/user/recommend";
	/** The local users of a sight ("%d" is the sight id). */
	public static final String SIGHT_USER_LIST_URL = HOST + "sightseeing/%d/natives";
	public static final String USER_TIMELINE_URL = HOST + "user/%d/timeline";
	public static final String REPORT_URL = HOST + "report";
	/** Reports a note or a note comment (multipart POST). */
	public static final String R = REPORT_URL;
	public static final String URL_CITY_LIST = HOST + "city";
	public static final String URL_FEEDBACK = HOST + "feedback";

	// Chat and uploads.
	public static final String URL_POST_MESSAGE = HOST + "message";
	public static final String URL_UPLOAD_FILE = HOST + "upload/file";
	public static final String URL_UPLOAD_BYTES = HOST + "upload/bytes";

	// Groups; "%s" is the group's JID name.
	/** Read by HttpUtil.fetchByAccessKey as a group ("/"+JID name). */
	public static final String URL_USER_BY_AK = HOST + "group";
	public static final String URL_FETCH_BY_AK = HOST + "group/my";
	public static final String URL_FETCH_BY_AK_CAPACITY = HOST + "group/my/capacity";
	/** GET lists the members, POST joins. */
	public static final String GROUP_USERS_URL = HOST + "group/%s/users";
	public static final String URL_MEMBER_LIST = GROUP_USERS_URL;
	public static final String URL_DELETE_MEMBER = HOST + "group/%s/users/delete";
	public static final String EXIT_GROUP_URL = HOST + "group/%s/exit";
	public static final String DELETE_GROUP_URL = HOST + "group/%s/delete";

	// Notes (photo and video posts), tags and comments.
	public static final String URL_PUBLISH_NOTE = HOST + "note";
	public static final String URL_NOTE_LIST = URL_PUBLISH_NOTE;
	/** A single note ("/"+note id). */
	public static final String aO = URL_PUBLISH_NOTE;
	public static final String URL_NOTE_PHOTOS = HOST + "note/photos";
	public static final String URL_NOTE_LIKED_USERS = HOST + "note/%d/likes";
	public static final String URL_TIMESTAMP_FORMAT = HOST + "note/before/%d";
	/** Deletes notes (POST ak, ids). */
	public static final String F = HOST + "note/delete";
	/** Notes, newest first, filtered by the query (owner_id, tags, city, hasPhoto, includeVideo, onlyVideo). */
	public static final String URL_PHOTOS = URL_NOTE_LIST;
	public static final String PHOTO_LIST_URL = URL_PHOTOS;
	public static final String URL_FOLLOWED_PHOTOS = HOST + "note/following";
	public static final String PHOTO_FOLLOW_URL = URL_FOLLOWED_PHOTOS;
	public static final String EXPAND_PHOTO_LIST_URL = URL_NOTE_LIST;
	public static final String URL_PHOTO_TILE = HOST + "note/tile";
	public static final String URL_TAG_LIST = HOST + "hashtag";
	public static final String TAG_LIST_URL = URL_TAG_LIST;
	public static final String URL_RICH_TAGS = URL_TAG_LIST;
	public static final String SEARCH_TAG_URL = URL_TAG_LIST;
	public static final String SIGHT_TAG_URL = URL_TAG_LIST;
	/** Comments of a note (+ note id): GET lists, POST adds. */
	public static final String z = HOST + "reply/note/";
	public static final String NOTE_COMMENT_URL = z;
	public static final String TRAVEL_DATE_COMMENTS_URL = HOST + "reply/yue_you/";
	public static final String TRAVEL_DATE_COMMENT_URL = TRAVEL_DATE_COMMENTS_URL;
	public static final String PARTY_COMMENT_URL = HOST + "reply/activity/";
	/** Deletes a comment: comment id, then its kind ("note", "yue_you"). */
	public static final String DELETE_COMMENT_URL = HOST + "reply/%d/%s";
	public static final String ag = DELETE_COMMENT_URL;

	// Travel dates ("yue_you") and sights.
	public static final String URL_TRAVEL_DATE = HOST + "yue_you";
	public static final String TRAVEL_DATES_URL = URL_TRAVEL_DATE;
	public static final String TRAVEL_DATE_URL = URL_TRAVEL_DATE;
	public static final String TRAVEL_DATE_LIST_URL = URL_TRAVEL_DATE;
	public static final String NEARBY_TRAVEL_DATE_URL = HOST + "yue_you/nearby";
	public static final String HOT_TRAVEL_DATE_URL = HOST + "yue_you/hot";
	public static final String JOINED_TRAVEL_DATE_URL = HOST + "yue_you/joined";
	public static final String CITY_TRAVEL_DATE_URL = HOST + "yue_you/city/%s";
	public static final String USER_TRAVEL_DATE_URL = HOST + "yue_you/user/%d";
	public static final String TRAVEL_DATE_BY_NAME_URL = HOST + "yue_you/group/%s";
	public static final String TRAVEL_THEME_LIST_URL = HOST + "yue_you/tag";
	public static final String SHARE_TRAVEL_DATE_URL = SHARE_HOST + "yue_you/id/%d";
	/** The travel-date help page (a web page). */
	public static final String TRAVEL_DATE_FAQ_URL = "http://www.wanderly.example/yue_you/faq.html";
	/** A sight (+ id, or + "local"). */
	public static final String URL_SIGHT = HOST + "v2/sightseeing/";
	public static final String SIGHT_LIST_URL = HOST + "sightseeing/";
}
