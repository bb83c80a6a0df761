package com.galremex.idrinkwaterapp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters, kept in one private preferences file. A missing key reads
 * as "", 0 or false.
 */
public class SaveData {

	private static final String PREFS_NAME = "idrinkwater_prefs";

	private SharedPreferences prefs;

	public SaveData(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void save(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void save(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void save(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void save(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}

	public boolean isExist(String key) {
		return prefs.contains(key);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
