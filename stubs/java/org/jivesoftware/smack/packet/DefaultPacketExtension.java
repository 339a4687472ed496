// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

/** An extension no provider is registered for: it keeps the element's XML as it was received. */
public class DefaultPacketExtension implements PacketExtension {

    private final String elementName;
    private final String namespace;
    private final String xml;

    public DefaultPacketExtension(String elementName, String namespace, String xml) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.xml = xml;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String toXML() {
        return xml;
    }
}
