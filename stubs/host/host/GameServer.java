// Stand-in for the game's server, for the tests and the start command: the SOAP service that the
// DAL classes call at www.quizservice.example and www.feedhost.example (/service1.asmx) and the
// questions.xml feed that their GetQuestionsXml methods read. It listens on 127.0.0.1 port 80
// (stubs/hosts points the code's host names there), keeps its data in memory, seeded from
// server-data.txt beside it, and answers each method from that data. Tests set and read the
// public fields directly.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers HTTP requests from static lists and flags that tests and the handler thread both read,
 * and load() refills these when start() opens the server. A GET ending in /questions.xml returns
 * every question unencrypted. For a POST to /service1.asmx, the SOAP body is parsed and its first
 * element's namespace is checked against the SOAPAction header. That element's children are
 * gathered into a name-to-text map, result() picks the reply by method name, and envelope() wraps
 * it. Other requests get 404, and any exception becomes a 500 fault with its message; while silent
 * is set, nothing is sent.
 */
public class GameServer {

	public static class Question {
		public int id, level, correct;
		public String lang, text, ans1, ans2, ans3, ans4, wikilink, youtube, target;

		/** From the fields of a data-file line: id|lang|level|correct|text|ans1|ans2|ans3|ans4|wikilink|youtube|target */
		public Question(String fields) {
			String[] f = fields.split("\\|", -1);
			id = Integer.parseInt(f[0]);
			lang = f[1];
			level = Integer.parseInt(f[2]);
			correct = Integer.parseInt(f[3]);
			text = f[4];
			ans1 = f[5];
			ans2 = f[6];
			ans3 = f[7];
			ans4 = f[8];
			wikilink = f[9];
			youtube = f[10];
			target = f[11];
		}
	}

	public static class Score {
		public String user, country, countryName, imei;
		public int correct, wrong, points, timeBonus;
		public long time;

		public Score(String user, String country, String countryName, int points, long time) {
			this.user = user;
			this.country = country;
			this.countryName = countryName;
			this.points = points;
			this.time = time;
		}
	}

	static final String DATA = "stubs/host/host/server-data.txt";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS = "http://tempuri.org/";
	static final long HOUR = 3600000L;

	public static final List<Question> questions = new CopyOnWriteArrayList<Question>();
	public static final List<Score> scores = new CopyOnWriteArrayList<Score>();
	/** InsertTempQuestionMulti submissions, each with the properties it came with. */
	public static final List<Map<String, String>> submittedQuestions = new CopyOnWriteArrayList<Map<String, String>>();
	/** InsertEx reports: their exc text. */
	public static final List<String> exceptions = new CopyOnWriteArrayList<String>();
	/** getIdEn's answer: ids of removed questions, comma-separated. */
	public static volatile String removedIds = "";
	public static volatile String appVersion = "", appMessage = "";
	public static volatile boolean forceUpgrade;
	/** While set, requests are taken in but never answered, so the caller's timeout runs out. */
	public static volatile boolean silent;

	private static HttpServer server;

	/** Seeds the data (load) and listens; stop() closes it again, so the server is down. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** For a test class: @ClassRule public static final ExternalResource server = GameServer.aroundClass(); */
	public static ExternalResource aroundClass() {
		return new ExternalResource() {
			protected void before() throws IOException {
				start();
			}

			protected void after() {
				stop();
			}
		};
	}

	/** Back to the data file's data, with nothing received. */
	public static void load() throws IOException {
		questions.clear();
		scores.clear();
		submittedQuestions.clear();
		exceptions.clear();
		removedIds = "";
		silent = false;
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.indexOf('|') < 0) continue;
			String kind = line.substring(0, line.indexOf('|')), fields = line.substring(kind.length() + 1);
			String[] f = fields.split("\\|", -1);
			if (kind.equals("question")) questions.add(new Question(fields));
			else if (kind.equals("removed")) removedIds = fields;
			else if (kind.equals("version")) {
				appVersion = f[0];
				forceUpgrade = Boolean.parseBoolean(f[1]);
				appMessage = f[2];
			}
			else if (kind.equals("score"))
				scores.add(new Score(f[0], f[1], f[2], Integer.parseInt(f[3]), System.currentTimeMillis() - Long.parseLong(f[4]) * HOUR));
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		if (silent) return;
		String path = exchange.getRequestURI().getPath(), body;
		int status = 200;
		try {
			if (exchange.getRequestMethod().equals("GET") && path.endsWith("/questions.xml")) {
				body = questionsXml(questions, false);
			} else if (exchange.getRequestMethod().equals("POST") && path.equals("/service1.asmx")) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Node soapBody = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
				Element call = firstElement(soapBody);
				String method = call.getLocalName(), action = exchange.getRequestHeaders().getFirst("SOAPAction");
				if (!NS.equals(call.getNamespaceURI()) || !("\"" + NS + method + "\"").equals(action))
					throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action);
				Map<String, String> properties = new HashMap<String, String>();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element) properties.put(n.getLocalName(), n.getTextContent());
				body = envelope("<" + method + "Response xmlns=\"" + NS + "\">" + element(method + "Result", result(method, properties)) + "</" + method + "Response>");
			} else {
				status = 404;
				body = "Not Found";
			}
		} catch (Exception e) {
			status = 500;
			body = envelope("<soap:Fault><faultcode>soap:Server</faultcode>" + element("faultstring", String.valueOf(e.getMessage())) + "</soap:Fault>");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String result(String method, Map<String, String> p) throws Exception {
		if (method.equals("GetQuestionsNewEn")) {
			List<Question> level = new ArrayList<Question>();
			for (Question q : questions)
				if (q.lang.equals("en") && String.valueOf(q.level).equals(p.get("level"))) level.add(q);
			return questionsXml(level, false);
		}
		if (method.equals("GetUpdateWithWikiMulti")) {
			List<Question> update = new ArrayList<Question>();
			for (Question q : questions)
				if (q.lang.equals(p.get("lang")) && q.id > Integer.parseInt(p.get("questionId"))) update.add(q);
			update.sort(Comparator.comparingInt((Question q) -> q.id));
			return questionsXml(update, true);
		}
		if (method.equals("getIdEn")) return removedIds;
		if (method.equals("GetTorvaZoAndroidAppMetaData"))
			return new JSONObject().put("AppMessage", appMessage).put("AppVersion", appVersion).put("ForceUpgrade", forceUpgrade).toString();
		if (method.equals("InsertTopScoreEn")) {
			// results: "correct:wrong:points:timeBonus", encrypted as Bll.encryptQuestion does
			String[] r = crypt(Cipher.DECRYPT_MODE, p.get("results")).split(":");
			Score score = new Score(p.get("user"), p.get("country"), p.get("country_name"), Integer.parseInt(r[2]), System.currentTimeMillis());
			score.imei = p.get("imei");
			score.correct = Integer.parseInt(r[0]);
			score.wrong = Integer.parseInt(r[1]);
			score.timeBonus = Integer.parseInt(r[3]);
			scores.add(score);
			return "1";
		}
		if (method.equals("GetTopScoresByCriteriaEn")) {
			// criteria 1 (or none): all time, 2: the last 24 hours, 3: the last week
			long since = "2".equals(p.get("criteria")) ? 24 : "3".equals(p.get("criteria")) ? 7 * 24 : 0;
			since = since == 0 ? 0 : System.currentTimeMillis() - since * HOUR;
			List<Score> top = new ArrayList<Score>();
			for (Score s : scores)
				if (s.time >= since) top.add(s);
			top.sort(Comparator.comparingInt((Score s) -> s.points).reversed());
			StringBuilder xml = new StringBuilder("<top>");
			for (Score s : top)
				xml.append("<user>").append(element("name", s.user)).append(element("result", String.valueOf(s.points)))
					.append(element("country", s.country)).append(element("country_name", s.countryName)).append("</user>");
			return xml.append("</top>").toString();
		}
		if (method.equals("InsertTempQuestionMulti")) {
			submittedQuestions.add(p);
			return "1";
		}
		if (method.equals("InsertEx")) {
			exceptions.add(p.get("exc"));
			return "1";
		}
		if (method.equals("decrypt")) return crypt(Cipher.DECRYPT_MODE, p.get("message"));
		throw new IllegalArgumentException("Unknown web method " + method);
	}

	/** The Questions document; an update's carries the text encrypted, correct_answer as answer number then level, and wikilink, youtube and target. */
	private static String questionsXml(List<Question> list, boolean update) throws Exception {
		StringBuilder xml = new StringBuilder("<Questions>");
		for (Question q : list) {
			xml.append("<question>").append(element("text", update ? crypt(Cipher.ENCRYPT_MODE, q.text) : q.text))
				.append(element("ans1", q.ans1)).append(element("ans2", q.ans2)).append(element("ans3", q.ans3)).append(element("ans4", q.ans4))
				.append(element("correct_answer", update ? q.correct + "" + q.level : String.valueOf(q.correct)));
			if (update) xml.append(element("wikilink", q.wikilink)).append(element("youtube", q.youtube)).append(element("target", q.target));
			xml.append("</question>");
		}
		return xml.append("</Questions>").toString();
	}

	/** AES/CBC with PKCS#5/7 padding and Base64, with the app's key and IV (com.torvazo.Bll.Bll). */
	private static String crypt(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec("a4fq5xs$e&6bbl#Z".getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec("pP5$fdc@#ddc980!".getBytes(StandardCharsets.UTF_8)));
		if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</" + name + ">";
	}
}
