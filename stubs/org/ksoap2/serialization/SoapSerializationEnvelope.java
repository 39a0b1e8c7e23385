/*
 * Stand-in for ksoap2's SoapSerializationEnvelope, which no registry serves: writes bodyOut as a
 * SOAP 1.1 envelope and gives the first value of the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.Base64;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * A fault reply gives the text of its first child element in this stub, unlike ksoap2, whose
     * getResponse throws the SoapFault.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        Map<String, Object> properties = ((SoapObject) bodyIn).properties;
        return properties.isEmpty() ? null : properties.values().iterator().next();
    }

    public String toXml() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(body.name).append(" xmlns=\"").append(body.namespace).append("\">");
        for (Map.Entry<String, Object> property : body.properties.entrySet()) {
            Object value = property.getValue();
            String text = base64 && value instanceof byte[]
                    ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
            xml.append('<').append(property.getKey()).append('>').append(escape(text))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(body.name).append("></soap:Body></soap:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
