package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
 * <p>Thrown when there is a failure condition during the decoding process. This exception is thrown when a {@link Decoder}
 * encounters a decoding specific exception such as invalid data, or characters outside of the expected range.</p>
 *
 * @see Decoder
 */
public class DecoderException extends Exception {

    /**
     * Constructs a new exception with the specified detail
     * message.  The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     *
     * @param pMessage the detail message, saved for later retrieval
     *                 by the {@link #getMessage()} method.
     */
    public DecoderException(String pMessage) {
        // This is the only constructor, so a cause can be attached only through initCause, which
        // Throwable allows just once.
        super(pMessage);
    }
}
