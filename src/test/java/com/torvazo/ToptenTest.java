/*
 * Drives the Topten scores screen under Robolectric against the in-process GameServer. Each test
 * changes the server's scores or behaviour, opens the screen with a criteria extra, and reads back
 * the rows the list adapter renders. The class rule keeps one server up for the whole class, and
 * reset() reloads its data before every test, so added scores and the silent flag never carry
 * over. The last test stops the server while a fetch is pending and restarts it in finally.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ToptenTest {

	@ClassRule
	public static final ExternalResource server = GameServer.aroundClass();

	@Before
	public void reset() throws Exception {
		// load() clears the scores and everything received, resets silent and reseeds from the
		// data file, so a score added by one test is gone in the next.
		GameServer.load();
	}

	/** Topten as TopScoresTabs starts it. */
	private static Topten open(int criteria) {
		// setup() runs the activity through its lifecycle up to resume before get() returns it.
		return Robolectric.buildActivity(Topten.class,
				new Intent(RuntimeEnvironment.getApplication(), Topten.class).putExtra("criteria", criteria)).setup().get();
	}

	/** Each row of Topten as "name (country name) points", and its flag. */
	private static String rows(int criteria, int[] flags) throws InterruptedException {
		Topten activity = open(criteria);
		// The adapter is not there right after setup and appears only once the scores have
		// arrived, so the rows can't be read until then.
		TestSupport.waitFor(() -> activity.getListAdapter() != null);
		ListAdapter adapter = activity.getListAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, activity.getListView());
			// The title holds non-breaking spaces; turning them into plain ones lets the expected
			// strings use ordinary spaces, such as the two after each name.
			rows.append(((TextView) row.findViewById(R.id.title)).getText().toString().replace('\u00a0', ' ')).append(' ')
					.append(((TextView) row.findViewById(R.id.detail)).getText()).append('\n');
			// flags must have room for every row or this throws; the drawable's source resource id
			// tells which flag image the row was given.
			flags[i] = shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
		}
		return rows.toString();
	}

	@Test
	public void allTimeListsTheStoredScoresBestFirst() throws Exception {
		// 200 hours old, so only the all-time list can include it; at 390 points it must land
		// between the seeded 420 and 380.
		GameServer.scores.add(new GameServer.Score("Noa", "angola", "Angola", 390, System.currentTimeMillis() - 200 * 3600000L));
		int[] flags = new int[4];
		assertEquals("Dana  (Israel) 420 Points\nNoa  (Angola) 390 Points\nSam  (United Kingdom) 380 Points\nLee  (USA) 350 Points\n",
				rows(1, flags));
		assertEquals(R.drawable.israel, flags[0]);
		assertEquals(R.drawable.angola, flags[1]);
		assertEquals(R.drawable.unitedkingdom, flags[2]);
	}

	@Test
	public void last24HoursLeavesOutAnOlderEntry() throws Exception {
		// One hour old, so inside the 24-hour window; the expected rows show that, of the seeded
		// scores, only Dana's is that recent.
		GameServer.scores.add(new GameServer.Score("Noa", "angola", "Angola", 300, System.currentTimeMillis() - 3600000L));
		assertEquals("Dana  (Israel) 420 Points\nNoa  (Angola) 300 Points\n", rows(2, new int[3]));
	}

	/** Back (after the progress dialog is cancelled) while the server holds the fetch, which then fails: the closed screen shows no popup. */
	@Test
	public void leftWhileLoadingShowsNoPopupAfterwards() throws Exception {
		GameServer.silent = true;
		try {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			// Taken before the fetch starts, so the wait below can tell when that task has
			// finished.
			long done = pool.getCompletedTaskCount();
			Topten activity = open(1);
			Dialog progress = ShadowDialog.getLatestDialog();
			progress.cancel();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Closing the server drops the request it was holding, so the fetch fails instead of
			// getting an answer.
			GameServer.stop();
			TestSupport.waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			// Runs the messages the finished task posted to the main thread, so any popup would
			// already be showing by the check below.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList(progress), ShadowDialog.getShownDialogs());
		} finally {
			// Brings the server back, with reloaded data, for the following tests; start() returns
			// early only while a server is already running.
			GameServer.start();
		}
	}
}
