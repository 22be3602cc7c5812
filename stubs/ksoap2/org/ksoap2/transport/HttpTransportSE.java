// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE, written for this project (no registry serves ksoap2).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs an envelope to a SOAP 1.1 service over HttpURLConnection.
 */
public class HttpTransportSE {
	private String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope with its SOAPAction header and reads the reply.
	 * @throws IOException when the service cannot be reached or does not answer 200
	 * @throws XmlPullParserException declared as in ksoap2; this stand-in does not parse the reply
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// A null soapAction is passed on as is; ksoap2 replaces it with two quote marks.
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setFixedLengthStreamingMode(request.length);
		try {
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(request);
			outputStream.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP request failed, HTTP status: " + code);
			}
			InputStream inputStream = connection.getInputStream();
			byte[] buffer = new byte[1024];
			while (inputStream.read(buffer) != -1) {
			}
			inputStream.close();
		} finally {
			connection.disconnect();
		}
	}
}
