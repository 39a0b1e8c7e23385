/*
 * Stand-in for ksoap2's AndroidHttpTransport, which no registry serves: call() posts the envelope
 * to the URL and reads the reply's body element into bodyIn.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidHttpTransport {
    private final String url;
    private final int timeout;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public AndroidHttpTransport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = ((SoapSerializationEnvelope) envelope).toXml();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        String response = reply.toString(StandardCharsets.UTF_8);
        if (debug) {
            requestDump = request;
            responseDump = response;
        }
        envelope.bodyIn = parseBody(response);
    }

    /** The first element inside the envelope's Body, with its child elements' texts as properties. */
    private static SoapObject parseBody(String response) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(response));
        SoapObject body = null;
        int bodyDepth = -1;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyDepth < 0 && "Body".equals(parser.getName())) {
                bodyDepth = parser.getDepth();
            } else if (body == null && bodyDepth > 0) {
                body = new SoapObject(parser.getNamespace(), parser.getName());
            } else if (body != null && parser.getDepth() == bodyDepth + 2) {
                String name = parser.getName();
                // Each child is read as plain text with nextText, so a value with nested elements
                // fails with an XmlPullParserException, and a Fault body becomes an ordinary
                // SoapObject, unlike ksoap2, which builds nested SoapObjects and a SoapFault.
                body.addProperty(name, parser.nextText());
            }
        }
        return body;
    }
}
