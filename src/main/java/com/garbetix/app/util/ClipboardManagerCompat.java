/*
 * Offers three names for one copy; copyToClipboard and clipText only forward to copyText.
 */
package com.garbetix.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipboardManagerCompat {

	public static void copyText(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label and replaces whatever the clipboard held.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void copyToClipboard(Context context, String text) {
		copyText(context, text);
	}

	public static void clipText(Context context, String text) {
		copyText(context, text);
	}
}
