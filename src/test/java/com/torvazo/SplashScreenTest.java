/*
 * Launches SplashScreen the way the launcher does, against the local GameServer. It checks the
 * menu buttons, the question sync at start, the upgrade popups, and that a stopped server still
 * leaves the menu working. Each test reloads the server data and resets the question singleton and
 * list. launch() then drains the AsyncTask serial executor twice, idling the main looper after
 * each drain, so the start-up sync and the level load it starts finish before any assertion.
 */
package com.torvazo;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvazo.Bll.Bll;
import com.torvazo.DataObjects.GameStats;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@ClassRule
	public static final ExternalResource server = GameServer.aroundClass();

	@Before
	public void reset() throws Exception {
		GameServer.load();
		// Without this, the database helper would keep an earlier test's application and data
		// directory.
		TestSupport.resetQuestions();
	}

	/** Starts what the launcher starts, and waits for the start-up sync and the level loads after it. */
	private SplashScreen launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.torvazo");
		// Resolves through the manifest, so the test also fails if SplashScreen stops being the
		// launcher activity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(SplashScreen.class.getName(), launcher.activityInfo.name);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		// A marker posted to the serial executor runs only after the tasks queued before it, so
		// the latch opens once they are done. Idling the main looper then delivers their results,
		// which can queue the level loads; the second round waits for those.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// The 60-second limit makes a stuck task fail the test instead of hanging it.
			assertTrue(done.await(60, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The hidden progress view shows that the splash has finished loading.
		assertEquals(View.GONE, splash.findViewById(R.id.progress).getVisibility());
		return splash;
	}

	private static Intent click(Activity activity, View button) {
		button.performClick();
		// getNextStartedActivity removes the intent, so the next click's intent is the one read
		// next.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		SplashScreen splash = launch();
		GameStats stats = (GameStats) splash.getApplication();
		// A nonzero count, so the test can see that Start resets it.
		stats.UpdateCorrectAnswers(3);

		Intent game = click(splash, splash.findViewById(R.id.start));
		assertEquals(main.class.getName(), game.getComponent().getClassName());
		// Start opens the game at level 1 with 0 total points and resets the correct-answer count
		// to 0.
		assertEquals(1, game.getIntExtra("level", 0));
		assertEquals(0, game.getIntExtra("totalPoints", -1));
		assertEquals(0, (int) stats.GetCorrectAnswers());

		assertEquals(AddQuestion.class.getName(), click(splash, splash.findViewById(R.id.add)).getComponent().getClassName());
		assertEquals(PreferencesActivity.class.getName(), click(splash, splash.findViewById(R.id.settings)).getComponent().getClassName());
	}

	@Test
	public void syncAddsNewQuestionsAndDeletesRemovedOnes() throws Exception {
		// The second question the server sends, which is id 86 in the rows checked below, is
		// changed in level, answer, video and target. Id 5 is listed as removed.
		GameServer.Question sent = GameServer.questions.get(1);
		sent.level = 6;
		sent.correct = 3;
		sent.youtube = "vid86";
		sent.target = "fr";
		GameServer.removedIds = "5";
		SplashScreen splash = launch();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(splash.getDatabasePath("questions_en.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// id > 84 OR id = 5 returns exactly 85 and 86; a row count of 2 shows id 5 was deleted.
		// try-with-resources closes the cursor and finally closes the database.
		try (Cursor c = db.rawQuery("SELECT id, question, correct, level, wikilink, youtube, target FROM questions_en_en WHERE id > 84 OR id = 5 ORDER BY id", null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			// Id 85 keeps the server's defaults: an empty video and the target "all".
			assertRow(c, 85, "Which planet is the largest in the Solar System", "1", 1, "Jupiter", "", "all");
			c.moveToNext();
			// Every changed field of id 86 is stored as sent.
			assertRow(c, 86, sent.text, "3", 6, "Photosynthesis", "vid86", "fr");
		} finally {
			db.close();
		}
	}

	/**
	 * The question column is stored encrypted, so it is decrypted before comparing. The correct
	 * answer is stored as text.
	 */
	private static void assertRow(Cursor c, int id, String text, String correct, int level, String wikilink, String youtube, String target) {
		assertEquals(id, c.getInt(0));
		assertEquals(text, Bll.decryptQuestion(c.getString(1)));
		assertEquals(correct, c.getString(2));
		assertEquals(level, c.getInt(3));
		assertEquals(wikilink, c.getString(4));
		assertEquals(youtube, c.getString(5));
		assertEquals(target, c.getString(6));
	}

	@Test
	public void upgradePopupOnlyWhenServerVersionDiffers() throws Exception {
		launch();
		// While the server version matches the app's, the launch shows no popup.
		assertNull(ShadowDialog.getLatestDialog());

		GameServer.appVersion = "2.0";
		GameServer.appMessage = "Version 2 is out";
		// A second launch in the same test picks up the changed version and shows the server's
		// message in the upgrade popup.
		SplashScreen splash = launch();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(splash.getString(R.string.upgrade_title), ((TextView) popup.findViewById(R.id.headerPopupText)).getText().toString());
		assertEquals("Version 2 is out", ((TextView) popup.findViewById(R.id.messagetext)).getText().toString());
		// OK opens the store link as a VIEW intent and closes the popup.
		Intent market = click(splash, popup.findViewById(R.id.ok));
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(splash.getString(R.string.marketLink)), market.getData());
		assertFalse(popup.isShowing());
	}

	@Test
	public void forcedUpgradeCancelClosesTheApp() throws Exception {
		GameServer.appVersion = "2.0";
		GameServer.forceUpgrade = true;
		SplashScreen splash = launch();
		Dialog popup = ShadowDialog.getLatestDialog();
		// A forced upgrade shows the app's fixed message instead of the server's.
		assertEquals(splash.getString(R.string.force_upgrade_message), ((TextView) popup.findViewById(R.id.messagetext)).getText().toString());
		popup.findViewById(R.id.cancel).performClick();
		assertFalse(popup.isShowing());
		// Cancel on a forced upgrade closes the popup and finishes the splash, which leaves the
		// app.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverDownLeavesTheMenuWorking() throws Exception {
		// The finally block restarts the server, so later tests in this class still reach it.
		GameServer.stop();
		try {
			SplashScreen splash = launch();
			assertNull(ShadowDialog.getLatestDialog());
			// Without the server, the level still loads its ten questions from the local database,
			// and Start still opens the game.
			assertEquals(10, GameStats.questions.size());
			assertEquals(main.class.getName(), click(splash, splash.findViewById(R.id.start)).getComponent().getClassName());
		} finally {
			GameServer.start();
		}
	}
}
