/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1
 * request for bodyOut and reads the reply body into bodyIn.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.Reader;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

	public boolean dotNet;
	public Object bodyOut;
	public Object bodyIn;

	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		write(xml, (SoapObject) bodyOut, true);
		return xml.append("</soap:Body></soap:Envelope>").toString();
	}

	private static void write(StringBuilder xml, SoapObject object, boolean top) {
		xml.append('<').append(object.name);
		if (top)
			xml.append(" xmlns=\"").append(escape(object.namespace)).append('"');
		xml.append('>');
		for (int i = 0; i < object.getPropertyCount(); i++) {
			Object value = object.getProperty(i);
			if (value instanceof SoapObject) {
				write(xml, (SoapObject) value, false);
			} else {
				String name = object.names.get(i);
				xml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
			}
		}
		xml.append("</").append(object.name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void read(Reader in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in);
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
				parser.nextTag();
				SoapObject body = (SoapObject) read(parser, true);
				bodyIn = "Fault".equals(body.name) ? new SoapFault(body.getPropertyAsString("faultstring")) : body;
				return;
			}
		}
		throw new XmlPullParserException("no SOAP body");
	}

	/** reads the element the parser stands on: a SoapObject if it has child elements or is the body's, else its text */
	private static Object read(XmlPullParser parser, boolean top) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = parser.getName();
				object.addProperty(name, read(parser, false));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// A leaf element comes back as a plain String, where ksoap2 gives a SoapPrimitive, and
		// attributes are dropped.
		return hasChildren || top ? object : text.toString();
	}
}
