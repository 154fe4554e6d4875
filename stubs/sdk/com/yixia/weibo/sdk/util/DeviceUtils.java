// Stand-in for the VCamera SDK's DeviceUtils.
package com.yixia.weibo.sdk.util;

public class DeviceUtils {
	/** Whether this is one of the devices whose external card has its own path; the stand-in device is not. */
	public static boolean d() {
		return false;
	}
}
