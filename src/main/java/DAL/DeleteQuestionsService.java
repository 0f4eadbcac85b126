/*
 * Calls a SOAP operation with no properties and returns its single text result. Every failure,
 * including unexpected runtime exceptions, is logged and turned into an empty string. Callers
 * therefore cannot tell a timeout from any other error.
 */
package DAL;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteQuestionsService {
	
	private static final String SOAP_ACTION = "http://tempuri.org/getIdEn";
	private static final String METHOD_NAME = "getIdEn";
	private static final String NAME_SPACE = "http://tempuri.org/";
	private static final String URL = "http://www.quizservice.example/service1.asmx";
    
	
    /**
     * Unlike the sibling service calls, ans starts empty and no catch reassigns it. The method
     * returns the service's reply ("null" when the reply value is null) or "".
     */
    public static String GetQuestionsToDelete()
    {
    	 String ans="";
    	 
    	try
    	{	
    		SoapObject Request = new SoapObject(NAME_SPACE, METHOD_NAME);
	        
	        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        

	        soapEnvelope.dotNet = true;
	        
	        soapEnvelope.setOutputSoapObject(Request);
	        
	        // 10000 is the transport timeout in milliseconds; exceeding it raises the
	        // SocketTimeoutException caught first below.
	        HttpTransportSE serviceRequest = new HttpTransportSE(URL,10000);

	        serviceRequest.call(SOAP_ACTION, soapEnvelope);

	        
	        SoapPrimitive resultString = (SoapPrimitive) soapEnvelope.getResponse();
	        ans = String.valueOf(resultString);
	        
	        
    	}
    	catch (SocketTimeoutException e) {
			Log.i("===========================", "==============================");
			Log.i("SocketTimeoutException", "SocketTimeoutException");
			Log.i("===========================", "==============================");
		}
    	 catch (IOException e) {
    		 Log.i("===========================", "==============================");
 			Log.i("IOException", e.getMessage());
 			Log.i("===========================", "==============================");
		}
    	 catch (XmlPullParserException e) {
    		 Log.i("===========================", "==============================");
  			Log.i("XmlPullParserException", e.getMessage());
  			Log.i("===========================", "==============================");
  			e.printStackTrace();
		}
    	 catch (Exception e) {
    		 // This catch of Exception also covers a ClassCastException raised when the reply is
    		 // not a primitive.
    		 Log.i("===========================", "==============================");
  			Log.i("Exception", e.getMessage());
  			Log.i("===========================", "==============================");
		} 
    	
    	return ans;
    }

}
