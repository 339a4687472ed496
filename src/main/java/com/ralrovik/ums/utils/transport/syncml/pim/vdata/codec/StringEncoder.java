package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
* <p>Defines common encoding methods for String encoders.</p>
*/
public interface StringEncoder extends Encoder {
    /**
     * <p>Encodes a String and returns a String.</p>
     *
     * @param pString Data to be encoded
     * @return A String containing the encoded data
     * @throws EncoderException thrown if it is unable to
     *                          encode the String
     */
    String encode(String pString) throws EncoderException;
}
