/*
 * Checks the game over screen after a lost level 3 game. It covers the texts for level, score and
 * correct-answer share, the row for the answered question, and the score written to the local
 * top_scores table. It also covers cancel, which opens TopScoresTabs, and the wiki icon, which
 * opens an absolute link unchanged. The @Before fills the GameStats application with answer counts
 * and a one-question status list, builds the popup with level and points extras, and idles the
 * main looper so posted work runs before each test.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.DataBaseHelper;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.DataObjects.QuestionStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOverPopupTest {

	private GameOverPopup popup;

	/** Lost on level 3 with 250 points, as main leaves it: 7 right and 4 wrong added to GameStats; the question links a full wiki address. */
	@Before
	public void loseGame() {
		// The test application is the GameStats class, so its counters and status list are reached
		// through this cast.
		GameStats app = (GameStats) RuntimeEnvironment.getApplication();
		// 7 right plus 4 wrong gives 11 answers, and 7/11 is 63.6%. The popup shows 63%, so the
		// share is cut down rather than rounded.
		app.UpdateCorrectAnswers(7);
		app.UpdateWrongAnswers(4);
		List<QuestionStatus> list = new ArrayList<QuestionStatus>();
		QuestionData q = new QuestionData();
		q.setText("Which planet is red");
		q.setAns1("Mars");
		q.setWikilink("http://example.org/Mars");
		q.setYoutube("");
		QuestionStatus s = new QuestionStatus();
		s.setQuestionData(q);
		s.setIsCorrect(false);
		list.add(s);
		app.updateQuestionsStatusList(list);
		Intent intent = new Intent(app, GameOverPopup.class);
		intent.putExtra("level", 3);
		intent.putExtra("points", 250);
		// The popup reads level and points from these extras and the rows from the status list set
		// above.
		popup = Robolectric.buildActivity(GameOverPopup.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	@Test
	public void showsLevelTotalAndCorrectAnswers() {
		assertEquals("Level 3", text(R.id.endlevel));
		assertEquals("Total Score: 250", text(R.id.levelreachedpop));
		String answers = text(R.id.correctanstextpop);
		assertTrue(answers, answers.startsWith("Correct Answers: 7/11"));
		assertTrue(answers, answers.endsWith("(63%)"));
		ListView list = (ListView) popup.findViewById(android.R.id.list);
		// A question mark is added to the text, which had none.
		assertEquals("Which planet is red?", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// The row shows ans1 as the answer.
		assertEquals("Answer: Mars", ((TextView) list.getChildAt(0).findViewById(R.id.detail)).getText().toString());
	}

	@Test
	public void storesGameLocallyAndCancelOpensTopScores() throws Exception {
		// The popup's own database helper opens the local database that its save writes to.
		SQLiteDatabase db = new DataBaseHelper(popup).openDataBase();
		// The save may finish after setup, so the table is polled until it has a row.
		TestSupport.waitFor(() -> DatabaseUtils.queryNumEntries(db, "top_scores") > 0);
		try (Cursor c = db.rawQuery("SELECT username, result FROM top_scores", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// Here the username column holds the level, "3", as text.
			assertEquals("3", c.getString(0));
			assertEquals(250, c.getInt(1));
		}

		// These extras make MyTopScores list the locally stored games, and the new row shows up
		// there with its 250 points.
		Intent tabs = new Intent(popup, MyTopScores.class).putExtra("referrer", "topScoresTabs").putExtra("criteria", 1);
		MyTopScores mine = Robolectric.buildActivity(MyTopScores.class, tabs).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView scores = (ListView) mine.findViewById(R.id.SCHEDULE);
		assertEquals(1, scores.getAdapter().getCount());
		assertEquals("250", ((TextView) scores.getChildAt(0).findViewById(R.id.score)).getText().toString());

		popup.findViewById(R.id.cancel).performClick();
		Intent next = shadowOf(popup).getNextStartedActivity();
		// Cancel starts TopScoresTabs, passing the points on, and closes the popup.
		assertEquals(TopScoresTabs.class.getName(), next.getComponent().getClassName());
		assertEquals(250, next.getIntExtra("points", 0));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void wikiIconOpensAnAbsoluteLinkAsItIs() {
		ListView list = (ListView) popup.findViewById(android.R.id.list);
		list.getChildAt(0).findViewById(R.id.wikiimg).performClick();
		Intent browser = shadowOf(popup).getNextStartedActivity();
		assertEquals(InternalBrowser.class.getName(), browser.getComponent().getClassName());
		// An absolute link is passed on unchanged, unlike the bare title that LevelsTest sees
		// expanded.
		assertEquals("http://example.org/Mars", browser.getStringExtra("link"));
	}
}
