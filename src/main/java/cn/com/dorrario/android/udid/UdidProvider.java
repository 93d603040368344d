/*
 * Keeps a random UUID per install: init loads it from private preferences, or creates and saves
 * one, and caches it in a static so getUdid is a plain read.
 */
package cn.com.dorrario.android.udid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A device id made once per install and kept in the app's own preferences. */
public final class UdidProvider {

	private static final String PREFS = "dorrario_udid";
	private static final String KEY = "udid";
	private static String udid;

	public static synchronized void init(Context context) {
		// Later calls return at once, so only the first Context is ever used.
		if (udid != null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		udid = prefs.getString(KEY, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY, udid).apply();
		}
	}

	/**
	 * Returns null until init has run.
	 */
	public static String getUdid() {
		return udid;
	}

}
