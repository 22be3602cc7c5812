// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, written for this project (no registry serves ksoap2).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Writes bodyOut (a SoapObject) as the method element with one typed child element per property.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the method element declares its namespace as the default one, so the properties are in it. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(StringBuilder out) {
		SoapObject body = (SoapObject) bodyOut;
		String tag = dotNet ? body.name : "n0:" + body.name;
		out.append('<').append(tag);
		if (dotNet) {
			out.append(" xmlns=\"").append(escape(body.namespace)).append('"');
		} else {
			out.append(" xmlns:n0=\"").append(escape(body.namespace)).append('"');
		}
		out.append(" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < body.propertyNames.size(); i++) {
			String name = body.propertyNames.get(i);
			Object value = body.propertyValues.get(i);
			out.append('<').append(name);
			if (value == null) {
				out.append(" i:null=\"true\" />");
				continue;
			}
			// Every non-Integer is typed string here; ksoap2 types Long and Boolean as long and
			// boolean.
			out.append(" i:type=\"d:").append(value instanceof Integer ? "int" : "string").append("\">");
			out.append(escape(value.toString()));
			out.append("</").append(name).append('>');
		}
		out.append("</").append(tag).append('>');
	}
}
