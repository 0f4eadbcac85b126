/*
 * Sends one text string to a SOAP web service operation and returns the service's reply as text.
 * Separately, it downloads a fixed XML file over HTTP GET and parses it into a DOM Document. The
 * two static methods share no state: each call builds its own request, client and parser.
 * InsertMessage reports failure through its return value ("timeout" or an empty string), while
 * GetQuestionsXml prints the stack trace and returns null.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class AddMessage {
	
	
	private static final String SOAP_ACTION = "http://tempuri.org/decrypt";
	private static final String METHOD_NAME = "decrypt";
	private static final String NAME_SPACE = "http://tempuri.org/";
	private static final String URL = "http://www.feedhost.example/service1.asmx";
    
	
    /**
     * The request is a SOAP 1.1 call with a single "message" property. The reply is read as a
     * primitive and turned into text with String.valueOf, so a null reply comes back as the
     * four-letter string "null".
     */
    public static String InsertMessage(String message)
    {
    	 String ans="timeout";
    	 
    	try
    	{	
    		SoapObject Request = new SoapObject(NAME_SPACE, METHOD_NAME);
	        
	        
	        Request.addProperty("message", message);
	        
	        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        

	        soapEnvelope.dotNet = true;
	        
	        soapEnvelope.setOutputSoapObject(Request);
	        
	        // 10000 is the transport timeout in milliseconds; exceeding it surfaces as the
	        // SocketTimeoutException handled first below.
	        HttpTransportSE serviceRequest = new HttpTransportSE(URL,10000);

	        serviceRequest.call(SOAP_ACTION, soapEnvelope);

	        
	        SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
	        ans = String.valueOf(resultString);
	        
	        
    	}
    	catch (SocketTimeoutException e) {
    		// SocketTimeoutException is a subclass of IOException, so this catch must stay ahead
    		// of the IOException one, or the code would not compile.
    		ans="timeout";
		}
    	
    	 catch (IOException e) {
    		 ans="";
		}
    	 catch (XmlPullParserException e) {
    		 ans="";
		} 
    	
    	return ans;
    }

	/**
	 * A non-200 status is only logged, and the body is still handed to the parser. Every caught
	 * failure leaves dom null, which is what the caller receives.
	 */
	public static Document GetQuestionsXml() {
			

		HttpGet httpGet = new HttpGet("http://www.feedhost.example/questions.xml");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		Document dom =null;

		try {

		    response = client.execute(httpGet);
		    
		    StatusLine statusLine = response.getStatusLine();
		    int statusCode = statusLine.getStatusCode();
		    if(statusCode != 200) {
		        Log.d("Error Getting XML", "HTTP error, invalid server status code: " + response.getStatusLine());
		    }
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    try {
				// Turning these features off keeps the parser from loading or expanding external
				// entities named in the downloaded file. A parser that rejects the features is
				// used with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    try {
				dom = builder.parse(response.getEntity().getContent());
			} catch (IllegalStateException e) {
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
		return dom;
	}
	
}
