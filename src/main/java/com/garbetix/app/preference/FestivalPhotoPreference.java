/*
 * Stores one festival photo record in the private festival_photo preferences file under the keys
 * begin_time, expire_time, img and path, and reads it back. A read returns null unless both times
 * are non-zero and img is non-empty. savePhotoPath updates only the path, and clearFestivalPhoto
 * wipes the whole file.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbetix.app.model.FestivalPhoto;

public class FestivalPhotoPreference {
	
	public static FestivalPhoto getFestivalPhoto(Context pContext){
		SharedPreferences preferences = pContext.getSharedPreferences("festival_photo", Context.MODE_PRIVATE);
		FestivalPhoto photo = new FestivalPhoto();
		long begin_time = preferences.getLong("begin_time", 0);
		long expire_time = preferences.getLong("expire_time", 0);
		String img = preferences.getString("img", "");
		// Zero doubles as the missing marker, so a record saved with either time equal to 0 reads
		// back as null.
		if(begin_time == 0 || expire_time == 0 || TextUtils.isEmpty(img)){
			photo = null;
		}else{
			photo.setBegin_time(begin_time);
			photo.setExpire_time(expire_time);
			photo.setImg(img);
			// The path is optional and defaults to an empty string.
			photo.setPath(preferences.getString("path", ""));
		}
		return photo;
	};
	
	public static void saveFestivalPhoto(Context pContext, FestivalPhoto pPhoto) {
		if (pContext == null || pPhoto == null) {
			return;
		}
		SharedPreferences preferences = pContext.getSharedPreferences("festival_photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("begin_time", pPhoto.getBegin_time());
		editor.putLong("expire_time", pPhoto.getExpire_time());
        editor.putString("img", pPhoto.getImg());
        editor.putString("path", pPhoto.getPath());
        // commit writes synchronously and blocks until the file is stored.
        editor.commit();
	}
	
	public static void savePhotoPath(Context pContext, String path) {
		SharedPreferences preferences = pContext.getSharedPreferences("festival_photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("path", path);
		editor.commit();
	}
	
	public static void clearFestivalPhoto(Context pContext) {
		SharedPreferences preferences = pContext.getSharedPreferences("festival_photo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

}
