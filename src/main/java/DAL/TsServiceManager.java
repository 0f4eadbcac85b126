/*
 * Requests the top-score list from a SOAP service and returns it as raw text. Separately, it
 * downloads the questions XML feed over HTTP and parses it into a DOM. Neither method keeps state:
 * each builds its own request and client per call and reports failure through its return value
 * instead of an exception.
 */
package DAL;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class TsServiceManager {

	private static final String SOAP_ACTION = "http://tempuri.org/GetTopScoresByCriteriaEn";
	private static final String METHOD_NAME = "GetTopScoresByCriteriaEn";
	private static final String NAME_SPACE = "http://tempuri.org/";
	private static final String URL = "http://www.quizservice.example/service1.asmx";

	/**
	 * Sends GetTopScoresByCriteriaEn with an empty request that carries no criteria property.
	 * Returns the result's text, "timeout" after a socket timeout, or "" on other I/O or parse
	 * errors.
	 */
	public static String GetTopScores() {
				
		SoapObject Request = new SoapObject(NAME_SPACE, METHOD_NAME);
				

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(Request);
		// The timeout is given in milliseconds, so this is ten seconds.
		HttpTransportSE transport = new HttpTransportSE(URL,10000);
		
		// The empty SocketTimeoutException handler relies on this preset to report "timeout".
		String result = "timeout";
		
		// SocketTimeoutException must be caught before its superclass IOException, or the compiler
		// rejects the handler as unreachable.
		try {
			transport.call(SOAP_ACTION, soapEnvelope);
			// Only a single primitive result passes the cast; String.valueOf turns a null response
			// into "null".
			SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
			result = String.valueOf(resultString);
		
		}catch (SocketTimeoutException ex){}
		
		catch (IOException e) {
			e.printStackTrace();
			result = "";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = "";
		} 
		

	
		return result;
	}

	/**
	 * Returns null unless both the HTTP call and the XML parse succeed.
	 */
	public static Document GetQuestionsXml() {
		HttpGet httpGet = new HttpGet(
				"http://www.feeds.example/questions.xml");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		Document doc = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);

			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() != 200) {
				Log.d("Error Getting XML",
						"HTTP error, invalid server status code: "
								+ String.valueOf(response.getStatusLine()));
			}

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			try {
				// With external entities disabled, the parse reads only the feed's own content; a
				// parser that lacks these features ignores the request.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			try {
				// The body stream is read once here; a repeated read of a streamed entity throws
				// IllegalStateException, which is handled below.
				doc = docBuilder.parse(response.getEntity().getContent());
			}
				catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} 

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} 

		return doc;
	}

}
