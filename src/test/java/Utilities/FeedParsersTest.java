/*
 * Robolectric tests that run each feed parser against GameServer and check the Message or
 * TsMessage lists they build; each test adds or clears server records after load() has run.
 */
package Utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.torvazo.Bll.Bll;
import com.torvazo.DataObjects.Message;
import com.torvazo.DataObjects.TsMessage;

import java.util.Collections;
import java.util.List;

import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	/**
	 * The same service address SplashScreen syncs from.
	 */
	static final String URL = "http://www.quizservice.example/service1.asmx";

	@ClassRule
	public static final ExternalResource server = GameServer.aroundClass();

	@Before
	public void reset() throws Exception {
		GameServer.load();
	}

	@Test
	public void levelQuestionsAreThoseTheServerHolds() {
		// The added pipe-separated record is expected back as the second question of level 2.
		GameServer.questions.add(new GameServer.Question("90|en|2|3|Which is the smallest prime?|One|Zero|Two|Three|||all"));
		List<Message> level2 = new AndroidSaxFeedParser(URL).parse(2, "imei-1");
		assertEquals(2, level2.size());
		assertEquals("Which gas do plants take in to make their food", level2.get(0).getText());
		Message q = level2.get(1);
		assertEquals("Which is the smallest prime?|One|Zero|Two|Three|3",
				q.getText() + "|" + q.getAns1() + "|" + q.getAns2() + "|" + q.getAns3() + "|" + q.getAns4() + "|" + q.getCorrectAnswer());
	}

	@Test
	public void topScoresAreThoseTheServerHoldsBestFirst() {
		GameServer.scores.add(new GameServer.Score("Noa", "angola", "Angola", 500, System.currentTimeMillis()));
		List<TsMessage> top = new TsAndroidSaxFeedParser(URL).parse();
		// The parser's own order is not relied on; sorting TsMessage is expected to put the best
		// result first.
		Collections.sort(top);
		assertEquals(4, top.size());
		assertEquals("Noa 500", top.get(0).getUserName() + " " + top.get(0).getResult());
		assertEquals("Lee 350", top.get(3).getUserName() + " " + top.get(3).getResult());
	}

	@Test
	public void updateKeepsWikilinkYoutubeAndTargetApart() {
		// Clearing leaves only the two records added below.
		GameServer.questions.clear();
		GameServer.questions.add(new GameServer.Question("91|en|4|2|Who painted the Mona Lisa?|Michelangelo|Leonardo da Vinci|Raphael|Titian|Mona_Lisa|vid91|tablet"));
		GameServer.questions.add(new GameServer.Question("92|en|5|1|Who wrote Hamlet?|Shakespeare|Marlowe|Jonson|Kyd|||all"));
		// 90 is passed as the last known question id, the way SplashScreen passes it.
		List<Message> update = new UpdateSaxFeedParser(URL).parse(90, "en");
		assertEquals(2, update.size());
		Message q = update.get(0);
		// The update feed keeps the question text encrypted.
		assertEquals("Who painted the Mona Lisa?", Bll.decryptQuestion(q.getText()));
		assertEquals("24 Mona_Lisa vid91 tablet", q.getCorrectAnswer() + " " + q.getWikilink() + " " + q.getYoutube() + " " + q.getTarget());
		// The empty wikilink and youtube join with no separator: "15" + " " + "" + "" + " " +
		// "all" gives "15  all" with two spaces.
		assertEquals("15  all", update.get(1).getCorrectAnswer() + " " + update.get(1).getWikilink() + update.get(1).getYoutube() + " " + update.get(1).getTarget());
	}
}
