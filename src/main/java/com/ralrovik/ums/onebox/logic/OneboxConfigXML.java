/*
 * Reads and writes single values by key in the private preferences file "onebox_config". The
 * preferences are fetched from the application context on every call, and each save is committed
 * at once.
 */
package com.ralrovik.ums.onebox.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.RalroVikDroid;

/**
 * The message box's persisted settings (sync times, unread counts, flags), kept by key in an XML
 * preferences file.
 */
public class OneboxConfigXML {

	private static final String PREF_NAME = "onebox_config";

	private SharedPreferences prefs() {
		return RalroVikDroid.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String read(String key, String defValue) {
		// A key saved with another type makes the typed read throw ClassCastException, so each key
		// must keep one type.
		return prefs().getString(key, defValue);
	}

	public int read(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public boolean read(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void save(String key, String value) {
		// commit writes synchronously on the calling thread before it returns.
		prefs().edit().putString(key, value).commit();
	}

	public void save(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public void save(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
