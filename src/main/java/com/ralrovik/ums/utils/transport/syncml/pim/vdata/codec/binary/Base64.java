package com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec.binary;

/**
 * Base64 in the commons-codec call form the vCard code uses (PHOTO values): decoding skips line
 * breaks and other characters outside the alphabet, encoding writes one unbroken line.
 */
public class Base64 {

    public static byte[] encodeBase64(byte[] binaryData) {
        return java.util.Base64.getEncoder().encode(binaryData);
    }

    public static byte[] decodeBase64(byte[] base64Data) {
        return java.util.Base64.getMimeDecoder().decode(base64Data);
    }
}
