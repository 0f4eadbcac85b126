package com.torvazo.Bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import DAL.QuestionsDataBaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class QuestionsManagerTest {

	/** Waits until the loads queued on AsyncTask's serial executor are done and posted. */
	public static void drain() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
		TestSupport.waitFor(() -> latch.getCount() == 0);
		assertEquals("queued loads finished", 0, latch.getCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prepares the database as SplashScreen does, after TestSupport's reset. */
	public static void prepare(Context context) throws Exception {
		TestSupport.resetQuestions();
		DBParams.SetDBParams(context);
		QuestionsDataBaseHelper.getInstance(context).createDataBase();
	}

	/** The row's text as the language's own asset holds it, decrypted as Bll does. */
	static String assetText(Context context, String dbName, String lang, int id) throws Exception {
		File file = new File(context.getCacheDir(), dbName);
		try (InputStream in = context.getAssets().open(dbName); FileOutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT question FROM questions_" + lang + "_en WHERE id = ?", new String[] { String.valueOf(id) })) {
			c.moveToFirst();
			return Bll.decryptQuestion(c.getString(0));
		} finally {
			db.close();
		}
	}

	/**
	 * The language is switched within one process as PreferencesActivity's popup does it (the
	 * radio label stored, then DBParams set), and each load reads that language's database.
	 */
	@Test
	public void eachLanguageLoadsTenDecryptedQuestionsOfItsDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		prepare(context);
		String[][] languages = { { "Français", "fr" }, { "Español", "es" }, { "Português", "pt" },
				{ "Română", "ro" }, { "Italiano", "it" }, { "English", "en" } };
		int level = 1;
		for (String[] language : languages) {
			Bll.SetLanguageSharedPref(context, language[0]);
			DBParams.SetDBParams(context);
			assertEquals(language[1], new AppPreferences(context).getLang());
			assertEquals("questions_" + language[1] + ".db3", DBParams.dbName);

			QuestionsManager.GetQuestions(level, context);
			drain();
			assertEquals(language[1], 10, GameStats.questions.size());
			for (QuestionData question : GameStats.questions) {
				assertNotNull(language[1] + " text decrypts", question.getText());
				assertEquals(language[1], assetText(context, DBParams.dbName, language[1], question.getQuestionId()), question.getText());
			}
			level++;
		}
	}

	/**
	 * An update that raises the database version replaces the file with the shipped one (level 1's
	 * rows, deleted here, are back) and the file keeps the new version, so it is replaced once.
	 */
	@Test
	public void raisedVersionReplacesTheDatabaseOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		prepare(context);
		SQLiteDatabase db = QuestionsDataBaseHelper.getInstance(context).openDataBase();
		db.delete("questions_en_en", "level = ?", new String[] { "1" });
		db.close();
		TestSupport.resetQuestions();
		DBParams.dbVersion = 2;
		try {
			QuestionsManager.GetQuestions(1, context);
			drain();
			TestSupport.assertLevelOne(GameStats.questions);
			db = QuestionsDataBaseHelper.getInstance(context).openDataBase();
			assertEquals(2, db.getVersion());
			db.close();
		} finally {
			DBParams.dbVersion = 1;
		}
	}
}
