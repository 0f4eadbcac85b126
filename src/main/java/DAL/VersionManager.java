/*
 * Fetches the app's metadata from a SOAP service in one call that sends no parameters and returns
 * the reply as text.
 */
package DAL;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager {

	private static final String SOAP_ACTION = "http://tempuri.org/GetTorvaZoAndroidAppMetaData";
	private static final String METHOD_NAME = "GetTorvaZoAndroidAppMetaData";
	private static final String NAME_SPACE = "http://tempuri.org/";
	private static final String URL = "http://www.quizservice.example/service1.asmx";

	/**
	 * Returns "timeout" if the socket times out, because that handler is empty and the preset
	 * stays. Returns "" on other I/O or XML parse errors, and otherwise String.valueOf of the
	 * primitive result, which is "null" for a null response.
	 */
	public static String GetTorvaZoAndroidAppMetaData() {
				
			
		SoapObject Request = new SoapObject(NAME_SPACE, METHOD_NAME);
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(Request);
		// Times out after 10000 milliseconds.
		HttpTransportSE transport = new HttpTransportSE(URL,10000);
		
	
		String result = "timeout";
		
		// SocketTimeoutException is caught ahead of IOException, which it extends, so a timeout
		// keeps the "timeout" preset rather than becoming "".
		try {
			transport.call(SOAP_ACTION, soapEnvelope);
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
	

}
