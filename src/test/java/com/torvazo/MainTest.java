/*
 * Plays main, the question screen, through Robolectric. It covers the question and answer texts,
 * scoring and the progress icons, and each way a level ends: all right leads to Levels, a fourth
 * wrong answer or the time running out leads to GameOverPopup, and the last level leads to Winner.
 * It also covers sounds, the stored ids of seen questions, and back. setUp resets and copies the
 * database before each test. start builds the screen and drains the serial executor twice, once
 * for the level's own load and once for the preload of the next level. tap reads main's current
 * question and clicks by button text, so it works whatever order the answers are shown in.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.Bll.AppPreferences;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.Bll.QuestionsManagerTest;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.DataObjects.QuestionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	GameStats app;

	@Before
	public void setUp() throws Exception {
		app = (GameStats) RuntimeEnvironment.getApplication();
		// Each test starts from the shipped database, because tests delete rows or store seen ids.
		QuestionsManagerTest.prepare(app);
	}

	/** Starts the level as SplashScreen and Levels do, and waits for its load and the next preload. */
	main start(int level, int totalPoints) throws Exception {
		Intent intent = new Intent(app, main.class).putExtra("level", level).putExtra("totalPoints", totalPoints);
		main game = Robolectric.buildActivity(main.class, intent).setup().get();
		// The second drain waits for the preload that follows the level's own load.
		QuestionsManagerTest.drain();
		QuestionsManagerTest.drain();
		return game;
	}

	/** Taps the button showing the right answer (ans1), or another one. */
	static void tap(main game, boolean right) {
		// main's questions list and questionIndex are read directly to find the question on
		// screen, and ans1 is taken as its right answer.
		String ans1 = game.questions.get(game.questionIndex).getAns1();
		for (int id : new int[] { R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4 }) {
			Button button = (Button) game.findViewById(id);
			// A right tap clicks the button showing ans1, and a wrong tap clicks the first button
			// that does not. If no button matches, nothing is clicked.
			if (button.getText().toString().equals(ans1) == right) {
				button.performClick();
				return;
			}
		}
	}

	static int image(main game, int id) {
		// This returns the resource id that the drawable was created from, which is compared with
		// R.drawable ids.
		return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(main game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void screenShowsLevelQuestionAnswersAndProgress() throws Exception {
		main game = start(3, 40);
		QuestionData first = game.questions.get(0);
		assertEquals("Level 3", text(game, R.id.level_status));
		// The score starts from the totalPoints extra.
		assertEquals("40", text(game, R.id.points));
		assertEquals(first.getText() + "?", text(game, R.id.questionText));
		assertEquals(new HashSet<String>(Arrays.asList(first.getAns1(), first.getAns2(), first.getAns3(), first.getAns4())),
				new HashSet<String>(Arrays.asList(text(game, R.id.ans1), text(game, R.id.ans2), text(game, R.id.ans3), text(game, R.id.ans4))));
		assertEquals(R.drawable.qcurrent, image(game, R.id.qcurrent1));

		tap(game, true);
		assertEquals("50", text(game, R.id.points));
		// The answered question's dot turns qcorrect and the next one becomes qcurrent.
		assertEquals(R.drawable.qcorrect, image(game, R.id.qcurrent1));
		assertEquals(R.drawable.qcurrent, image(game, R.id.qcurrent2));
		assertEquals(game.questions.get(1).getText() + "?", text(game, R.id.questionText));
		tap(game, false);
		assertEquals("50", text(game, R.id.points));
		assertEquals(R.drawable.qwrong, image(game, R.id.qcurrent2));
	}

	@Test
	public void levelAnsweredRightOpensLevelsWithExtrasAndStatusList() throws Exception {
		// SplashScreen preloads level 1; main keeps its own copy while it preloads level 2.
		QuestionsManager.GetQuestions(1, app);
		QuestionsManagerTest.drain();
		List<QuestionData> preloaded = new ArrayList<QuestionData>(GameStats.questions);
		main game = start(1, 20);
		// Five seconds of the timer run down before the first answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int i = 0; i < 10; i++) {
			// No screen starts before the tenth answer.
			assertNull(shadowOf(game).getNextStartedActivity());
			tap(game, true);
		}

		Intent levels = shadowOf(game).getNextStartedActivity();
		assertEquals(Levels.class.getName(), levels.getComponent().getClassName());
		assertEquals(1, levels.getIntExtra("level", 0));
		// 20 + 10 × 10 = 120.
		assertEquals(120, levels.getIntExtra("points", 0));
		assertEquals(10, levels.getIntExtra("corectAnswers", 0));
		assertEquals(0, levels.getIntExtra("wrongAnswers", -1));
		// The whole seconds left that the timer shows: 60 less the 5 s played and the start-up.
		int timePassed = levels.getIntExtra("timePassed", 0);
		// The extra is exactly the number the timer shows when the level ends.
		assertEquals(text(game, R.id.timer), String.valueOf(timePassed));
		assertTrue(timePassed == 54 || timePassed == 55);
		assertTrue(game.isFinishing());
		List<QuestionStatus> statusList = app.getQuestionsStatusList();
		assertEquals(10, statusList.size());
		for (int i = 0; i < 10; i++) {
			// The status list holds the preloaded questions in their order, each marked right.
			assertEquals(preloaded.get(i), statusList.get(i).getQuestionData());
			assertTrue(statusList.get(i).getIsCorrect());
		}
	}

	@Test
	public void fourthWrongAnswerOpensGameOverWithCounts() throws Exception {
		main game = start(2, 10);
		tap(game, true);
		tap(game, true);
		// The first three wrong answers start nothing, and the fourth ends the game with 10 + 2 ×
		// 10 = 30 points.
		for (int i = 0; i < 3; i++) {
			tap(game, false);
		}
		assertNull(shadowOf(game).getNextStartedActivity());
		tap(game, false);

		Intent gameOver = shadowOf(game).getNextStartedActivity();
		assertEquals(GameOverPopup.class.getName(), gameOver.getComponent().getClassName());
		assertEquals(2, gameOver.getIntExtra("level", 0));
		assertEquals(30, gameOver.getIntExtra("points", 0));
		assertEquals(2, app.GetCorrectAnswers());
		assertEquals(4, app.GetWrongAnswers());
		// Six answers, 2 right and 4 wrong, are recorded, and the last one is the wrong answer
		// that ended the game.
		assertEquals(6, app.getQuestionsStatusList().size());
		assertFalse(app.getQuestionsStatusList().get(5).getIsCorrect());
	}

	@Test
	public void timeRunningOutOpensGameOver() throws Exception {
		// With this duration saved, the timer shows 59 or 60 after 30 idle seconds, and the game
		// ends only after 30 + 59 + 1 = 90 seconds.
		new AppPreferences(app).saveQuestionDuration(2L);
		main game = start(1, 0);
		tap(game, true);
		tap(game, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(Arrays.asList("59", "60").contains(text(game, R.id.timer)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertNull(shadowOf(game).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent gameOver = shadowOf(game).getNextStartedActivity();
		assertEquals(GameOverPopup.class.getName(), gameOver.getComponent().getClassName());
		// Only the one right answer scored: 0 + 10.
		assertEquals(10, gameOver.getIntExtra("points", 0));
		assertEquals(1, app.GetCorrectAnswers());
		assertEquals(1, app.GetWrongAnswers());
	}

	@Test
	public void lastLevelOpensWinnerWithoutTimer() throws Exception {
		// With the time limit off there is no timer view at all, and the time extra is 0.
		new AppPreferences(app).saveTimeLimitPref(false);
		main game = start(7, 600);
		assertNull(game.findViewById(R.id.timer));
		for (int i = 0; i < 10; i++) {
			// The first answer is wrong and the other nine are right: 600 + 9 × 10 = 690.
			tap(game, i != 0);
		}

		Intent winner = shadowOf(game).getNextStartedActivity();
		assertEquals(Winner.class.getName(), winner.getComponent().getClassName());
		assertEquals(7, winner.getIntExtra("level", 0));
		assertEquals(690, winner.getIntExtra("points", 0));
		assertEquals(9, winner.getIntExtra("corectAnswers", 0));
		assertEquals(1, winner.getIntExtra("wrongAnswers", 0));
		assertEquals(0, winner.getIntExtra("timePassed", -1));
	}

	@Test
	public void soundsPlayOnlyWithThePreferenceOn() throws Exception {
		// With the sound preference at its default, main creates no SoundPool at all.
		assertNull(start(1, 0).soundPool);

		new AppPreferences(app).saveSoundPref(true);
		main game = start(1, 0);
		ShadowSoundPool sounds = shadowOf(game.soundPool);
		tap(game, false);
		assertTrue(sounds.wasResourcePlayed(R.raw.error));
		assertFalse(sounds.wasResourcePlayed(R.raw.correct));
		for (int i = 1; i < 10; i++) {
			tap(game, true);
		}
		// Nine right answers play the correct sound, and the tenth answer also plays levelend
		// once.
		assertEquals(9, sounds.getResourcePlaybacks(R.raw.correct).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.levelend).size());
	}

	@Test
	public void seenIdsAreStoredAndClearedWhenUsedUp() throws Exception {
		// Ten of level 1 were seen, so the preload finds fewer than ten.
		String seen = "";
		QuestionsManager.GetQuestions(1, app);
		QuestionsManagerTest.drain();
		for (QuestionData question : GameStats.questions) {
			// The ids are stored in the same comma-terminated form that main writes under
			// "questions1".
			seen += question.getQuestionId() + ",";
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("questions1", seen).commit();
		QuestionsManager.GetQuestions(1, app);
		QuestionsManagerTest.drain();
		assertTrue(GameStats.questions.size() < 10);

		main game = start(1, 0);
		assertEquals(10, game.questions.size());
		String first = game.questions.get(0).getQuestionId() + ",";
		// Because too few unseen questions were left, the stored list is cleared and restarts with
		// the first question shown. Each answered question's id is then appended.
		assertEquals(first, PreferenceManager.getDefaultSharedPreferences(app).getString("questions1", null));
		tap(game, true);
		assertEquals(first + game.questions.get(1).getQuestionId() + ",",
				PreferenceManager.getDefaultSharedPreferences(app).getString("questions1", null));
	}

	@Test
	public void completeQuestionsKeepTheirText() throws Exception {
		QuestionsManager.GetQuestions(1, app);
		QuestionsManagerTest.drain();
		GameStats.questions.get(0).setText("Complete the title of the novel: The Old Man and the");
		main game = start(1, 0);
		assertEquals("Complete the title of the novel: The Old Man and the", text(game, R.id.questionText));
	}

	@Test
	public void backPreloadsAndReturnsToMenu() throws Exception {
		// The game preloaded level 3 while it played level 2.
		main game = start(2, 0);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(game).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), menu.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Only these two flags are masked out, so any other flags set on the intent do not matter.
		assertEquals(flags, menu.getFlags() & flags);
		assertTrue(game.isFinishing());
		QuestionsManagerTest.drain();
		// After the drain, the level-1 load started by back has replaced the level-3 preload.
		TestSupport.assertLevelOne(GameStats.questions);
	}
}
