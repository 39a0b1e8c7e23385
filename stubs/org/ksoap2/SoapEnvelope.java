/*
 * Stand-in for ksoap2's SoapEnvelope, which no registry serves: holds the request body (bodyOut)
 * and the parsed reply (bodyIn) of one SOAP call.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public String encodingStyle;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
