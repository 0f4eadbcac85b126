/*
 * Stores the app's settings in one private SharedPreferences file named after this class. Each
 * getter reads a single key with a fixed default. Each save method writes through the one editor
 * made in the constructor and then commits, so the value is on disk before the call returns.
 * Besides the fixed keys, callers pass their own keys for question id lists, first-run flags and
 * free string values.
 */
package com.torvazo.Bll;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	private static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName();

	public static final String KEY_PREFS_QUESTION_DURATION = "questionDuration";
	public static final String KEY_PREFS_TIME_LIMIT = "timelimit";
	public static final String KEY_PREFS_SOUNDS = "sounds";
	public static final String KEY_PREFS_SMS_BODY = "sms_body";
	public static final String KEY_PREFS_LANG = "lang";
	public static final String KEY_BONUS_POINTS = "bonusPoints";
	private SharedPreferences _sharedPrefs;
	private SharedPreferences.Editor _prefsEditor;

	/**
	 * The editor is created once and reused by every save method. commit() writes synchronously,
	 * so calling a save method on the UI thread waits on disk I/O.
	 */
	public AppPreferences(Context context) {
		this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this._prefsEditor = _sharedPrefs.edit();
	}

	public long getQuestionDuration() {
		// Returns 3 until a duration has been saved.
		return _sharedPrefs.getLong(KEY_PREFS_QUESTION_DURATION, 3);
	}

	public void saveQuestionDuration(long qDuration) {
		_prefsEditor.putLong(KEY_PREFS_QUESTION_DURATION, qDuration);
		_prefsEditor.commit();
	}
	
	public Integer getBonusPoints() {
		return _sharedPrefs.getInt(KEY_BONUS_POINTS, 0);
	}

	public void saveBonusPoints(Integer bonusPoints) {
		_prefsEditor.putInt(KEY_BONUS_POINTS, bonusPoints);
		_prefsEditor.commit();
	}

	public boolean getSoundPref() {
		return _sharedPrefs.getBoolean(KEY_PREFS_SOUNDS, false);
	}

	public void saveSoundPref(boolean soundPref) {
		_prefsEditor.putBoolean(KEY_PREFS_SOUNDS, soundPref);
		_prefsEditor.commit();
	}

	public boolean getTimeLimitPref() {
		return _sharedPrefs.getBoolean(KEY_PREFS_TIME_LIMIT, true);
	}

	public void saveTimeLimitPref(boolean timeLimitPref) {
		_prefsEditor.putBoolean(KEY_PREFS_TIME_LIMIT, timeLimitPref);
		_prefsEditor.commit();
	}

	public String getLastQuestions(String questionsKey) {
		return _sharedPrefs.getString(questionsKey, "");
	}

	public void saveLastQuestions(String questionsKey, String ids) {
		_prefsEditor.putString(questionsKey, ids);
		_prefsEditor.commit();
	}
	
	public String getLang() {
		return _sharedPrefs.getString(KEY_PREFS_LANG, "");
	}
	
	
	public void saveLang(String lang) {
		_prefsEditor.putString(KEY_PREFS_LANG, lang);
		_prefsEditor.commit();
	}

	/**
	 * Returns true until SetIsFirstTime has been called with the same key, since that method
	 * stores false for it.
	 */
	public boolean isFirstTime(String timeKey) {
		return _sharedPrefs.getBoolean(timeKey, true);
	}

	public void SetIsFirstTime(String timeKey) {
		_prefsEditor.putBoolean(timeKey,  false);
		_prefsEditor.commit();
	}
	
	public String getKey(String key) {
		return _sharedPrefs.getString(key, "");
	}
	
	public void saveKey(String key, String keyValue) {
		_prefsEditor.putString(key, keyValue);
		_prefsEditor.commit();
	}

}
