// Replacement for ksoap2's SoapEnvelope (not served by the registries): writes a SOAP 1.1 request from bodyOut
// and reads the answer into bodyIn (a SoapObject, or a SoapFault).
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapEnvelope {
	public static final int VER11 = 110;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;
	// true: the properties are written in the request's namespace
	public boolean dotNet;

	// only SOAP 1.1 (VER11) is written
	public SoapEnvelope(int version) {
	}

	/**
	 * Builds and returns the whole request as one string, where ksoap2's write streams it into a
	 * given XmlSerializer; each property becomes its String.valueOf text.
	 */
	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(request.getNamespace()).append("\">");
		String prefix = dotNet ? "n0:" : "";
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			sb.append('<').append(prefix).append(name).append('>');
			sb.append(Escape(String.valueOf(request.getProperty(i))));
			sb.append("</").append(prefix).append(name).append('>');
		}
		sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/**
	 * Makes its own namespace-aware parser over the stream, where ksoap2's parse is handed an
	 * XmlPullParser; a fault keeps only faultcode and faultstring.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "UTF-8");
		while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP body");
			}
		}
		parser.nextTag();
		SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
		Read(parser, body);
		if ("Fault".equals(body.getName())) {
			bodyIn = new SoapFault(String.valueOf(body.getProperty("faultcode")), String.valueOf(body.getProperty("faultstring")));
		} else {
			bodyIn = body;
		}
	}

	// Reads the children of the element the parser is on into so; returns its text
	private static String Read(XmlPullParser parser, SoapObject so) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
				String value = Read(parser, child);
				so.addProperty(child.getName(), child.getPropertyCount() > 0 ? child : value);
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return text.toString();
	}

	private static String Escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
