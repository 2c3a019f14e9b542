package io.appstat.sdk.vast.util;

import io.appstat.sdk.util.Logger;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlTools {

    /**
     * Null when the string is not well-formed XML. CDATA is merged into the text nodes.
     */
    public static Document stringToDocument(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Logger.log(XmlTools.class.getSimpleName(), "Invalid XML: " + e.getMessage());
            return null;
        }
    }
}
