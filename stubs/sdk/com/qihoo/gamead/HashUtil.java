// Stand-in for the Qihoo game-ad SDK's HashUtil: the MD5 of a string, in hex.
package com.qihoo.gamead;

import java.math.BigInteger;
import java.security.MessageDigest;

public class HashUtil {
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
