package com.ralrovik.ums.onebox.logic.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Base of the onebox XML parsers: runs a SAX handler over a response text.
 */
public class BaseParser {

    /**
     * Parses result with h and returns h. External entities are disabled.
     */
    protected ContentHandler readerXml(ContentHandler h, String result) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        reader.setContentHandler(h);
        reader.parse(new InputSource(new StringReader(result)));
        return h;
    }
}
