// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

/** Failure of an XMPP operation. */
public class XMPPException extends Exception {

    private XMPPError error;

    public XMPPException() {
        super();
    }

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(XMPPError error) {
        super(error.getMessage());
        this.error = error;
    }

    public XMPPError getXMPPError() {
        return error;
    }
}
