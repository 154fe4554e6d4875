/*
 * Caches one TravelNoteCacheBean in the private "travelnote_cache" preferences file, in the same
 * way as ShowUserCachePrefer. save clears the file and writes each field, with the coordinates
 * stored as floats and the two lists packed into strings. get builds a new bean from the stored
 * keys, using zero or empty defaults, and clear empties the file. A second save replaces the first
 * note as a whole.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbetix.app.model.TravelNoteCacheBean;
import com.garbetix.app.util.AppUtils;

import java.util.List;

public class TravelNoteCache {
	private static final String NAME = "travelnote_cache";
	
	private static final String CONTENT = "content";
	private static final String ADDRESS = "address";
	private static final String CITY = "city";
	private static final String NOTE_ID = "noteId";
	private static final String NOTE_NAME = "noteName";
	private static final String TIME = "time";
	private static final String LAT = "lat";
	private static final String LNG = "lng";
	private static final String PATH = "path";
	private static final String SHARE = "share";
	private static final String TAG = "tag";
	private static final String TYPE = "type";
	
	public static void save(Context context, TravelNoteCacheBean bean) {
		if (context == null || bean == null) return;
		SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// The clear applies before the puts of the same commit, so no key from an older note
		// survives this save.
		editor.clear();
		
		editor.putString(CONTENT, bean.getContent());
		editor.putString(ADDRESS, bean.getAddress());
		editor.putString(CITY, bean.getCity());
		// The note id and time are stored and read back as longs. If one side switched to putInt,
		// getLong would throw a ClassCastException on the stored value.
		editor.putLong(NOTE_ID, bean.getNoteId());
		editor.putString(NOTE_NAME, bean.getNoteName());
		editor.putLong(TIME, bean.getNoteTime());
		// Latitude and longitude stay floats from end to end; an unsaved value reads back as 0,
		// which cannot be told apart from a real 0 coordinate.
		editor.putFloat(LAT, bean.getLat());
		editor.putFloat(LNG, bean.getLng());
		// Path and share lists are each packed into one string and unpacked in get with
		// splitSemicolon.
		String pathStr = AppUtils.joinWithSemicolon(bean.getPathList());
		editor.putString(PATH, pathStr);
		String shareStr = AppUtils.joinWithSemicolon(bean.getShareList());
		editor.putString(SHARE, shareStr);
		editor.putInt(TYPE, bean.getType());
		editor.putString(TAG, bean.getTag());
		
		editor.commit();
	}
	
	public static TravelNoteCacheBean get(Context context) {
		TravelNoteCacheBean bean = null;
		// Null comes back only for a null context; otherwise a bean is always built, even when
		// nothing was saved.
		if (context == null) return bean;
		SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		bean = new TravelNoteCacheBean();
		
		String content = spf.getString(CONTENT, "");
		bean.setContent(content);
		String address = spf.getString(ADDRESS, "");
		bean.setAddress(address);
		String city = spf.getString(CITY, "");
		bean.setCity(city);
		long noteId = spf.getLong(NOTE_ID, 0);
		bean.setNoteId(noteId);
		String noteName = spf.getString(NOTE_NAME, "");
		bean.setNoteName(noteName);
		long time = spf.getLong(TIME, 0);
		bean.setNoteTime(time);
		
		float lat = spf.getFloat(LAT, 0);
		bean.setLat(lat);
		float lng = spf.getFloat(LNG, 0);
		bean.setLng(lng);
		
		String pathStr = spf.getString(PATH, "");
		List<String> pathList = AppUtils.splitSemicolon(pathStr);
		bean.setPathList(pathList);
		String shareStr = spf.getString(SHARE, "");
		List<String> shareList = AppUtils.splitSemicolon(shareStr);
		bean.setShareList(shareList);
		
		int type = spf.getInt(TYPE, 0);
		bean.setType(type);
		String tag = spf.getString(TAG, "");
		bean.setTag(tag);
		return bean;
	}
	
	public static void clear(Context context) {
		SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.clear();
		editor.commit();
	}
}
