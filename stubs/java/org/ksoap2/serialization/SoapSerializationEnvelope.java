/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served on Maven Central): writes
 * the outgoing request as a SOAP 1.1 envelope and reads the response body back into SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    /** The first element of the response body, or null before a call. */
    public Object bodyIn;
    private SoapObject bodyOut;

    /**
     * The version argument is ignored and the envelope is always written with the SOAP 1.1
     * namespace, whereas ksoap2 picks the envelope namespace from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(escape(bodyOut.getNamespace())).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String name = bodyOut.getPropertyName(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.getProperty(i))))
               .append("</").append(name).append('>');
        }
        xml.append("</").append(bodyOut.getName()).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(in);
        Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
        Element first = firstChild(body);
        if (first == null) {
            throw new Exception("empty SOAP body");
        }
        // Here a fault makes parse throw, whereas ksoap2 parses the fault into a SoapFault held in
        // bodyIn.
        if ("Fault".equals(first.getLocalName())) {
            throw new Exception("SOAP fault: " + first.getTextContent());
        }
        bodyIn = read(first);
    }

    private static Element firstChild(Element parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    private static Object read(Element element) {
        if (firstChild(element) == null && !element.getTextContent().isEmpty()) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) children.item(i);
                object.addProperty(child.getLocalName(), read(child));
            }
        }
        return object;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
