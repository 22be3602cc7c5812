// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written for this project (no registry serves ksoap2).
package org.ksoap2;

/**
 * A SOAP 1.1 envelope: writes the Envelope, an empty Header and the Body.
 */
public class SoapEnvelope {
	public static final int VER10 = 100;

	public Object bodyOut;
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The whole envelope as XML text. */
	public String write() {
		StringBuilder out = new StringBuilder();
		out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The 1999 schema namespaces are written whatever the version; ksoap2 uses them only for
		// VER10.
		out.append("<v:Envelope xmlns:i=\"http://www.w3.org/1999/XMLSchema-instance\"")
				.append(" xmlns:d=\"http://www.w3.org/1999/XMLSchema\"")
				.append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
				.append(" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"");
		if (encodingStyle != null) {
			out.append(" v:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		out.append("><v:Header /><v:Body>");
		writeBody(out);
		out.append("</v:Body></v:Envelope>");
		return out.toString();
	}

	protected void writeBody(StringBuilder out) {
	}

	/** XML-escapes text for element content and attribute values. */
	public static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}
}
