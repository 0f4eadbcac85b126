/*
 * Checks Bll's offline question draw and its language mapping against the bundled questions
 * database, with the Robolectric application as context. The first test resets and builds the
 * database before it reads level 3's rows straight from the file to compare against. The second
 * stores each language label and reads back the code, name and wiki link it maps to. It then
 * empties the stored language to see which language the device locale gives.
 */
package com.torvazo.Bll;

import static org.junit.Assert.*;

import DAL.QuestionsDataBaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.R;
import com.torvazo.TestSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BllTest {

	/**
	 * JUnit builds a new instance for each test method, so this is read again for every test.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void questionOfflineGivesTenOfTheLevel() throws Exception {
		TestSupport.resetQuestions();
		DBParams.SetDBParams(app);
		QuestionsDataBaseHelper.getInstance(app).createDataBase();

		List<QuestionData> questions = new Bll().GetQuestionOffline(3);

		Set<String> level3 = new HashSet<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBParams.dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT question FROM questions_en_en WHERE level = 3", null);
		while (c.moveToNext())
			level3.add(c.getString(0));
		c.close();
		db.close();
		assertEquals(10, questions.size());
		for (QuestionData q : questions) {
			assertTrue(level3.contains(q.getText()));
			assertNotNull(Bll.decryptQuestion(q.getText()));
			assertEquals("1", q.getCorrectAnswer());
		}
	}

	@Test
	public void languageNamesAndCodesMapBothWays() {
		AppPreferences prefs = new AppPreferences(app);
		// Before any label is stored, the link is exactly the wiki_link string resource.
		assertEquals(app.getString(R.string.wiki_link), Bll.GetWikiLink(app));

		// The three arrays run in parallel: "Deutsch" maps to code "en" and name "English", and
		// "Română" comes back as lowercase "română".
		String[] labels = { "English", "Français", "Español", "Português", "Română", "Italiano", "Deutsch" };
		String[] codes = { "en", "fr", "es", "pt", "ro", "it", "en" };
		String[] names = { "English", "Français", "Español", "Português", "română", "Italiano", "English" };
		for (int i = 0; i < labels.length; i++) {
			Bll.SetLanguageSharedPref(app, labels[i]);
			assertEquals(codes[i], prefs.getLang());
			assertEquals(names[i], Bll.GetLanguageName(app));
			assertEquals("http://" + codes[i] + ".m.wikipedia.org/wiki/", Bll.GetWikiLink(app));
		}

		// With no stored language the device's language is taken, English when it has no database.
		Locale device = Locale.getDefault();
		// The default locale is process-wide, so the finally puts it back for the tests that
		// follow.
		try {
			prefs.saveLang("");
			Locale.setDefault(Locale.ITALY);
			assertEquals("it", Bll.GetQuestionsLanguage(app));
			assertEquals("it", prefs.getLang());
			prefs.saveLang("");
			Locale.setDefault(Locale.GERMANY);
			assertEquals("en", Bll.GetQuestionsLanguage(app));
		} finally {
			Locale.setDefault(device);
		}
	}
}
