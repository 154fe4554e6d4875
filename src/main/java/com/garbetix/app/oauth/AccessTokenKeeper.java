/*
 * Persists OAuth tokens for Sina, Tencent and Renren in three separate private SharedPreferences
 * files, so clearing one provider leaves the others intact. Each provider has a write, read and
 * clear method. Writes store an id, token string and expiry under the same three keys, reads
 * rebuild a new token object with empty or zero defaults, and clear wipes that provider's whole
 * file. Every method returns early, or returns null, when the context is null, and every write
 * commits synchronously.
 */
package com.garbetix.app.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
    /**
     * These are the file names passed to getSharedPreferences, one file per provider.
     */
    private static final String PREFERENCES_SINA = "com_weibo_sdk_android";
    private static final String PREFERENCES_TENCENT = "com_tencent_sdk_android";
    private static final String PREFERENCES_RENREN = "com_renren_sdk_android";

    /**
     * The same key names are used in all three files; the uid key holds a String for Sina and
     * Tencent but a long for Renren.
     */
    private static final String KEY_UID           = "uid";
    private static final String KEY_ACCESS_TOKEN  = "access_token";
    private static final String KEY_EXPIRES_TIME  = "expires_time";
    
    
    /**
     * 保存新浪微博的accessToken到SharedPreferences
     * @param context Activity 上下文环境
     * @param token
     */
    public static void writeSinaAccessToken(Context context, Oauth2AccessToken token){
        // A null token is ignored rather than clearing anything, so values from an earlier write
        // stay stored.
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_SINA, 
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // The expiry is stored as the raw long from the token, with no conversion.
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // commit writes on the calling thread before returning.
        editor.commit();
    }

    /**
     * 从SharedPreferences读取新浪微博accessToken信息
     * @param context Activity 上下文环境
     * @return 返回Token对象
     */
    public static Oauth2AccessToken readSinaAccessToken(Context context){
    	// Returns null only for a null context; otherwise it always returns a newly built token.
    	Oauth2AccessToken token = null;
    	
        if (null == context) {
            return token;
        }
        
        token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_SINA, 
                Context.MODE_PRIVATE);
        // With nothing saved, the uid and token read as empty strings and the expiry as 0. Callers
        // must therefore test the token's validity rather than test for null.
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    /**
     * 清空保存在SharedPreferences中新浪accessToken信息
     * @param context Activity 上下文环境
     */
    public static void clearSina(Context context){
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_SINA, 
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // clear drops every key in the Sina file, not only the three written above.
        editor.clear();
        editor.commit();
    }
    
    
    
    
    /**
     * 保存腾讯微博的accessToken到SharedPreferences
     * @param context Activity 上下文环境
     * @param token
     */
    public static void writeTencentAccessToken(Context context, TencentAccessToken token){
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_TENCENT, 
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // The Tencent openId is stored under the shared uid key.
        editor.putString(KEY_UID, token.getOpendId());
        editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        editor.commit();
    }

    /**
     * 从SharedPreferences读取腾讯微博accessToken信息
     * @param context Activity 上下文环境
     * @return 返回Token对象
     */
    public static TencentAccessToken readTencentAccessToken(Context context){
    	TencentAccessToken token = null;
    	
        if (null == context) {
            return token;
        }
        
        token = new TencentAccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_TENCENT, 
                Context.MODE_PRIVATE);
        token.setOpendId(pref.getString(KEY_UID, ""));
        token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        // When nothing is saved, the expiry reads as 0 and the token as empty. With
        // TencentAccessToken.isSessionValid this counts as invalid: the empty string fails the
        // first test, and the current time is never below 0.
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    /**
     * 清空保存在SharedPreferences中腾讯accessToken信息
     * @param context Activity 上下文环境
     */
    public static void clearTencent(Context context){
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_TENCENT, 
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // This removes every entry in the Tencent file.
        editor.clear();
        editor.commit();
    }
    
    
    
    
    /**
     * 保存人人网的accessToken到SharedPreferences
     * @param context Activity 上下文环境
     * @param token
     */
    public static void writeRenrenAccessToken(Context context, RenRenAccessToken token){
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_RENREN, 
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // The Renren uid is a long, so putLong is used here; reading this key with getString would
        // throw a ClassCastException.
        editor.putLong(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        editor.commit();
    }

    /**
     * 从SharedPreferences读取人人网accessToken信息
     * @param context Activity 上下文环境
     * @return 返回Token对象
     */
    public static RenRenAccessToken readRenrenAccessToken(Context context){
    	RenRenAccessToken token = null;
    	
        if (null == context) {
            return token;
        }
        
        token = new RenRenAccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_RENREN, 
                Context.MODE_PRIVATE);
        // A missing uid reads back as 0 and a missing token as an empty string.
        token.setUid(pref.getLong(KEY_UID, 0));
        token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    /**
     * 清空保存在SharedPreferences中人人网accessToken信息
     * @param context Activity 上下文环境
     */
    public static void clearRenren(Context context){
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_RENREN, 
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // This removes every entry in the Renren file, leaving the Sina and Tencent files
        // untouched.
        editor.clear();
        editor.commit();
    }
}
