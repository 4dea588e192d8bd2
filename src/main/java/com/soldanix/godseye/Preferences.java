/*
 * Reads ints from the app's default shared preferences; the field uses OwlEye.getInstance, so make
 * one only after OwlEye.onCreate has run.
 */
package com.soldanix.godseye;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's shared preferences.
 */
public class Preferences {
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OwlEye.getInstance());
	
	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
}
