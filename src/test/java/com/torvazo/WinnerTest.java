/*
 * Opens the Winner screen as the end of the last level would, with 640 points and 35 seconds left.
 * The tests check what the screen shows, what it stores in the local database, and where its
 * cancel button and back key lead. Both exits must start SplashScreen with CLEAR_TOP and
 * SINGLE_TOP and finish Winner. The tests then check that the next game starts at level one, and
 * that back leaves questions loaded in GameStats.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.DataBaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torvazo.Bll.QuestionsManager;
import com.torvazo.Bll.QuestionsManagerTest;
import com.torvazo.DataObjects.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WinnerTest {

	/** The last level ended as main ends it: 640 points so far, 35 seconds left. */
	private Winner win() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Winner.class);
		intent.putExtra("level", 7);
		intent.putExtra("points", 640);
		intent.putExtra("corectAnswers", 10);
		intent.putExtra("wrongAnswers", 0);
		intent.putExtra("timePassed", 35);
		// 640 points plus the 35 seconds left give the 675 total that the first test expects to
		// see and find stored.
		return Robolectric.buildActivity(Winner.class, intent).setup().get();
	}

	private static void assertBackToMenu(Activity activity) {
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), menu.getComponent().getClassName());
		// Together these flags return to an existing menu instance instead of stacking a new one
		// on top.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, menu.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsAndStoresTheTotal() throws Exception {
		Winner winner = win();
		assertEquals("Your score\u00a0675", ((TextView) winner.findViewById(R.id.totalpointstextpop)).getText().toString());
		try (Cursor c = new DataBaseHelper(winner).openDataBase().rawQuery("SELECT username, result FROM top_scores", null)) {
			// Robolectric gives each test a fresh database, so exactly one row means Winner stored
			// the score once.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// The username column is expected to hold "7", the value of the level extra.
			assertEquals("7", c.getString(0));
			assertEquals(675, c.getInt(1));
		}
	}

	@Test
	public void cancelReturnsToMenuWhoseNextGamePlaysLevelOne() throws Exception {
		GameStats app = (GameStats) RuntimeEnvironment.getApplication();
		QuestionsManagerTest.prepare(app);
		// Level 7 questions are loaded first, so the level-one check below shows that cancel does
		// not leave them for the next game.
		QuestionsManager.GetQuestions(7, app);
		QuestionsManagerTest.drain();
		Winner winner = win();
		winner.findViewById(R.id.cancel).performClick();
		assertBackToMenu(winner);
		// Lets any loading the click started finish before the new game reads its questions.
		QuestionsManagerTest.drain();

		// The menu's start button starts level 1 with no points.
		main game = Robolectric.buildActivity(main.class, new Intent(app, main.class).putExtra("level", 1).putExtra("totalPoints", 0)).setup().get();
		assertEquals("Level 1", ((TextView) game.findViewById(R.id.level_status)).getText().toString());
		TestSupport.assertLevelOne(game.questions);
	}

	@Test
	public void backPreloadsAndReturnsToMenu() throws Exception {
		// Cleared first, so questions that appear later can only come from the back key's preload.
		GameStats.questions = null;
		Winner winner = win();
		winner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertBackToMenu(winner);
		TestSupport.waitFor(() -> GameStats.questions != null);
		assertTrue(GameStats.questions != null);
	}
}
