package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

import com.ralrovik.ums.utils.transport.syncml.pim.vcard.ContactStruct;

/**
 * Class used to parse VCARD's Group property.
 */

public final class VCardGroup {
    private VCardGroup() {
    }

    /**
     * Only judge whether needs parse
     * @param groupValue Value to be parsed
     * @param contact ContactStruct
     * @return true means it has already parsed, no need other parsers to parse it
     */
    public static boolean parse(String groupValue, ContactStruct contact) {
        // The contact is not read or changed. Any non-null value, even an empty one, counts as
        // parsed.
        return groupValue != null;
    }
}
