/*
 * Covers the country picker reached from Winner. Typing in the search box filters the list, and
 * tapping an entry stores the country under "country" in the default preferences and finishes the
 * picker. Winner then shows that country after it resumes, and back stores no country. Winner is
 * paused while the picker is open and resumed afterwards, as happens when the user returns to it.
 */
package com.torvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CountriesActivityTest {

	/**
	 * This is built per test instance, and both tests read the picker's saved choice from it.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void searchedCountryIsStoredAndShownByWinner() throws Exception {
		Intent won = new Intent(RuntimeEnvironment.getApplication(), Winner.class);
		// The extras mirror what a finished game hands to Winner.
		won.putExtra("level", 7);
		won.putExtra("points", 500);
		ActivityController<Winner> winner = Robolectric.buildActivity(Winner.class, won).setup();
		winner.get().findViewById(R.id.countrytxt).performClick();
		// The picker is built from the intent that Winner started, so it gets whatever Winner put
		// in it.
		Intent pick = shadowOf(winner.get()).getNextStartedActivity();
		CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class, pick).setup().get();
		winner.pause();

		ListView list = (ListView) countries.findViewById(R.id.countrylist);
		((EditText) countries.findViewById(R.id.search_box)).setText("unit");
		// Filtering may apply later than setText, so the count is polled until the two matches
		// appear.
		TestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals(2, list.getCount());
		// "unit" matches only these two countries, listed in this order.
		assertEquals("United Arab Emirates", list.getItemAtPosition(0));
		assertEquals("United Kingdom", list.getItemAtPosition(1));

		shadowOf(list).populateItems();
		// Position 1 is "United Kingdom", the value checked in preferences below.
		shadowOf(list).performItemClick(1);
		assertTrue(countries.isFinishing());
		assertEquals("United Kingdom", prefs.getString("country", null));

		winner.resume();
		// Winner's country button shows the stored name after resume.
		assertEquals("United Kingdom", ((Button) winner.get().findViewById(R.id.countrytxt)).getText().toString());
	}

	@Test
	public void backSavesNoCountry() {
		CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class).setup().get();
		countries.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(countries.isFinishing());
		assertFalse(prefs.contains("country"));
	}
}
