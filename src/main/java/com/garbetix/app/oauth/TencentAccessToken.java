package com.garbetix.app.oauth;

import android.text.TextUtils;

/**
 * 保存Token相关信息。
 */
public class TencentAccessToken {

    /** 授权令牌。*/
    private String accessToken;
    /** 用户的openId。*/
    private String openid;
    /**  Token 过期的时间戳（毫秒）。 */ 
    private long expiresTime = 0;
    
    /**
     * Empty token whose expiry of 0 makes isSessionValid false until fields are set.
     */
    public TencentAccessToken() { }

    /**
     * 构造函数。
     * 
     * @param openId 用户的openId。
     * @param accessToken 授权令牌。
     * @param expires_in  accessToken的生命周期，单位是秒数。
     */
    public TencentAccessToken(String openId, String accessToken, String expires_in) {
    	this.openid = openId;
        this.accessToken = accessToken;
        // expires_in is in seconds and is added to the current time in milliseconds. For example,
        // "7200" gives now plus 7,200,000 ms. A null value leaves the expiry at now, and a string
        // that is not a number throws NumberFormatException.
        this.expiresTime = System.currentTimeMillis();
        if(expires_in!=null)
        this.expiresTime += Long.parseLong(expires_in) * 1000;
        
        
    }

    /**
     *  判断当前session是否有效
     * @return Token是否有效。
     */
	public boolean isSessionValid() {
		// Valid only when the token is non-empty and the current time is strictly before the
		// expiry.
		return (!TextUtils.isEmpty(accessToken) && (System.currentTimeMillis() < expiresTime));
	}

    /**
     * 获取openId。
     * 
     * @return openId。
     */
    public String getOpendId() {
        return openid;
    }
    
    /**
     * 获取accessToken。
     * 
     * @return accessToken。
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取accessToken的剩余生命周期，单位是秒数。
     * 
     * @return accessToken的剩余生命周期。
     */
    public String getExpireIn() {
        // Whole seconds left, rounded toward zero; once the token has expired this is negative.
        return String.valueOf((expiresTime-System.currentTimeMillis())/1000);
    }
    
    /**
     * 获取accessToken的过期时间戳。
     * 
     * @return accessToken的过期时间戳。
     */
    public long getExpiresTime() {
        return expiresTime;
    }
    
    /**
     * 
     * 设置openid.
     * 
     * @param openid
     */
    public void setOpendId(String openid) {
        this.openid = openid;
    }    
    
    /**
     * 
     * 设置accessToken.
     * 
     * @param accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 设置accessToken的过期时间戳.
     * 
     * @param expireTime accessToken的过期时间戳。
     */
    public void setExpiresTime(long expireTime) {
        this.expiresTime = expireTime;
    }       
}
