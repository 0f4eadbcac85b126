/*
 * Checks under Robolectric that the preferences screen saves each choice to AppPreferences and
 * redraws its image. It also checks that a language picked in its popup changes which question
 * database the next game reads. setUp rebuilds the question database state the way the app's start
 * does and then opens the screen. tearDown puts the static database parameters back on English, so
 * later tests start from that language. Both tests read the saved values through a second
 * AppPreferences on the same application context.
 */
package com.torvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import DAL.QuestionsDataBaseHelper;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvazo.Bll.AppPreferences;
import com.torvazo.Bll.Bll;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * The application context; the screen, the database helper and the preferences reader all work
	 * on it.
	 */
	Context app;
	PreferencesActivity prefsScreen;
	/**
	 * Reads back what the screen saved, so each assertion checks storage and not only what the
	 * screen shows.
	 */
	AppPreferences stored;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Drops the database helper singleton and the loaded question list. Without this, the
		// helper would keep an earlier test's application and its data directory.
		TestSupport.resetQuestions();
		// As SplashScreen starts the app: the question database in the device's language.
		DBParams.SetDBParams(app);
		// Runs before the activity is built, so the database the screen and QuestionsManager open
		// is already in place.
		QuestionsDataBaseHelper.getInstance(app).createDataBase();
		// setup() runs create, start and resume, so the views and their click listeners exist
		// before any click.
		prefsScreen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		stored = new AppPreferences(app);
	}

	@After
	public void tearDown() {
		// DBParams is static: leave it on English, as a new install starts.
		Bll.SetLanguageSharedPref(app, "English");
		// Runs after English is written, so the static parameters are read from that setting.
		DBParams.SetDBParams(app);
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so a test can tell which
	 * picture is shown without comparing bitmaps.
	 */
	int image(int id) {
		return shadowOf(((ImageView) prefsScreen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void durationAndSwitchesAreStored() {
		assertEquals("Version: 1.0", ((TextView) prefsScreen.findViewById(R.id.versionTv)).getText().toString());
		// The left image starts selected, which is the default duration.
		assertEquals(R.drawable.time60_selected, image(R.id.left));

		// Right saves 1, center saves 2 and left saves 3, so the saved number does not follow
		// left-to-right order. Each tap also swaps which image shows as selected.
		prefsScreen.findViewById(R.id.right).performClick();
		assertEquals(1, stored.getQuestionDuration());
		assertEquals(R.drawable.time120_selected, image(R.id.right));
		assertEquals(R.drawable.time60, image(R.id.left));
		prefsScreen.findViewById(R.id.center).performClick();
		assertEquals(2, stored.getQuestionDuration());
		prefsScreen.findViewById(R.id.left).performClick();
		assertEquals(3, stored.getQuestionDuration());

		// The time limit starts on, and each tap flips both the saved value and the switch image.
		assertEquals(R.drawable.switchon, image(R.id.timelimitswitch));
		prefsScreen.findViewById(R.id.timelimitswitch).performClick();
		assertFalse(stored.getTimeLimitPref());
		assertEquals(R.drawable.switchoff, image(R.id.timelimitswitch));
		prefsScreen.findViewById(R.id.timelimitswitch).performClick();
		assertTrue(stored.getTimeLimitPref());

		// Sound starts off, unlike the time limit.
		assertEquals(R.drawable.switchoff, image(R.id.soundswitch));
		prefsScreen.findViewById(R.id.soundswitch).performClick();
		assertTrue(stored.getSoundPref());
		assertEquals(R.drawable.switchon, image(R.id.soundswitch));

		prefsScreen.findViewById(R.id.selectbtn).performClick();
		assertEquals(Categories.class.getName(), shadowOf(prefsScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedLanguageIsPlayedInTheNextGame() throws Exception {
		prefsScreen.findViewById(R.id.select_language_btn).performClick();
		// The latest dialog is the language popup the button just opened; English is checked
		// because nothing else has been picked yet.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) popup.findViewById(R.id.radioEnglish)).isChecked());

		// Clicking a radio button both saves the choice and closes the popup; there is no separate
		// confirm step.
		popup.findViewById(R.id.radioFrench).performClick();
		assertFalse(popup.isShowing());
		assertEquals("fr", stored.getLang());
		// The database name follows the saved language code: "fr" gives the French file.
		assertEquals("questions_fr.db3", DBParams.dbName);
		assertEquals("Français", ((Button) prefsScreen.findViewById(R.id.select_language_btn)).getText().toString());

		// Loads level 2 in the background. waitFor keeps idling the main looper until ten
		// questions have arrived or its time runs out.
		QuestionsManager.GetQuestions(2, prefsScreen);
		TestSupport.waitFor(() -> GameStats.questions != null && GameStats.questions.size() >= 10);
		Map<Integer, String> french = new HashMap<Integer, String>();
		// Reads the French file directly and builds an id-to-text map as the expected values. The
		// text column is stored encrypted, so each row is decrypted first.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("questions_fr.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT id, question FROM questions_fr_en WHERE level = 2", null);
		while (c.moveToNext())
			french.put(c.getInt(0), Bll.decryptQuestion(c.getString(1)));
		c.close();
		db.close();
		assertEquals(10, GameStats.questions.size());
		// Every loaded question matches the French row with the same id, which shows the game read
		// the French database.
		for (QuestionData q : GameStats.questions)
			assertEquals(french.get(q.getQuestionId()), q.getText());

		// Reopening the popup shows French checked, so the popup reads the saved choice instead of
		// defaulting to English.
		prefsScreen.findViewById(R.id.select_language_btn).performClick();
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioFrench)).isChecked());
	}
}
