/*
 * Keeps a single travel date draft in the private travel_date_cache file, saving each bean field
 * under its own key and reading them back into a new bean. The path list is flattened into one
 * semicolon-joined string on save and split again on load.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbetix.app.model.TravelDateCacheBean;
import com.garbetix.app.util.AppUtils;

public class TravelDateCache {
	
	public static TravelDateCacheBean getTravelDateCache(Context pContext) {
		// For a non-null context a bean is returned even when nothing was saved, holding empty
		// strings and zero time and days.
		if(pContext != null){
			TravelDateCacheBean bean = new TravelDateCacheBean();
			SharedPreferences preferences = pContext.getSharedPreferences("travel_date_cache", Context.MODE_PRIVATE);
			bean.setText(preferences.getString("text", ""));
			bean.setRoute(preferences.getString("route", ""));
			bean.setTag(preferences.getString("tag", ""));
			bean.setTime(preferences.getLong("time", 0));
			bean.setDays(preferences.getInt("days", 0));
			bean.setPathList(AppUtils.splitSemicolon(preferences.getString("path", "")));
			return bean;
		}
		return null;
	};
	
	public static void saveTravelDateCache(Context pContext, TravelDateCacheBean pBean) {
		if (pContext == null || pBean == null) {
			return;
		}
		SharedPreferences preferences = pContext.getSharedPreferences("travel_date_cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Clearing first drops keys left by an earlier save, so after the commit the file holds
		// only this bean's values.
		editor.clear();
		editor.putString("text", pBean.getText());
		editor.putString("route", pBean.getRoute());
		editor.putString("tag", pBean.getTag());
		editor.putLong("time", pBean.getTime());
		editor.putInt("days", pBean.getDays());
		editor.putString("path", AppUtils.joinWithSemicolon(pBean.getPathList()));
        editor.commit();
	}

}
