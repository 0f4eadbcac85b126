// Stand-in for the ksoap2 library's SoapSerializationEnvelope (no registry serves ksoap2).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The <Method>Result of the last call, as a SoapPrimitive. */
	public Object getResponse() {
		return bodyIn;
	}
}
