/*
 * Robolectric tests that submit the AddQuestion form against GameServer and read the popup it ends
 * with. The activity is built fresh after load() before each test, and submit() fills the form,
 * taps add and waits for the result.
 */
package com.torvazo;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AddQuestionOnlineTest {

	AddQuestion activity;

	@ClassRule
	public static final ExternalResource server = GameServer.aroundClass();

	@Before
	public void reset() throws Exception {
		GameServer.load();
		activity = Robolectric.buildActivity(AddQuestion.class).setup().get();
	}

	/** Fills the form, taps the add button and gives back the header and message of the popup it ends in. */
	private String submit(String question, String... answers) throws InterruptedException {
		((EditText) activity.findViewById(R.id.questionText)).setText(question);
		// Field ids in the order the answers arrive; each call must pass four answers.
		int[] ids = { R.id.ans1, R.id.ans2, R.id.ans3, R.id.ans4 };
		for (int i = 0; i < 4; i++)
			((EditText) activity.findViewById(ids[i])).setText(answers[i]);
		activity.findViewById(R.id.addquestion).performClick();
		// Blocks until the latest dialog is no longer the ProgressDialog shown while sending, so
		// the popup read below is the result.
		TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog popup = ShadowDialog.getLatestDialog();
		// Returns "header / message", for example the thank-you title and text after a good
		// submission.
		return ((TextView) popup.findViewById(R.id.headerPopupText)).getText() + " / " + ((TextView) popup.findViewById(R.id.messagetext)).getText();
	}

	@Test
	public void aFilledFormReachesTheServerAndThanks() throws Exception {
		assertEquals(activity.getString(R.string.thankyoutitle) + " / " + activity.getString(R.string.thankyouquestion),
				submit("Which river flows through Cairo?", "The Nile", "The Congo", "The Niger", "The Zambezi"));
		// Exactly one submission must reach the server.
		assertEquals(1, GameServer.submittedQuestions.size());
		Map<String, String> sent = GameServer.submittedQuestions.get(0);
		// The first answer field goes out as correct answer 1, with language en.
		assertEquals("Which river flows through Cairo?|The Nile|The Congo|The Niger|The Zambezi|1|en", sent.get("question") + "|" + sent.get("ans1")
				+ "|" + sent.get("ans2") + "|" + sent.get("ans3") + "|" + sent.get("ans4") + "|" + sent.get("correct") + "|" + sent.get("lang"));
	}

	@Test
	public void anEmptyFieldShowsTheValidationPopupAndSendsNothing() throws Exception {
		assertEquals(activity.getString(R.string.oops) + " / " + activity.getString(R.string.validationerror),
				submit("Which river flows through Cairo?", "The Nile", "The Congo", "", "The Zambezi"));
		// Validation fails before anything is sent.
		assertEquals(0, GameServer.submittedQuestions.size());
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheGeneralPopup() throws Exception {
		// With the server not answering, the form must show the general error instead of hanging.
		GameServer.silent = true;
		assertEquals(activity.getString(R.string.oops) + " / " + activity.getString(R.string.generalerror),
				submit("Which river flows through Cairo?", "The Nile", "The Congo", "The Niger", "The Zambezi"));
	}
}
