/*
 * Loads up to ten random questions for a level from a bundled SQLite database into the shared
 * GameStats.questions list. GetQuestions starts a GetLevelQuestions task and returns at once; the
 * task runs getLevelQuestions on a background thread, so the list is filled some time after the
 * call. The query leaves out question ids and categories saved in the default preferences and
 * filters on a target column chosen from the device country. If the query fails, the database is
 * repaired and the query is retried without those filters. Progress notes build up in a
 * StringBuilder and are stored through InsertException only when an uncaught exception ends the
 * load.
 */
package com.torvazo.Bll;

import DAL.InsertException;
import DAL.QuestionsDataBaseHelper;

import Utilities.Base64Coder;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QuestionsManager {


	public static void GetQuestions(int level, Context context) {
		GetLevelQuestions getLevelQuestions = new GetLevelQuestions(context, level);
		getLevelQuestions.execute(1);
	}

	private static void getLevelQuestions(int level, Context context) {
		StringBuilder logger = new StringBuilder();
		try {
			logger.append("before Locale.getDefault()\n");
			Locale loc = Locale.getDefault();
			logger.append("after Locale.getDefault()\n");
			String country = "en";
			if (loc != null) {
				country = loc.getCountry();
			}
			if (country.equals("")) {
				country = "en";
			}
			logger.append("Locale: " + country + "\n");
			String[] selectionArgs;
			// Only France and Brazil add their lowercase country code as a second target. The
			// number of arguments sets the number of placeholders: a French locale gives {"all",
			// "fr"} and target IN (?,?).
			if (country.toLowerCase().equals("fr")) {
				selectionArgs = new String[] { "all",
						country.toLowerCase() };
			} else if (country.toLowerCase().equals("br")) {
				selectionArgs = new String[] { "all",
						country.toLowerCase() };
			} else {
				selectionArgs = new String[] { "all"
				};
			}

			logger.append("Get SharedPreferences \n");
			// These keys are read from the default preferences file, which is a different file
			// from the one AppPreferences writes to.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			String questionsId = sharedPref.getString("questions" + level, "");
			String categories = sharedPref.getString("categories", "");
			logger.append("After SharedPreferences \n");
			logger.append("Check if DBParams is null \n");
			// DBParams.dbLang supplies the table-name suffix. It is set from the context when it
			// is still empty.
			if (DBParams.dbLang.equals("")) {
				DBParams.SetDBParams(context);
			}
			logger.append("DBParams.dbLang: " + DBParams.dbLang + "\n");
			logger.append("After Check if DBParams is null \n");
			QuestionsDataBaseHelper helper = QuestionsDataBaseHelper.getInstance(context);
			logger.append("After QuestionsDataBaseHelper dbHelper \n");
			List<QuestionData> listData = new ArrayList<QuestionData>();
			String questionsIdStr = "";
			// The saved id list ends in one extra character, which is cut off: "4,9," becomes
			// "4,9". A value of one character or less leaves the list empty.
			if (questionsId != null && questionsId.length() > 1) {
				questionsIdStr = questionsId.substring(0, questionsId.length() - 1);
			}

			String selectStmt = "SELECT * FROM questions_" + DBParams.dbLang
					+ "_en WHERE level = " + level + " and id not in ("
					+ questionsIdStr + ") and "
					+ "category not in (" + categories + ") and " + "target IN ("
					+ makePlaceholders(selectionArgs.length) + ") order by RANDOM() LIMIT 10";

			SQLiteDatabase db = null;
			try {
				try {
					logger.append("dbHelper.createDataBase() \n");
					helper.createDataBase();
					logger.append("After dbHelper.createDataBase() \n");
				} catch (Exception ex) {
					// If creating the database fails, tryFixDb runs and creation is tried once
					// more. A second failure is not retried and leaves this try block.
					logger.append("dbHelper.createDataBase() failed, try fixing \n");
					helper.tryFixDb();
					logger.append("dbHelper.createDataBase() failed, after dbHelper.tryFixDb() \n");
					helper.createDataBase();
					logger.append("dbHelper.createDataBase() failed, after dbHelper.tryFixDb() and dbHelper.createDataBase() \n");
					InsertException.InsertEx("createDataBase() failed, tryFixDb is success", context);
				}

				// Open failures are only noted in the log. db then stays null, so the rawQuery
				// below throws and control passes to the fallback query.
				try {
					logger.append("dbHelper.openDataBase() \n");
					db = helper.openDataBase();
					logger.append("After dbHelper.openDataBase() \n");
				} catch (SQLException sqle) {
					logger.append("dbHelper.openDataBase exception: \n");
					String exceptionMessage = (sqle.getMessage() == null) ? "dbHelper.openDataBase no exception found"
							: sqle.getMessage();
					logger.append(exceptionMessage + " \n");
				} catch (Exception sqle) {
					logger.append("dbHelper.openDataBase exception: \n");
					String exceptionMessage = (sqle.getMessage() == null) ? "dbHelper.openDataBase no exception found"
							: sqle.getMessage();
					logger.append(exceptionMessage + " \n");
				}
				Cursor cursor;
				try {
					logger.append("db.rawQuery \n");
					cursor = db.rawQuery(selectStmt, selectionArgs);
					logger.append("After db.rawQuery \n");
				} catch (Exception sqle) {
					// Fallback: the saved ids for this level are cleared, the database is repaired
					// and reopened, and the query runs for the level alone, with no exclusions and
					// no target filter.
					SharedPreferencesManager.saveData(context, "questions" + level, "");
					if (DBParams.dbLang.equals("")) {
						DBParams.SetDBParams(context);
					}

					helper.tryFixDb();
					db = helper.openDataBase();
					selectStmt = "SELECT * FROM questions_" + DBParams.dbLang
							+ "_en WHERE level = " + level + " order by RANDOM() LIMIT 10";
					cursor = db.rawQuery(selectStmt, null);
					InsertException.InsertEx("tryFixDb is success", context);
				}

				// GameStats.questions is shared static state. It is cleared and reused, or created
				// on first use, before the new rows are added.
				if (GameStats.questions != null) {
					GameStats.questions.clear();
				} else {
					GameStats.questions = new ArrayList<QuestionData>();
				}
				logger.append("Before while (cursor.moveToNext()) \n");
				while (cursor.moveToNext()) {
					QuestionData questionDataitem = new QuestionData();
					// Columns are read by position: 0 id, 1 encrypted text, 2 to 5 answers, 6
					// correct answer, 9 wiki link and 10 video link. Only the text is decrypted,
					// and a failed decrypt leaves it null.
					questionDataitem.setQuestionId(cursor.getInt(0));
					questionDataitem.setText(decryptQuestion(cursor.getString(1)));
					questionDataitem.setAns1(cursor.getString(2));
					questionDataitem.setAns2(cursor.getString(3));
					questionDataitem.setAns3(cursor.getString(4));
					questionDataitem.setAns4(cursor.getString(5));
					questionDataitem.setCorrectAnswer(cursor.getString(6));
					questionDataitem.setWikilink(cursor.getString(9));
					questionDataitem.setYoutube(cursor.getString(10));
					GameStats.questions.add(questionDataitem);
				}

				try {
					logger.append("Before questionsCursor.close() \n");
					cursor.close();
					logger.append("After questionsCursor.close() \n");
				} catch (Exception e) {

				}

			} catch (IOException e) {
				// IO failures are ignored; the helper and database are closed below
			} finally {
				logger.append("In finally \n");
				logger.append("Before dbHelper.close() \n");
				// Runs on every path through the try. It closes the helper, then closes the
				// database if it was opened.
				helper.close();
				logger.append("After dbHelper.close() \n");
				logger.append("Before db.close() \n");
				if (db != null) db.close();
				logger.append("After db.close() \n");
			}
		} catch (Exception ex) {
			String exceptionMessage = (ex.getMessage() == null) ? "getLevelQuestions no exception found"
					: ex.getMessage();
			logger.append(exceptionMessage);

			InsertException.InsertEx(logger.toString(), context);
		}
	}

	/**
	 * Builds a comma-separated list of len question marks, sized at exactly 2*len-1 characters;
	 * len 3 gives "?,?,?". A len of zero or less throws.
	 */
	static String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * Decrypts the same way as Bll.decryptQuestion: Base64 input, AES-CBC with the same key and IV
	 * bytes, and null on any failure.
	 */
	private static String decryptQuestion(String encryptText) {
		String decryptString = null;
		try {
			String key = "a4fq5xs$e&6bbl#Z";
			String iv = "pP5eef@#ddxc980!";
			byte[] ivArr = "a4fssdcxs$x&6bbl#Z".getBytes();

			byte[] ivData = "pP5$fdc@#ddc980!".getBytes();
			byte[] ivAzum = "pP5$dddd@#ddc980!".getBytes();
			byte[] ivArrNew = "a4fq5xssdsdsssdsdssbl#Z".getBytes();

			byte[] keyArr = key.getBytes();
			byte[] ivArr2 = iv.getBytes();

			SecretKeySpec keyNew = new SecretKeySpec(keyArr, "AES/CBC/PKCS7Padding");

			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyNew, new IvParameterSpec(ivData));

			byte[] encryptedPasswordBase64Decoded = Base64Coder.decode(encryptText);

			String finalTextOrPassword = new String(cipher.doFinal(encryptedPasswordBase64Decoded));
			decryptString = finalTextOrPassword;
		} catch (Exception e) {
		}

		return decryptString;
	}

	/**
	 * Reads exactly 96 characters as lowercase hex pairs into 48 bytes, high digit first, and logs
	 * each byte; "1f" gives 1<<4 | 15 = 31. A shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static byte[] fromHexString(String str) {
		byte[] resultBytes = new byte[48];
		int resultIdx = 0;
		for (int idx = 0; idx < resultBytes.length; idx++) {
			char ch = str.charAt(resultIdx++);
			byte digit1 = (byte) ((ch >= 'a') ? ((ch - 'a') + 10) : (ch - '0'));
			ch = str.charAt(resultIdx++);
			byte digit2 = (byte) ((ch >= 'a') ? ((ch - 'a') + 10) : (ch - '0'));
			resultBytes[idx] = (byte) ((digit1 << 4) | digit2);
			int unsignedVal = resultBytes[idx] & 0xFF;
			Log.i("byte", String.valueOf(resultBytes[idx]));
		}
		return resultBytes;
	}
	
	/**
	 * Holds the context and level for the background load. doInBackground always returns true once
	 * getLevelQuestions returns.
	 */
	public static class GetLevelQuestions extends AsyncTask<Integer, Void, Boolean> {
		Context context;
		int level;

		public GetLevelQuestions(Context context, int level) {
			this.context = context;
			this.level = level;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			QuestionsManager.getLevelQuestions(level, context);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}
}
