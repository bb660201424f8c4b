/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served on Maven Central): only the SOAP 1.1
 * version constant that the app uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
