package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

/**
 * A vCard that cannot be parsed or composed.
 */
public class VCardException extends Exception {

    private static final long serialVersionUID = 1L;

    public VCardException(String message) {
        super(message);
    }
}
