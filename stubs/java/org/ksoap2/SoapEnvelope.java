/*
 * Stand-in for the ksoap2 library's SoapEnvelope: the SOAP 1.1 envelope that HttpTransportSE
 * writes and reads, written from the app's calls (WebserviceUtil).
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the whole envelope (the request). */
	public abstract void write(XmlSerializer serializer) throws IOException;

	/** Reads the whole envelope (the reply), the parser standing before the document. */
	public abstract void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException;
}
