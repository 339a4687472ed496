// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack;

public interface ConnectionListener {
    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
