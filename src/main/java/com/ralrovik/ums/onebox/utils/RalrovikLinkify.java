package com.ralrovik.ums.onebox.utils;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Turns web addresses, e-mail addresses and phone numbers of a message text into links.
 */
public class RalrovikLinkify {

    /**
     * @param mask Linkify flags, e.g. 7 for web, e-mail and phone.
     */
    public static boolean addLinks(TextView text, int mask) {
        return Linkify.addLinks(text, mask);
    }
}
