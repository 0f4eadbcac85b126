/*
 * Drives the Categories list screen, which starts with eleven ticked rows. Unticking one row and
 * pressing OK finishes the screen and saves two keys in the default shared preferences: a per-row
 * flag string and the unticked names. The next question load then leaves that category out. A
 * second test shows that a second untick is undone with a toast and that back saves neither key.
 * setUp resets the questions before each test so the load starts from the shipped database.
 */
package com.torvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	Context app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The screen saves its choices to the default preferences, so the assertions read them
		// from here.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		TestSupport.resetQuestions();
	}

	Categories open() {
		Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
		// populateItems lays out the rows, so getChildAt returns real row views.
		shadowOf(categories.getListView()).populateItems();
		return categories;
	}

	CheckBox box(Categories categories, int row) {
		ListView list = categories.getListView();
		// Child indexes count from the first visible row, so the offset turns an adapter position
		// into a child index.
		return (CheckBox) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.check);
	}

	@Test
	public void untickedCategoryIsSavedAndLeftOutOfTheGame() throws Exception {
		Categories categories = open();
		assertEquals(11, categories.getListView().getChildCount());
		for (int i = 0; i < 11; i++)
			assertTrue(box(categories, i).isChecked());

		box(categories, 8).performClick(); // Animals
		categories.findViewById(R.id.ok).performClick();

		assertTrue(categories.isFinishing());
		// There is one digit and a comma per row, eleven in all, with 0 only at position 8, the
		// row that was unticked.
		assertEquals("1,1,1,1,1,1,1,1,0,1,1,", prefs.getString("itemChecked", null));
		// The unticked category names are stored single-quoted, as the SQL test below matches them
		// by category.
		assertEquals("'Animals'", prefs.getString("categories", null));
		// A freshly opened screen reads the saved flags back and shows row 8 unticked.
		assertFalse(box(open(), 8).isChecked());

		// Level 1 holds two Animals questions among twelve: a load draws the ten others.
		DBParams.SetDBParams(app);
		QuestionsManager.GetQuestions(1, app);
		TestSupport.waitFor(() -> GameStats.questions != null && GameStats.questions.size() >= 10);
		Set<Integer> animals = new HashSet<Integer>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBParams.dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT id FROM questions_en_en WHERE level = 1 AND category = ?", new String[] { "Animals" });
		while (c.moveToNext())
			animals.add(c.getInt(0));
		c.close();
		db.close();
		// Twelve level-1 rows minus the two Animals rows leaves exactly ten, so the load has no
		// room to include any of them.
		assertEquals(2, animals.size());
		assertEquals(10, GameStats.questions.size());
		for (QuestionData q : GameStats.questions)
			assertFalse(animals.contains(q.getQuestionId()));
	}

	@Test
	public void secondUntickIsRefusedAndBackSavesNothing() {
		Categories categories = open();
		box(categories, 0).performClick();
		box(categories, 1).performClick();

		// The first untick stays, and the second is reverted at once.
		assertFalse(box(categories, 0).isChecked());
		assertTrue(box(categories, 1).isChecked());
		assertEquals(app.getString(R.string.cancel_categories), ShadowToast.getTextOfLatestToast());

		categories.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(categories.isFinishing());
		// Back finishes without saving, so neither key is ever written.
		assertFalse(prefs.contains("itemChecked"));
		assertFalse(prefs.contains("categories"));
	}
}
