package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
 * <p>
 * Defines common decoding methods for String decoders.
 * </p>
 */
public interface StringDecoder extends Decoder {

    /**
     * <p>
     * Decodes a String and returns a String.
     * </p>
     * 
     * @param pString
     *            A String to decode.
     * @return A decoded String.
     * @throws DecoderException
     *             A decoder exception is thrown if a Decoder encounters a
     *             failure condition during the decode process.
     */
    String decode(String pString) throws DecoderException;
    
}
