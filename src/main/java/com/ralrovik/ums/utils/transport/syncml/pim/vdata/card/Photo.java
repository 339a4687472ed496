/*
 * Parses a vCard PHOTO property into a ContactBean. It returns false for any other property so the
 * caller can try other parsers, and true once PHOTO has been handled, even if nothing was stored.
 * Only BASE64 values are decoded; the decoded bytes are encoded again with the same Base64 class
 * and saved as the contact's photo string.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

import android.text.TextUtils;

import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.vcard.PropertyNode;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.codec.binary.Base64;

public final class Photo {

    private Photo() {
    }

    public static boolean parser(PropertyNode prop, ContactBean contact) {
        if (!"PHOTO".equalsIgnoreCase(prop.propName)) {
            return false;
        }

        // An empty value still counts as handled: true is returned and the contact is left
        // unchanged.
        if (TextUtils.isEmpty(prop.propValue)) {
            return true;
        }

        String encoding = prop.paramMap.getAsString("ENCODING");

        // decode photo
        byte[] data = null;
        // Any ENCODING other than BASE64 (case-insensitive) leaves data null, so no photo is set
        // further down while the method still reports success.
        if ("BASE64".equalsIgnoreCase(encoding)) {
            data = Base64.decodeBase64(prop.propValue.getBytes());
        }

        for (String typeName : prop.paramMapType) {
            String t = typeName.toUpperCase();
            if (t.contains("GIF") || t.contains("JPEG") || t.contains("JPG")
                    || t.contains("PNG") || t.contains("BMP")
                    || t.contains("MET") || t.contains("PMB")
                    || t.contains("DIB") || t.contains("PICT")
                    || t.contains("TIFF") || t.contains("PS")
                    || t.contains("PDF") || t.contains("MPEG")
                    || t.contains("MPEG2") || t.contains("AVI")
                    || t.contains("QTIME") || t.contains("CGM")
                    || !t.contains("WMF")) {
            }
        }

        // Reached with data null for non-BASE64 values, in which case setPhoto is skipped.
        if (data != null) {
            String photoStr = new String(Base64.encodeBase64(data));
            contact.setPhoto(photoStr);
        }

        return true;
    }
}
