/*
 * Writes one string into the default SharedPreferences, replacing any value under that key;
 * commit() writes synchronously before returning.
 */
package com.torvazo.Bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesManager {

	public static void saveData(Context context, String key, String value) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPref.edit().putString(key, value).commit();
	}
}
