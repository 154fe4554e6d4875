// Stand-in for the Qihoo game-ad SDK's QihooAdAgent: there are no ads, so every call shows nothing.
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {
	public static void init(Context context) {
	}

	public static void loadAd(Context context) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
