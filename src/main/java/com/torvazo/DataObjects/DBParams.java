/*
 * Chooses which question database file to open from the language that Bll.GetQuestionsLanguage
 * returns. The choice is kept in static fields that any code can read once SetDBParams has run.
 * Six language codes are matched case-insensitively, and anything else falls back to English.
 */
package com.torvazo.DataObjects;

import android.content.Context;

import com.torvazo.Bll.Bll;

public class DBParams {
	public static String dbLang = "";
	/**
	 * These are the per-language database file names. The matching _VER constants are all 1, so
	 * dbVersion ends up 1 whichever language is picked.
	 */
	public final static String DB_ENGLISH = "questions_en.db3";
	public final static String DB_FRENCH = "questions_fr.db3";
	public final static String DB_SPANISH = "questions_es.db3";
	public final static String DB_PORTUGUESE = "questions_pt.db3";
	public final static String DB_ROMANIAN = "questions_ro.db3";
	public final static String DB_ITALIAN = "questions_it.db3";

	public static String dbName = "";
	public static int dbVersion = 1;

	public final static int DB_ENGLISH_VER = 1;
	public final static int DB_FRENCH_VER = 1;
	public final static int DB_SPANISH_VER = 1;
	public final static int DB_PORTUGUESE_VER = 1;
	public final static int DB_ROMANIAN_VER = 1;
	public final static int DB_ITALIAN_VER = 1;

	/**
	 * Call this before reading dbName, dbVersion or dbLang. The returned language must not be
	 * null, since toLowerCase is called on it. For example, "FR" lowers to "fr" and selects
	 * questions_fr.db3.
	 */
	public static void SetDBParams(Context context) {
		String selectedLang = Bll.GetQuestionsLanguage(context);

		if (selectedLang.toLowerCase().equals("en")) {
			dbName = DBParams.DB_ENGLISH;
			dbVersion = DBParams.DB_ENGLISH_VER;
			dbLang = "en";
		} else if (selectedLang.toLowerCase().equals("fr")) {
			dbName = DBParams.DB_FRENCH;
			dbVersion = DBParams.DB_FRENCH_VER;
			dbLang = "fr";
		} else if (selectedLang.toLowerCase().equals("es")) {
			dbName = DBParams.DB_SPANISH;
			dbVersion = DBParams.DB_SPANISH_VER;
			dbLang = "es";
		} else if (selectedLang.toLowerCase().equals("pt")) {
			dbName = DBParams.DB_PORTUGUESE;
			dbVersion = DBParams.DB_PORTUGUESE_VER;
			dbLang = "pt";
		} else if (selectedLang.toLowerCase().equals("ro")) {
			dbName = DBParams.DB_ROMANIAN;
			dbVersion = DBParams.DB_ROMANIAN_VER;
			dbLang = "ro";
		}else if (selectedLang.toLowerCase().equals("it")) {
			dbName = DBParams.DB_ITALIAN;
			dbVersion = DBParams.DB_ITALIAN_VER;
			dbLang = "it";
		} else { // default is English
			dbName = DBParams.DB_ENGLISH;
			dbVersion = DBParams.DB_ENGLISH_VER;
			dbLang = "en";
		}
	}
}
