/*
 * Stand-in for the ksoap2 library's HttpTransportSE: posts a SOAP 1.1 envelope over HTTP with
 * the SOAPAction header and the given timeout, and has the envelope read the reply. Written from
 * the app's calls (WebserviceUtil), on HttpURLConnection and Android's XmlPull.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	/** Kept for the callers; the requests and replies are not kept. */
	public boolean debug;

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException,
			XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(request, "UTF-8");
		envelope.write(serializer);
		byte[] body = request.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// a SOAP fault comes with status 500 and an envelope
			InputStream in = status == HttpURLConnection.HTTP_INTERNAL_ERROR ? conn
					.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, null);
				envelope.parse(parser);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
