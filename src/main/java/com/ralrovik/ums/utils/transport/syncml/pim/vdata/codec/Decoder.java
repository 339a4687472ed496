package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
 * <p>Provides the highest level of abstruaction for for Decoders.</p>
 *
 * <p>This is the sister interface of Encoder.
 * All Decoders implement this common generic interface.
 * Allows a user to pass a generic Object to any Decoder implementation
 * in the codec package.</p>
 *
 * <p>One of the use cases for this class is to decode URLs.</p>
 */
public interface Decoder {

    /**
     * <p>Decodes an "encoded" Object and returns a "decoded" Object.
     * Note that the implementation of this interface will
     * try to cast the Object parameter to the specific type expected by a particular Encoder
     * implementation.  If a {@link ClassCastException } occurs 
     * then the Encoder encode method will throw a {@link DecoderException }.</p>
     *
     * @param pSource the object to decode
     * @return a 'decoded" object
     * @throws DecoderException a decoder exception can be thrown for any number of reasons.
     *                          Some good candidates are that the parameter passed to this method is null, a param cannot be cast
     *                          to the appropriate type for a specific encoder.
     */
    Object decode(Object pSource) throws DecoderException;

}
