// Stand-in for the VCamera SDK's native UtilityAdapter: there is no native encoder, so there is nothing to set up or free.
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {
	/** Sets up the native encoder. */
	public static void b() {
	}

	/** Frees the native encoder. */
	public static void c() {
	}
}
