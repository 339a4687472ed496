// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/** Parses the child element of an IQ; called on its start tag, it returns on its end tag. */
public interface IQProvider {
    IQ parseIQ(XmlPullParser parser) throws Exception;
}
