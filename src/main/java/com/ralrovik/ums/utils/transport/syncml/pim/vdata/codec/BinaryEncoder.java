package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec;

/**
 * <p>Defines common encoding methods for byte array encoders.</p>
 */
public interface BinaryEncoder extends Encoder {

    /**
     * <p>Encodes a byte array and return the encoded data
     * as a byte array.</p>
     *
     * @param pArray Data to be encoded
     * @return A byte array containing the encoded data
     *
     * @throws EncoderException thrown if it is unable to
     *                          encode the byte array
     */
    byte[] encode(byte[] pArray) throws EncoderException;
}
