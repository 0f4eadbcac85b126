// Stand-in for the ksoap2 library's SoapEnvelope (no registry serves ksoap2): holds the request
// object and the response that HttpTransportSE reads.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
