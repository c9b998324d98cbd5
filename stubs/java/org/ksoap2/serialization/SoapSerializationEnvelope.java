/*
 * Stand-in for the ksoap2 library's SoapSerializationEnvelope: a small SOAP 1.1 envelope written
 * from the app's calls (WebserviceUtil). The request's properties become child elements of the
 * method element (in the method's namespace when dotNet is set); byte[] values go as base64,
 * others as their text. The reply's <Method>Response element is read, and getResponse() gives
 * the text of its first child (<Method>Result): null for xsi:nil, and a SOAP fault throws.
 */
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	private SoapObject bodyOut;
	private String result;
	private String fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() throws IOException {
		if (fault != null) {
			throw new IOException("SOAP fault: " + fault);
		}
		return result;
	}

	@Override
	public void write(XmlSerializer xs) throws IOException {
		xs.startDocument("utf-8", null);
		xs.setPrefix("soap", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Body");
		xs.setPrefix("", bodyOut.namespace);
		xs.startTag(bodyOut.namespace, bodyOut.name);
		String childNs = dotNet ? bodyOut.namespace : "";
		for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
			Object value = bodyOut.propertyValues.get(i);
			if (!dotNet) {
				xs.setPrefix("", "");
			}
			xs.startTag(childNs, bodyOut.propertyNames.get(i));
			if (value instanceof byte[]) {
				xs.text(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
			} else {
				xs.text(value.toString());
			}
			xs.endTag(childNs, bodyOut.propertyNames.get(i));
		}
		xs.endTag(bodyOut.namespace, bodyOut.name);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.endDocument();
	}

	@Override
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		result = null;
		fault = null;
		// down to the first element inside soap:Body
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() == XmlPullParser.START_TAG
					&& "Body".equals(p.getName()) && ENV.equals(p.getNamespace())) {
				break;
			}
		}
		if (p.getEventType() != XmlPullParser.START_TAG || p.nextTag() != XmlPullParser.START_TAG) {
			throw new IOException("no SOAP body in the reply");
		}
		boolean isFault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
		int depth = p.getDepth();
		// the first child element of the reply element: <Method>Result, or a fault's parts
		while (p.next() != XmlPullParser.END_DOCUMENT && p.getDepth() > depth - 1) {
			if (p.getEventType() != XmlPullParser.START_TAG || p.getDepth() != depth + 1) {
				continue;
			}
			if (isFault) {
				if ("faultstring".equals(p.getName())) {
					fault = p.nextText();
					return;
				}
				continue;
			}
			boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
			String text = p.nextText();
			result = nil ? null : text;
			return;
		}
		if (isFault) {
			fault = "";
		}
	}
}
