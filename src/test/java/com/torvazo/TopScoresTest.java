/*
 * Checks the top-scores screens under Robolectric. TopScoresTabs holds one MyTopScores tab and
 * three Topten tabs, and each Topten receives its criteria as an intent extra. The other tests
 * cover Back inside a tab, MyTopScores reading the local top_scores table, and TopScoresFlags's
 * fixed list. The tab tests reach the shown tab's activity through the LocalActivityManager. The
 * MyTopScores tests write rows straight into the local database before building the screen.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.DataBaseHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TopScoresTabs and the lists it holds: MyTopScores, Topten; and TopScoresFlags. */
@RunWith(RobolectricTestRunner.class)
public class TopScoresTest {

	/**
	 * Reads the label of tab i through the framework's title id inside the tab widget.
	 */
	private static String title(TabHost tabs, int i) {
		return ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).getText().toString();
	}

	/**
	 * The label colour shows whether a tab is selected.
	 */
	private static int color(TabHost tabs, int i) {
		return ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).getCurrentTextColor();
	}

	@Test
	public void tabsHoldMyScoresAndToptenByCriteria() throws Exception {
		TopScoresTabs activity = Robolectric.buildActivity(TopScoresTabs.class,
				new Intent().putExtra("level", 3).putExtra("points", 250)).setup().get();
		TabHost tabs = activity.getTabHost();
		assertEquals(4, tabs.getTabWidget().getChildCount());
		assertEquals("MY TOP", title(tabs, 0));
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof MyTopScores);
		// The selected tab's label has one colour and the others another, while every tab shares
		// the same background colour.
		assertEquals(Color.rgb(225, 199, 54), color(tabs, 0));
		for (int i = 0; i < 4; i++) {
			assertEquals(Color.rgb(24, 32, 49), ((ColorDrawable) tabs.getTabWidget().getChildAt(i).getBackground()).getColor());
		}

		String[] names = { "ALL TIME", "WEEKLY", "24H" };
		// The criteria do not follow tab order: ALL TIME sends 1, WEEKLY sends 3 and 24H sends 2.
		int[] criteria = { 1, 3, 2 };
		Activity[] lists = new Activity[4];
		for (int i = 1; i < 4; i++) {
			tabs.setCurrentTab(i);
			assertEquals(names[i - 1], title(tabs, i));
			lists[i] = activity.getLocalActivityManager().getCurrentActivity();
			assertTrue(lists[i] instanceof Topten);
			assertEquals(criteria[i - 1], lists[i].getIntent().getIntExtra("criteria", 0));
			assertEquals(Color.rgb(225, 199, 54), color(tabs, i));
			// After each switch, the new tab takes the selected colour and tab 0 goes back to the
			// unselected one.
			assertEquals(Color.rgb(236, 240, 241), color(tabs, 0));
		}
		// No server answers here: each Topten's fetch ends (it then sets its list layout) and the
		// tabs stay usable.
		for (int i = 1; i < 4; i++) {
			// Copied to a local variable because the lambda needs an effectively final variable
			// and i keeps changing.
			Activity tab = lists[i];
			// A Topten sets its list layout only after its fetch ends, so the list view's presence
			// shows the fetch finished even with no server.
			TestSupport.waitFor(() -> tab.findViewById(android.R.id.list) != null);
			assertTrue(lists[i].findViewById(android.R.id.list) != null);
		}
		// Switching back shows the first MyTopScores activity again.
		tabs.setCurrentTab(0);
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof MyTopScores);
	}

	/** Back reaches the tab's activity, which has the focus, as on a device. */
	@Test
	public void backReturnsToMenu() {
		TopScoresTabs activity = Robolectric.buildActivity(TopScoresTabs.class).setup().get();
		// The key goes to the tab's activity, which has the focus. That activity starts the menu
		// with both flags and then finishes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf((Activity) activity).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), menu.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, menu.getFlags());
		assertTrue(activity.getLocalActivityManager().getCurrentActivity().isFinishing());
	}

	private static MyTopScores myTopScores() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTopScores.class);
		// These are the extras the tab host passes to its first tab.
		return Robolectric.buildActivity(MyTopScores.class, intent.putExtra("referrer", "topScoresTabs")
				.putExtra("criteria", 1)).setup().get();
	}

	@Test
	public void myTopScoresListsThirtyBestHighestFirst() throws Exception {
		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).openDataBase();
		// Writes 31 rows with results 10 to 310. The username column holds i % 7 + 1, so each row
		// can be told apart by more than its score.
		for (int i = 1; i <= 31; i++) {
			ContentValues cv = new ContentValues();
			cv.put("result", i * 10);
			cv.put("result_date", "01-02-2024");
			cv.put("username", String.valueOf(i % 7 + 1));
			db.insertOrThrow("top_scores", null, cv);
		}
		db.close();
		// Only 30 rows are shown, highest first, so the lowest result, 10, is dropped. Row 0 shows
		// 310 and row 29 shows 20.
		ListAdapter rows = ((ListView) myTopScores().findViewById(R.id.SCHEDULE)).getAdapter();
		assertEquals(30, rows.getCount());
		for (int i = 0; i < 30; i++) {
			View row = rows.getView(i, null, null);
			assertEquals(String.valueOf((31 - i) * 10), ((TextView) row.findViewById(R.id.score)).getText().toString());
			// The rank view shows the stored username column and the user view shows the date. Row
			// 0 holds i = 31, so it shows 31 % 7 + 1 = 4.
			assertEquals(String.valueOf((31 - i) % 7 + 1), ((TextView) row.findViewById(R.id.rank)).getText().toString());
			assertEquals("01-02-2024", ((TextView) row.findViewById(R.id.user)).getText().toString());
		}
	}

	@Test
	public void myTopScoresWithoutScoresShowsNoTopScores() {
		// With no rows written, the screen shows the no-scores background instead of a list.
		View screen = myTopScores().findViewById(R.id.mytopscores);
		assertEquals(R.drawable.notopscores, shadowOf(screen.getBackground()).getCreatedFromResId());
	}

	@Test
	public void topScoresFlagsShowsTwelveRows() {
		TopScoresFlags activity = Robolectric.buildActivity(TopScoresFlags.class).setup().get();
		ListView list = activity.getListView();
		ListAdapter rows = list.getAdapter();
		// Twelve rows are shown, cycling through four entries.
		assertEquals(12, rows.getCount());
		String[] names = { "Alex Stone - Israel", "Sam Reed - United States", "Tom Fisher - United Kingdom", "Ben Carter - Angola" };
		String[] points = { "10890 Points", "9890 Points", "6890 Points", "5890 Points" };
		int[] flags = { R.drawable.israel, R.drawable.usa, R.drawable.unitedkingdom, R.drawable.angola };
		// The rank counts from 1, while the name, points and flag repeat every four rows. For
		// example, row 5 shows rank 6 with the second entry.
		for (int i = 0; i < 12; i++) {
			View row = rows.getView(i, null, list);
			assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.rank)).getText().toString());
			assertEquals(names[i % 4], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(points[i % 4], ((TextView) row.findViewById(R.id.detail)).getText().toString());
			assertEquals(flags[i % 4], shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		}
	}
}
