// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

/** Parses an extension element; called on its start tag, it returns on its end tag. */
public interface PacketExtensionProvider {
    PacketExtension parseExtension(XmlPullParser parser) throws Exception;
}
