/*
 * Caches one ShowUserCache record in the private "showuser_cache" preferences file: save writes
 * every field under its own key, get rebuilds a new object from those keys, and clear empties the
 * file. Only one record fits, since each save wipes what was there before. Nothing is held in
 * memory; each call reopens the file by name.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbetix.app.model.ShowUserCache;
import com.garbetix.app.util.AppUtils;

import java.util.List;

public class ShowUserCachePrefer {
	private static final String NAME = "showuser_cache";
	
	private static final String TEXT = "text";
	private static final String CONSTELLATION = "constellation";
	private static final String PARTY_ID = "partyId";
	private static final String BIRTHDAY = "birthday";
	private static final String HEIGHT = "height";
	private static final String WEIGHT = "weight";
	private static final String PATH = "path";
	private static final String BLOOD_GROUP = "blood_group";
	private static final String MOBILE = "mobile";
	private static final String EMAIL = "email";
	
	public static void save(Context context, ShowUserCache bean) {
		if (context == null || bean == null) return;
		SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Clearing first drops every key left by an earlier save, and in an Android editor the
		// clear takes effect before the puts of the same commit, whatever order they were called
		// in.
		editor.clear();
		
		editor.putString(TEXT, bean.getText());
		editor.putInt(CONSTELLATION, bean.getConstellation());
		editor.putInt(PARTY_ID, bean.getPartyId());
		editor.putLong(BIRTHDAY, bean.getBirthday());
		editor.putInt(HEIGHT, bean.getHeight());
		editor.putInt(WEIGHT, bean.getWeight());
		// The path list is flattened to one string because preferences hold no lists; get reverses
		// it with splitSemicolon.
		String pathStr = AppUtils.joinWithSemicolon(bean.getPathList());
		editor.putString(PATH, pathStr);
		// In Android preferences, putting a null string removes the key, so a null blood group,
		// mobile or email comes back from get as an empty string.
		editor.putString(BLOOD_GROUP, bean.getBlood_group());
		editor.putString(MOBILE, bean.getMobile());
		editor.putString(EMAIL, bean.getEmail());
		
		editor.commit();
	}
	
	public static ShowUserCache get(Context context) {
		ShowUserCache bean = null;
		// Null is returned only for a null context; with an empty file the result is still a new
		// object whose ints and longs are 0 and whose strings are empty.
		if (context == null) return bean;
		SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		bean = new ShowUserCache();
		
		String text = spf.getString(TEXT, "");
		bean.setText(text);
		int constellation = spf.getInt(CONSTELLATION, 0);
		bean.setConstellation(constellation);
		int partyId = spf.getInt(PARTY_ID, 0);
		bean.setPartyId(partyId);
		long birthday = spf.getLong(BIRTHDAY, 0);
		bean.setBirthday(birthday);
		
		int height = spf.getInt(HEIGHT, 0);
		bean.setHeight(height);
		int weight = spf.getInt(WEIGHT, 0);
		bean.setWeight(weight);
		
		String mobile = spf.getString(MOBILE, "");
		bean.setMobile(mobile);
		String email = spf.getString(EMAIL, "");
		bean.setEmail(email);
		
		String blood = spf.getString(BLOOD_GROUP, "");
		bean.setBlood_group(blood);
		
		String pathStr = spf.getString(PATH, "");
		List<String> pathList = AppUtils.splitSemicolon(pathStr);
		bean.setPathList(pathList);
		
		return bean;
	}
	
	public static void clear(Context context) {
		SharedPreferences spf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.clear();
		editor.commit();
	}
}
