// Stand-in for the ksoap2 library's HttpTransportSE (no registry serves ksoap2): a small SOAP 1.1
// client. It posts the envelope over HttpURLConnection and reads <Method>Result from the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * A timeout surfaces as SocketTimeoutException, an HTTP error or a soap:Fault as IOException,
	 * an answer that does not parse or lacks the result as XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		// This always writes the SOAP 1.1 envelope namespace and never reads envelope.version,
		// whereas ksoap2 chooses the envelope namespace from the version.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : request.getProperties().entrySet()) {
			xml.append('<').append(p.getKey()).append('>');
			if (p.getValue() != null) xml.append(escape(String.valueOf(p.getValue())));
			xml.append("</").append(p.getKey()).append('>');
		}
		xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		byte[] body = xml.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			Document doc = null;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				if (in != null) doc = factory.newDocumentBuilder().parse(in);
			} catch (Exception e) {
				if (status < 400) throw new XmlPullParserException("unreadable SOAP answer: " + e.getMessage());
			}
			Node fault = doc == null ? null : doc.getElementsByTagNameNS(ENV, "Fault").item(0);
			if (fault != null) {
				NodeList text = ((Element) fault).getElementsByTagName("faultstring");
				throw new IOException("SOAP fault: " + (text.getLength() > 0 ? text.item(0).getTextContent() : fault.getTextContent()));
			}
			if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			Node result = doc.getElementsByTagNameNS("*", request.getName() + "Result").item(0);
			if (result == null) throw new XmlPullParserException("no " + request.getName() + "Result in the answer");
			// The result is always a SoapPrimitive holding the element's whole text, with any
			// child elements flattened into it; ksoap2 gives a SoapObject for a structured result.
			envelope.bodyIn = new SoapPrimitive(request.getNamespace(), result.getLocalName(), result.getTextContent());
		} finally {
			connection.disconnect();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
