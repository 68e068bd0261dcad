/*
 * Stand-in for ksoap2-android's HttpTransportSE: posts the envelope to the service
 * address and reads the reply into it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Always sends the SOAP 1.1 text/xml content type, where ksoap2's transport sends
	 * application/soap+xml for a SOAP 1.2 envelope.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		OutputStream out = connection.getOutputStream();
		out.write(envelope.write().getBytes("UTF-8"));
		out.close();
		InputStreamReader in = new InputStreamReader(connection.getResponseCode() >= 400
				? connection.getErrorStream() : connection.getInputStream(), "UTF-8");
		try {
			envelope.read(in);
		} finally {
			in.close();
			connection.disconnect();
		}
	}
}
