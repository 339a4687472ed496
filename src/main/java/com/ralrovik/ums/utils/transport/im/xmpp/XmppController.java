/*
 * Class that cannot be instantiated from outside itself and holds only a static instance slot that
 * is never assigned here.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

public class XmppController {
    private static XmppController instance;

    private XmppController() {
    }
}
