/*
 * Checks Levels, the end-of-level screen. It covers the points and total texts, one row per
 * answered question with its icon, and the counts added to GameStats. It also covers the wiki,
 * video and report actions on a row, the button that starts the next level, and back. The @Before
 * builds a three-question status list, each with different links, puts it in GameStats and starts
 * Levels with the extras a finished level 2 passes. Row views come from the list after the main
 * looper is idled, so each test reads laid-out rows.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	private Levels levels;

	/** Level 2 ended as main ends it: 120 points, 8 right, 2 wrong, 45 seconds left. */
	@Before
	public void endLevel() {
		// The application is the GameStats class, which holds the status list that Levels reads.
		GameStats app = (GameStats) RuntimeEnvironment.getApplication();
		List<QuestionStatus> list = new ArrayList<QuestionStatus>();
		// Row 0 has a bare wiki title, row 1 has an absolute link and row 2 has an empty link. The
		// wiki and reuse tests rely on these three cases.
		list.add(status("Which planet is red", "Mars", "Mars", true));
		list.add(status("Name the capital:", "Paris", "http://example.org/Paris", false));
		list.add(status("The whale is a mammal.", "Yes", "", true));
		// Only row 0 gets a video id, so the reuse test can tell whether row 2 keeps row 0's
		// video.
		list.get(0).getQuestionData().setYoutube("abc123");
		app.updateQuestionsStatusList(list);
		Intent intent = new Intent(app, Levels.class);
		intent.putExtra("level", 2);
		intent.putExtra("points", 120);
		intent.putExtra("corectAnswers", 8);
		intent.putExtra("wrongAnswers", 2);
		// The 45 seconds left show as the time bonus and are added to the points: 120 + 45 = 165.
		intent.putExtra("timePassed", 45);
		levels = Robolectric.buildActivity(Levels.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each question marks answer "1" as correct, which is ans1, and that is why the rows show
	 * "Answer: " followed by ans1.
	 */
	private static QuestionStatus status(String text, String ans1, String wiki, boolean right) {
		QuestionData q = new QuestionData();
		q.setText(text);
		q.setAns1(ans1);
		q.setAns2("x");
		q.setAns3("y");
		q.setAns4("z");
		q.setCorrectAnswer("1");
		q.setWikilink(wiki);
		q.setYoutube("");
		QuestionStatus s = new QuestionStatus();
		s.setQuestionData(q);
		s.setIsCorrect(right);
		return s;
	}

	private View row(int i) {
		return ((ListView) levels.findViewById(android.R.id.list)).getChildAt(i);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsScoreRowsAndAddsStats() {
		assertEquals("Points: 120   Time Bonus: 45", text(levels.getWindow().getDecorView(), R.id.pointstext));
		assertEquals("Total Score: 165", text(levels.getWindow().getDecorView(), R.id.totalpointstext));
		assertEquals("Which planet is red?", text(row(0), R.id.title));
		assertEquals("Answer: Mars", text(row(0), R.id.detail));
		assertEquals(R.drawable.correct, shadowOf(((ImageView) row(0).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		assertEquals("Name the capital:", text(row(1), R.id.title));
		assertEquals(R.drawable.error, shadowOf(((ImageView) row(1).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		assertEquals("The whale is a mammal.", text(row(2), R.id.title));
		// Levels adds the level's counts to GameStats: 8 right, 2 wrong and a time bonus of 4.
		GameStats app = (GameStats) levels.getApplication();
		assertEquals(8, app.GetCorrectAnswers());
		assertEquals(2, app.GetWrongAnswers());
		assertEquals(4, app.GetTimeBonus());
	}

	@Test
	public void wikiOpensBrowserOrNoConnectionPopup() {
		row(0).findViewById(R.id.wikiimg).performClick();
		Intent browser = shadowOf(levels).getNextStartedActivity();
		assertEquals(InternalBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://en.m.wikipedia.org/wiki/Mars", browser.getStringExtra("link"));
		row(1).findViewById(R.id.wikiimg).performClick();
		assertEquals("http://example.org/Paris", shadowOf(levels).getNextStartedActivity().getStringExtra("link"));

		ConnectivityManager cm = (ConnectivityManager) levels.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and no wifi info, the screen starts nothing and shows a "No
		// connection" popup instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		row(0).findViewById(R.id.wikiimg).performClick();
		assertNull(shadowOf(levels).getNextStartedActivity());
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("No connection", ((TextView) popup.findViewById(R.id.headerPopupText)).getText().toString());
	}

	@Test
	public void reusedRowWithoutLinksOpensNothing() {
		ListView list = (ListView) levels.findViewById(android.R.id.list);
		// row(0) is passed as the view to reuse, so row 2 is drawn into row 0's view. Its empty
		// links must then open nothing, not row 0's links.
		View reused = list.getAdapter().getView(2, row(0), list);
		reused.findViewById(R.id.wikiimg).performClick();
		reused.findViewById(R.id.youtube).performClick();
		assertNull(shadowOf(levels).getNextStartedActivity());
	}

	@Test
	public void reportMailsRemarkAndQuestionThroughChooser() {
		row(1).findViewById(R.id.report).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.remark)).setText("Wrong answer");
		popup.findViewById(R.id.ok).performClick();
		Intent chooser = shadowOf(levels).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail body is the remark, a blank line and then the question text.
		assertEquals("Wrong answer\n\nThe question is: Name the capital:", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The recipient is only checked to look like a mail address.
		assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
		assertFalse(popup.isShowing());
	}

	@Test
	public void nextLevelStartsMainWithNewTotal() {
		levels.findViewById(R.id.nextlevel).performClick();
		Intent next = shadowOf(levels).getNextStartedActivity();
		assertEquals(main.class.getName(), next.getComponent().getClassName());
		// The next level is 2 + 1 = 3, and the total passed on is the 165 shown above.
		assertEquals(3, next.getIntExtra("level", 0));
		assertEquals(165, next.getIntExtra("totalPoints", 0));
		assertTrue(levels.isFinishing());
	}

	@Test
	public void backPreloadsLevelOneAndReturnsToMenu() throws Exception {
		GameStats.questions = null;
		levels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(levels).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), menu.getComponent().getClassName());
		// Both flags are set and no others, since the whole value is compared.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, menu.getFlags());
		assertTrue(levels.isFinishing());
		TestSupport.waitFor(() -> GameStats.questions != null && GameStats.questions.size() >= 10);
		TestSupport.assertLevelOne(GameStats.questions);
	}
}
