/*
 * Keeps string values as files under the app cache directory, one file per key, named from an MD5
 * digest of the key. writeCache writes a "Time=" line holding the absolute expiry instant in
 * milliseconds, then the data. readCache parses that line; if the instant has passed it deletes
 * the file and returns null, otherwise it joins the remaining non-empty lines. removeCache deletes
 * a key's file directly, and every method works inside the directory the constructor prepares.
 */
package com.garbetix.app.cache;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.garbetix.app.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheManager {
	
	// 1分钟，单位毫秒
	public static long millisPerMinute = 60 * 1000;
	
	// 一小时，单位毫秒
	public static long millisPerHour = 60 * millisPerMinute;
	
	// 一天，单位毫秒
	public static long millisPerDay = 24 * millisPerHour;
	
	// 时间存储前缀
	private final String timePrefix = "Time=";
	
	// 缓存目录
	private File cacheDir = null;
	
	/**
	 * An existing directory is reused with its files, so entries from earlier instances stay
	 * readable; a missing directory that mkdirs cannot create makes the constructor throw an
	 * IOException with no message.
	 */
	public CacheManager(Context context, String cacheName) throws IOException {
		cacheDir = new File(context.getCacheDir(), cacheName);
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				throw new IOException();
			}
		}
	}
	
	private File cacheFile(String key) {
		File cacheFile = new File(cacheDir, fileName(key));
		return cacheFile;
	}
	
	private String fileName(String key) {
		return hashKey(key);
	}
	
	private String hashKey(String key) {
		String cacheKey = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			byte[] md5bytes = mDigest.digest(key.getBytes());
			// The digest is read as a signed number, made non-negative and written in base 36
			// (0-9, a-z), giving at most 25 characters that are valid in a file name.
			cacheKey = new BigInteger(md5bytes).abs().toString(36);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Stays null when MD5 is unavailable.
		return cacheKey;
	}
	
	/**
	 * 读取缓存数据
	 * 
	 * @param key
	 *            缓存键
	 * @return null 缓存不存在或已过期
	 */
	public String readCache(String key) {
		// Expired entries are deleted as a side effect of this call.
		return readCache(key, true);
	}
	
	/**
	 * 读取缓存数据
	 * 
	 * @param key
	 *            缓存键
	 * @param checkExpiry
	 *            是否判断过期时间
	 * @return null 缓存不存在或已过期
	 */
	public String readCache(String key, boolean checkExpiry) {
		// With checkExpiry false, an expired entry is still returned and its file is kept.
		String result = null;

		File v = cacheFile(key);
		if (v != null && v.exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader(v);
				bufferedReader = new BufferedReader(fileReader);
				boolean hasTime = false;

				String textLine = bufferedReader.readLine();
				if (textLine != null && textLine.length() > 0) {
					if (textLine.startsWith(timePrefix)) {
						try {
							textLine = textLine.substring(timePrefix.length());
							long validTime = Long.parseLong(textLine);
							hasTime = true;

							// Example: written at 1,000,000 ms with duration 3,600,000, the first
							// line is Time=4600000; any read after 4,600,000 ms with checkExpiry
							// true deletes the file and returns null.
							if (validTime < System.currentTimeMillis()
									&& checkExpiry) {
								// 缓存已过期，删除缓存文件
								IoUtils.closeSilently(fileReader);
								IoUtils.closeSilently(bufferedReader);
								v.delete();
								return result;
							}
						} catch (NumberFormatException ex) {
							LogUtil.logError(ex);
						}
					}
				}

				StringBuilder sb = new StringBuilder();
				// A first line without the time prefix belongs to the data, so it is kept.
				if (!hasTime) {
					sb.append(textLine);
				}
				while ((textLine = bufferedReader.readLine()) != null) {
					// Empty lines are dropped and line breaks are not restored, so multi-line data
					// comes back joined into one string.
					if (textLine.length() != 0) {
						sb.append(textLine);
					}
				}

				result = sb.toString();
			} catch (Exception ex) {
				LogUtil.logError(ex);
			} finally {
				IoUtils.closeSilently(fileReader);
				IoUtils.closeSilently(bufferedReader);
			}
		}
		return result;
	}
	
	/**
	 * 缓存数据
	 * 
	 * @param key
	 *            缓存键
	 * @param data
	 *            缓存内容
	 * @param duration
	 *            缓存时长
	 */
	public void writeCache(String key, String data, long duration) {
		// An empty key or empty data writes nothing and leaves any earlier entry in place;
		// otherwise FileWriter replaces the whole file.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
			return;
		}
		
		File v = new File(cacheDir, fileName(key));
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			fileWriter = new FileWriter(v);
			bufferedWriter = new BufferedWriter(fileWriter);
			// 写入过期时间
			bufferedWriter.write(timePrefix
					+ (System.currentTimeMillis() + duration));
			bufferedWriter.newLine();
			bufferedWriter.write(data);
			bufferedWriter.flush();
		} catch (Exception ex) {
			LogUtil.logError(ex);
		} finally {
			IoUtils.closeSilently(fileWriter);
			IoUtils.closeSilently(bufferedWriter);
		}
	}
	
	/**
	 * 移除缓存
	 * 
	 * @param key
	 *            缓存键
	 * @return 键为空时返回 true，否则返回文件是否删除成功
	 */
	public boolean removeCache(String key) {
		// A false result also covers a key whose file never existed.
		if (TextUtils.isEmpty(key)) {
			return true;
		}

		File v = new File(cacheDir, fileName(key));
		return v.delete();
	}
}
