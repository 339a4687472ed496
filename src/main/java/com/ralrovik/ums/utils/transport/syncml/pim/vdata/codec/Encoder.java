package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
 * <p>Provides the highest level of abstraction for Encoders.</p>
 *
 * <p>This is the sister interface of Decoder.
 * Every implementation of the Encoder interface uses this common generic interface.
 * Allows a user to pass a generic Object to any Encoder implementation
 * in the codec package.</p>
 *
 * <p>One of the use cases for this class is to encode URLs.</p>
 */
public interface Encoder {

    /**
     * <p>Encodes an "Object" and returns the encoded content
     * as an Object.  The Objects used here may be of context
     * a byte[] or a String</p>
     *
     * @param pSource The object to encode
     * @return An "encoded" Object
     * @throws EncoderException An encoder exception is thrown if the encoder cannot encode the parameter passed in.
     */
    Object encode(Object pSource) throws EncoderException;
}
