/*
 * Robolectric tests of AddQuestion without GameServer: the empty form on a normal start, and the
 * no-connection popup when the shadow ConnectivityManager reports no network.
 */
package com.torvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddQuestionTest {

	@Test
	public void opensWithItsForm() {
		AddQuestion add = Robolectric.buildActivity(AddQuestion.class).setup().get();
		// A normal start shows no popup.
		assertNull(ShadowDialog.getLatestDialog());
		for (int id : new int[] { R.id.questionText, R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4 })
			assertEquals("", ((EditText) add.findViewById(id)).getText().toString());
		// The add button must be visible on a normal start.
		assertTrue(add.findViewById(R.id.addquestion).isShown());
	}

	@Test
	public void noConnectionShowsItsPopup() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Clearing both the active network and the wifi entry makes the activity see no connection
		// at start.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		AddQuestion add = Robolectric.buildActivity(AddQuestion.class).setup().get();

		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(add.getString(R.string.connection_header), ((TextView) popup.findViewById(R.id.headerPopupText)).getText().toString());
		assertEquals(add.getString(R.string.nointernet), ((TextView) popup.findViewById(R.id.messagetext)).getText().toString());
		// OK must dismiss the popup.
		popup.findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());

		// A filled form is not sent either: the popup comes again.
		for (int id : new int[] { R.id.questionText, R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4 })
			((EditText) add.findViewById(id)).setText("x");
		add.findViewById(R.id.addquestion).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// A new Dialog is built for the second attempt rather than the first one being shown
		// again.
		assertNotSame(popup, again);
		assertEquals(add.getString(R.string.connection_header), ((TextView) again.findViewById(R.id.headerPopupText)).getText().toString());
	}
}
