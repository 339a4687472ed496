// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.packet;

/** Told when the server ends the stream with a stream error (for example a second login of the account). */
public interface StreamErrorListener {
    void processStreamError();
}
