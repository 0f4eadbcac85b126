/*
 * Checks that the two end-of-game screens send one score to the local GameServer and then open the
 * next screen: GameOverPopup after a lost game, Winner after the last level. The server runs for
 * the whole class. Before each test its data is reloaded, its score list is cleared, and the
 * application, which is the GameStats, gets a fixed device id. The helpers set preferences and
 * counts the way the game leaves them before building the screen. sent() joins the single stored
 * score into one string, so each test checks every field at once.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvazo.DataObjects.GameStats;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreSubmissionTest {

	/**
	 * The application object itself; the counts set on it are what the screens read and send.
	 */
	GameStats stats;

	/**
	 * Wraps the whole class, so every test talks to the same running server.
	 */
	@ClassRule
	public static final ExternalResource server = GameServer.aroundClass();

	@Before
	public void reset() throws Exception {
		GameServer.load();
		// Cleared so sent() sees only this test's submission.
		GameServer.scores.clear();
		stats = (GameStats) RuntimeEnvironment.getApplication();
		// This id appears at the end of every sent string.
		stats.UpdateImei("device-7");
	}

	/** As main starts it after a lost game: level and points as extras, the counts in GameStats. */
	private GameOverPopup gameOver(String country) {
		// commit() writes synchronously, so the country is stored before the screen is created and
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(stats).edit().putString("country", country).commit();
		// These counts of 14, 4 and 5 come back as 14:4:5 in the sent string, next to the 140
		// points passed as an extra.
		stats.UpdateCorrectAnswers(14);
		stats.UpdateWrongAnswers(4);
		stats.UpdateTimeBonus(5);
		return Robolectric.buildActivity(GameOverPopup.class,
				new Intent(stats, GameOverPopup.class).putExtra("level", 2).putExtra("points", 140)).setup().get();
	}

	/** As main starts it after level 7; Levels has already added levels 1 to 6 to GameStats. */
	private Winner winner(String userName, String country) {
		PreferenceManager.getDefaultSharedPreferences(stats).edit().putString("userName", userName).putString("country", country).commit();
		// These are the counts for levels 1 to 6. Adding the extras' 9 correct and 1 wrong gives
		// the 63:7 the tests expect. The sent total is 725 against the 690 passed in.
		stats.UpdateCorrectAnswers(54);
		stats.UpdateWrongAnswers(6);
		return Robolectric.buildActivity(Winner.class, new Intent(stats, Winner.class).putExtra("level", 7).putExtra("points", 690)
				.putExtra("corectAnswers", 9).putExtra("wrongAnswers", 1).putExtra("timePassed", 35)).setup().get();
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// The send runs in the background and starts the next screen after the reply, so this
		// waits for that start. peek leaves the intent queued for the line that returns it.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String header(Dialog dialog) {
		// The header text tells which popup is showing.
		return ((TextView) dialog.findViewById(R.id.headerPopupText)).getText().toString();
	}

	/** user country country_name points correct:wrong:timeBonus imei, as the stand-in stored it */
	private static String sent() {
		// Exactly one score must be stored: none or a second send both fail here.
		assertEquals(1, GameServer.scores.size());
		GameServer.Score s = GameServer.scores.get(0);
		return s.user + " " + s.country + " " + s.countryName + " " + s.points + " " + s.correct + ":" + s.wrong + ":" + s.timeBonus + " " + s.imei;
	}

	/** Without a name: the oops popup and nothing sent; with a name but no country: the select-country popup, whose Cancel sends "unknown". */
	private void submitWithoutNameThenWithoutCountry(Activity activity, String name) {
		// With the name empty, OK shows the oops popup. Idling the looper lets any send or screen
		// start run, so the checks that follow prove nothing happened.
		activity.findViewById(R.id.ok).performClick();
		assertEquals(activity.getString(R.string.oops), header(ShadowDialog.getLatestDialog()));
		ShadowLooper.idleMainLooper();
		assertEquals(0, GameServer.scores.size());
		assertNull(shadowOf(activity).peekNextStartedActivity());

		((EditText) activity.findViewById(R.id.username)).setText(name);
		// With a name but an empty country, OK shows the country picker instead of sending.
		activity.findViewById(R.id.ok).performClick();
		Dialog selectCountry = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.selectCountry), header(selectCountry));
		// Cancel sends anyway, with both the country code and the country name set to "unknown".
		selectCountry.findViewById(R.id.cancel).performClick();
	}

	@Test
	public void gameOverSendsTheTotalAndCountsThenOpensTopScores() throws Exception {
		GameOverPopup activity = gameOver("United Kingdom");
		((EditText) activity.findViewById(R.id.username)).setText("Sam");
		activity.findViewById(R.id.ok).performClick();

		assertEquals(TopScoresTabs.class.getName(), nextStarted(activity).getComponent().getClassName());
		// "United Kingdom" is sent as the lowercase code with no space, followed by the name as
		// given.
		assertEquals("Sam unitedkingdom United Kingdom 140 14:4:5 device-7", sent());
	}

	@Test
	public void gameOverAsksForANameAndSendsNoCountryAsUnknown() throws Exception {
		// An empty country leads to the country picker after the name prompt.
		GameOverPopup activity = gameOver("");
		submitWithoutNameThenWithoutCountry(activity, "Kim");

		assertEquals(TopScoresTabs.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals("Kim unknown unknown 140 14:4:5 device-7", sent());
	}

	@Test
	public void winnerSendsTheTotalWithTimeBonusThenGoesBackToTheMenu() throws Exception {
		Winner activity = winner("Dana", "Israel");
		activity.findViewById(R.id.ok).performClick();

		Intent menu = nextStarted(activity);
		assertEquals(SplashScreen.class.getName(), menu.getComponent().getClassName());
		// Both flags return to the menu that is already running instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, menu.getFlags());
		// "Israel" becomes the code "israel"; the points and counts are the sums described for the
		// winner helper.
		assertEquals("Dana israel Israel 725 63:7:3 device-7", sent());
	}

	@Test
	public void winnerAsksForANameAndSendsNoCountryAsUnknown() throws Exception {
		Winner activity = winner("", "");
		submitWithoutNameThenWithoutCountry(activity, "Lee");

		assertEquals(SplashScreen.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals("Lee unknown unknown 725 63:7:3 device-7", sent());
	}
}
