/*
 * Robolectric tests that call the DAL service classes over the network against GameServer, which
 * the class rule runs around the whole class and load() resets before each test.
 */
package DAL;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import com.torvazo.Bll.Bll;

import host.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@ClassRule
	public static final ExternalResource server = GameServer.aroundClass();

	@Before
	public void reset() throws Exception {
		GameServer.load();
	}

	@Test
	public void insertMessageGivesBackTheDecryptedText() {
		// InsertMessage takes text encrypted by Bll.encryptQuestion and is expected to return it
		// decrypted.
		assertEquals("Hello from the quiz", AddMessage.InsertMessage(Bll.encryptQuestion("Hello from the quiz")));
	}

	@Test
	public void insertExReachesTheServer() {
		assertEquals("1", InsertException.InsertEx("NullPointerException in Levels", RuntimeEnvironment.getApplication()));
		// The server's exceptions list must hold exactly the sent message.
		assertEquals("[NullPointerException in Levels]", GameServer.exceptions.toString());
	}

	@Test
	public void eachGetQuestionsXmlGivesTheFeedAsADocument() {
		// After this removal the feed must hold two questions.
		GameServer.questions.remove(2);
		// All eight services' GetQuestionsXml calls must return the same Questions document, with
		// the second text matching GameServer.questions.get(1).
		Document[] feeds = { ServicesManager.GetQuestionsXml(), TsServiceManager.GetQuestionsXml(), TtServiceManager.GetQuestionsXml(),
				UpdateManager.GetQuestionsXml(), AddMessage.GetQuestionsXml(), AddNewQuestion.GetQuestionsXml(),
				AddTopScore.GetQuestionsXml(), InsertException.GetQuestionsXml() };
		for (Document feed : feeds) {
			assertEquals("Questions", feed.getDocumentElement().getTagName());
			assertEquals(2, feed.getElementsByTagName("question").getLength());
			assertEquals(GameServer.questions.get(1).text, feed.getElementsByTagName("text").item(1).getTextContent());
		}
	}
}
