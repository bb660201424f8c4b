/*
 * Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served on Maven Central): a SOAP element's
 * text; toString() is the value.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
