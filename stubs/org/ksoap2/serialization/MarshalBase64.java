/*
 * Stand-in for ksoap2's MarshalBase64, which no registry serves: byte arrays of an envelope it is
 * registered with are written as Base64 text.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
