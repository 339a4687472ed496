/*
 * Declares a one-method contract whose implementer starts receiving.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

public interface IIMService {
    void startReceiver();
}
