/*
 * Holds the data for one downloadable app package and derives display and file-system values from
 * it. Three factories build it from JSON, each reading a different set of keys. They fill fields
 * through setters, except apkSize and md5, which they assign directly. Each starts the entity with
 * download status 1 and progress 0. Setting the logo URL also computes the local icon path, the
 * package name and version code feed the APK and temp file paths, and isIncomplete and
 * matchesApkSize check the stored fields.
 */
package com.qihoo.gamead.entity;

import android.text.TextUtils;

import com.qihoo.gamead.HashUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class AppEntity  implements Serializable {
	
	private String softId = "";
	private String softName = "";
	private String logoUrl = "";
    /**
     * Null until setLogoUrl runs; the constructor does not set it.
     */
    private String localLogoPath;

    private long   versionCode = 0;
	private String versionName = "";
	private String packageName = "";
	
	private long   apkSize = 0;
	private int toInstall = 0;
	
	private int credit;
	private int type = 0;
	private String downloadUrls = "";
    /**
     * Only setApkSize fills this; the factories assign apkSize directly, so it stays empty for
     * entities they build.
     */
    private String apkSizeStr ="";
	private String detail = "";

    private String md5 = "";
    private String viewUrl;
	/**
	 * Set only by the initializer and constructor, and read only by toString.
	 */
	private String apkStatus = "DEFAULT";
	/**
	 * Zero by default; each factory sets it to 1.
	 */
	private int downloadStatus;
    private int downloadProgress;
	
	/**
	 * Repeats the field defaults and also sets viewUrl, which has no initializer, to an empty
	 * string.
	 */
	public AppEntity() {
		this.softId = "";
		this.softName = "";
		this.logoUrl = "";
		this.versionCode = 0;
		this.versionName = "";
		this.packageName = "";
		this.apkSize = 0;
		this.downloadUrls = "";
		this.apkStatus = "DEFAULT";
		this.apkSizeStr = "";
		this.detail = "";
        this.md5 = "";
        this.viewUrl = "";
	}

    /**
     * Reads the soft_name, pname, apk_sizes and download_urls keys and sets toInstall to 1.
     * Returns null for empty or unparsable input; missing keys become empty strings or 0 through
     * the opt getters.
     */
    public static AppEntity fromJsonString(String jsonStr){
    	AppEntity entity = null;
    	try {
    		if (!TextUtils.isEmpty(jsonStr)) {
    			JSONObject json = new JSONObject(jsonStr);
			    if (json != null) {
			    	entity = new AppEntity();
			    	entity.setSoftId(json.optString("soft_id"));
			    	entity.setSoftName(json.optString("soft_name"));
			    	entity.setLogoUrl(json.optString("logo_url"));

                    entity.setVersionCode(json.optInt("version_code"));
                    entity.setPackageName(json.optString("pname"));
                    entity.setVersionName(json.optString("version_name"));

                    entity.apkSize = json.optLong("apk_sizes");
                    entity.setCredit(json.optInt("credit"));

                    entity.setDownloadUrls(json.optString("download_urls"));

                    entity.setDownloadStatus(1);
                    entity.setDownloadProgress(0);
                    entity.setToInstall(1);
    		    }
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return entity;
    }
    /**
     * Variant for an already parsed object using name, apkid, apk_size and down_url; returns null
     * only for null input and sets toInstall to 0.
     */
    public static AppEntity fromJsonObject(JSONObject json){
        AppEntity entity = null;
        if(json == null) return entity;
        try {
                entity = new AppEntity();
                entity.setSoftId(json.optString("soft_id"));
                entity.setSoftName(json.optString("name"));
                entity.setLogoUrl(json.optString("logo_url"));

                entity.setVersionCode(json.optInt("version_code"));
                entity.setPackageName(json.optString("apkid"));
                entity.setVersionName(json.optString("version_name"));

                entity.apkSize = json.optLong("apk_size");
                entity.setCredit(json.optInt("credit"));

                entity.setDownloadUrls(json.optString("down_url"));

                entity.setDownloadStatus(1);
                entity.setDownloadProgress(0);
                entity.setToInstall(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
    /**
     * Reads the same keys as fromJsonObject plus signature_md5 and view_url, but parses a string
     * and sets toInstall to 1; empty or unparsable input gives null.
     */
    public static AppEntity fromDetailJsonString(String jsonStr){
    	AppEntity entity = null;
    	try {
    		if (!TextUtils.isEmpty(jsonStr)) {
    			JSONObject json = new JSONObject(jsonStr);
			    if (json != null) {
			    	entity = new AppEntity();
			    	entity.setSoftId(json.optString("soft_id"));
			    	entity.setSoftName(json.optString("name"));
			    	entity.setLogoUrl(json.optString("logo_url"));
                    entity.setVersionCode(json.optInt("version_code"));
                    entity.setVersionName(json.optString("version_name"));
                    entity.apkSize = json.optLong("apk_size");
                    entity.setCredit(json.optInt("credit"));
                    entity.setPackageName(json.optString("apkid"));
                    entity.setDownloadUrls(json.optString("down_url"));
                    entity.md5 = json.optString("signature_md5");
                    entity.setViewUrl(json.optString("view_url"));

                    entity.setDownloadStatus(1);
                    entity.setDownloadProgress(0);
                    entity.setToInstall(1);
                }
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return entity;
    }
    /**
     * Converts bytes to mebibytes with up to two decimals: 1572864 gives "1.5M", 5000000 gives
     * "4.77M" and 1048576 gives "1M".
     */
    private static String formatApkSize(long preFormatSize){
        DecimalFormat df = new DecimalFormat("#.##");
        float size = (float)(preFormatSize/1024f/1024f);
        return String.format("%sM",df.format(size));
    }
    private static String buildIconPath(String url){
		// Empty or null URL yields null; otherwise the icon file is named by HashUtil.hash of the
		// URL under a fixed directory.
		return TextUtils.isEmpty(url)? null : "sdcard/u360/icon/" + HashUtil.hash(url);
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

	/**
	 * True when the size is 0 or the ID, name, package name or download URL is empty or null;
	 * missing JSON keys lead here, since the opt getters return empty strings or 0.
	 */
	public boolean isIncomplete(){
		if( apkSize == 0 || TextUtils.isEmpty(downloadUrls)
				|| TextUtils.isEmpty(softId) || TextUtils.isEmpty(softName) || TextUtils.isEmpty(packageName)){
			return true;
		}
		return false;
	}
	public String getSoftId() {
		return softId;
	}
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Accepts a size equal to apkSize or larger by at most 68: with apkSize 1000, sizes 1000 and
     * 1068 match, while 999 and 1069 do not.
     */
    public boolean matchesApkSize(long size){
		return (apkSize == size) ||
				(apkSize < size && size <= apkSize + 68) ;
	}
	
	public String getSoftName() {
		return softName;
	}

    public void setToInstall(int toInstall) {this.toInstall = toInstall;	}

    /**
     * Unlike the factories' direct assignment, keeps apkSizeStr in step with the size.
     */
    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
        apkSizeStr = formatApkSize(apkSize);
    }

    public void setSoftId(String softId) {
		this.softId = softId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setSoftName(String softName) {
		this.softName = softName;
	}

	public long getVersionCode() {
		return versionCode;
	}
	/**
	 * Recomputes localLogoPath on every change, so the two stay paired.
	 */
	public void setLogoUrl(String logoUrl) {
        this.logoUrl=logoUrl;
        this.localLogoPath = buildIconPath(logoUrl);
    }

	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public long getApkSize() {
		return apkSize;
	}

    public void setDownloadUrls(String downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public String getDownloadUrls() {
		return downloadUrls;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Dots become dashes: package com.example.app maps to sdcard/u360/apk/com-example-app.apk; an
     * empty or null package gives null.
     */
    public String getApkFilePath(){
		return TextUtils.isEmpty(packageName) ? null : "sdcard/u360/apk/" + packageName.replace('.', '-') + ".apk";
	}
	/**
	 * Adds the version code, so version 12 of com.example.app maps to com-example-app-12.tmp in
	 * the same directory; an empty or null package gives null.
	 */
	public String getTempFilePath(){
		return TextUtils.isEmpty(packageName) ? null : "sdcard/u360/apk/" + packageName.replace('.', '-') + "-" + versionCode + ".tmp";
	}
    public String getLocalLogoPath(){
        return localLogoPath;
    }
    public int getDownloadProgress() {
        return downloadProgress;
    }
    public int getToInstall() { return toInstall; }
    public int getCredit() { return credit; }
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
        builder.append("          softId:").append(softId).append("\n");
        builder.append("        softName:").append(softName).append("\n");
        builder.append("         logoUrl:").append(logoUrl).append("\n");
        builder.append("     versionCode:").append(versionCode).append("\n");
        builder.append("     versionName:").append(versionName).append("\n");
        builder.append("     packageName:").append(packageName).append("\n");
        builder.append("         apkSize:").append(apkSize).append("\n");
        builder.append("       toInstall:").append(toInstall).append("\n");
        builder.append("       apkStatus:").append(apkStatus).append("\n");
        builder.append("          credit:").append(credit).append("\n");
        builder.append("   localLogoPath:").append(localLogoPath).append("\n");
        builder.append("    downloadUrls:").append(downloadUrls).append("\n");
        builder.append("  downloadStatus:").append(downloadStatus).append("\n");
        builder.append("downloadProgress:").append(downloadProgress).append("\n");
        builder.append("            type:").append(type).append("\n");
        builder.append("      apkSizeStr:").append(apkSizeStr).append("\n");
        builder.append("          detail:").append(detail).append("\n");
        builder.append("             md5:").append(md5);
		return builder.toString();
	}
}
