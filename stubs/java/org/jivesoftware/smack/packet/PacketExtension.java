// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

/** A child element of a packet, written out by toXML(). */
public interface PacketExtension {
    String getElementName();

    String getNamespace();

    String toXML();
}
