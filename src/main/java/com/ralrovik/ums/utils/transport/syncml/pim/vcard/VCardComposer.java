/*
 * Builds the vCard text in one pass with a fixed order: header, N, FN, nicknames, phones, contact
 * methods, organizations, notes, URLs and photo, then END:VCARD, with each list in its own order
 * and every line ending in CRLF. The type helpers map both ways. The ...ByType methods turn a
 * provider type number string into a vCard label, or null. The ...ByLabel methods turn a label
 * back into a number string. Unparseable or unknown input ends as custom, that is "0" or null.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/**
 * Writes a ContactStruct as vCard text (version 1 = vCard 2.1, 2 = vCard 3.0) and maps vCard
 * type labels to and from the contacts provider's type numbers ("0" = custom).
 */
public class VCardComposer {

    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;

    private static final String NL = "\r\n";

    /**
     * The version is checked before anything is built, so an unsupported version throws and
     * returns no partial text.
     */
    public String createVCard(ContactStruct struct, int version) throws VCardException {
        if (version != VERSION_VCARD21_INT && version != VERSION_VCARD30_INT) {
            throw new VCardException("version not supported: " + version);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(NL);
        sb.append("VERSION:").append(version == VERSION_VCARD21_INT ? "2.1" : "3.0").append(NL);
        // Null parts are written as empty, so N always has four separators. Example: family "Doe",
        // given "Jane" and the rest null give "N:Doe;Jane;;;".
        sb.append("N:").append(n(struct.familyName)).append(';').append(n(struct.givenName)).append(';')
                .append(n(struct.middleName)).append(';').append(n(struct.prefix)).append(';')
                .append(n(struct.suffix)).append(NL);
        // An empty formatedName falls through to name, even when name is itself empty. If both are
        // null, no FN line is written.
        if (struct.formatedName != null && struct.formatedName.length() > 0) {
            sb.append("FN:").append(struct.formatedName).append(NL);
        } else if (struct.name != null) {
            sb.append("FN:").append(struct.name).append(NL);
        }
        for (String nick : struct.nickNames) {
            sb.append("NICKNAME:").append(nick).append(NL);
        }
        for (ContactStruct.PhoneData pd : struct.phoneList) {
            // A type with no label and a non-null pd.label gives, for example, type "0" with label
            // "Boat" as "TEL;X-Boat:...". With both missing, the line is a bare "TEL:".
            String label = getPhoneLabelByType(pd.type);
            if (label == null && pd.label != null) {
                label = "X-" + pd.label;
            }
            sb.append("TEL").append(label != null ? ";" + label : "").append(':').append(n(pd.data)).append(NL);
        }
        for (ContactStruct.ContactMethod cm : struct.contactmethodList) {
            if (ContactStruct.KIND_EMAIL.equals(cm.kind)) {
                String label = getEmailLableByType(cm.type);
                // Every e-mail carries INTERNET; home, work and mobile types add a second
                // parameter.
                sb.append("EMAIL;INTERNET").append(label != null ? ";" + label : "").append(':')
                        .append(n(cm.data)).append(NL);
            } else if (ContactStruct.KIND_POSTAL.equals(cm.kind)) {
                String label = getAddressLabelByType(cm.type);
                sb.append("ADR").append(label != null ? ";" + label : "").append(':').append(n(cm.data)).append(NL);
            } else if (ContactStruct.KIND_IM.equals(cm.kind)) {
                sb.append("X-IM;").append(n(cm.type)).append(':').append(n(cm.data)).append(NL);
            }
        }
        for (ContactStruct.OrganizationData org : struct.organizationList) {
            // One ORG line is written per organization even when company is null (empty value),
            // and TITLE only when the title is non-empty.
            sb.append("ORG:").append(n(org.company)).append(NL);
            if (org.title != null && org.title.length() > 0) {
                sb.append("TITLE:").append(org.title).append(NL);
            }
        }
        for (String note : struct.notes) {
            // Only notes pass through escape; every other value is written as given.
            sb.append("NOTE:").append(escape(note)).append(NL);
        }
        for (String site : struct.webSites) {
            sb.append("URL:").append(site).append(NL);
        }
        if (struct.photoBytes != null && struct.photoBytes.length > 0) {
            // The encoding parameter follows the version, and the second NL leaves an empty line
            // after the base64 value.
            sb.append(version == VERSION_VCARD21_INT ? "PHOTO;ENCODING=BASE64:" : "PHOTO;ENCODING=b:")
                    .append(java.util.Base64.getEncoder().encodeToString(struct.photoBytes)).append(NL).append(NL);
        }
        sb.append("END:VCARD").append(NL);
        return sb.toString();
    }

    private static String n(String s) {
        return s == null ? "" : s;
    }

    /**
     * Backslashes are doubled first, so the backslashes added by later replacements are not
     * doubled again. Each line-ending form becomes a literal backslash-n. Example: "a;b" CRLF "c"
     * becomes "a\;b\nc".
     */
    private static String escape(String s) {
        return n(s).replace("\\", "\\\\").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /** vCard TEL label of a phone type number, or null for custom/unknown. */
    private static String getPhoneLabelByType(String type) {
        // Unparseable or null types become 0. No case here is 0 (custom), so they return null.
        int t = toInt(type);
        switch (t) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            // These labels carry two parameters joined by ';', and each is written as-is after
            // "TEL;".
            case Phone.TYPE_FAX_WORK:
                return "WORK;FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME;FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            case Phone.TYPE_OTHER:
                return "VOICE";
            case Phone.TYPE_OTHER_FAX:
                return "FAX";
            case Phone.TYPE_WORK_MOBILE:
                return "WORK;CELL";
            default:
                return null;
        }
    }

    /** Phone type number (as a string) of a vCard TEL label; "0" when it names none. */
    public static String getPhoneTypeByLable(String label) {
        // Trimming and upper-casing let " cell" match CELL. The whole string is compared, so a
        // compound label such as "WORK;FAX" gives "0".
        String l = label == null ? "" : label.trim().toUpperCase();
        int type;
        if (l.equals("HOME")) {
            type = Phone.TYPE_HOME;
        } else if (l.equals("CELL")) {
            type = Phone.TYPE_MOBILE;
        } else if (l.equals("WORK")) {
            type = Phone.TYPE_WORK;
        } else if (l.equals("FAX")) {
            type = Phone.TYPE_OTHER_FAX;
        } else if (l.equals("PAGER")) {
            type = Phone.TYPE_PAGER;
        } else if (l.equals("VOICE") || l.equals("PREF") || l.equals("MSG")) {
            type = Phone.TYPE_OTHER;
        } else if (l.equals("CAR")) {
            type = Phone.TYPE_CAR;
        } else if (l.equals("ISDN")) {
            type = Phone.TYPE_ISDN;
        } else {
            type = 0;
        }
        return String.valueOf(type);
    }

    /** Postal type number (as a string) of a vCard ADR label; "0" when it names none. */
    public static String getAddressTypeByLabel(String label) {
        String l = label == null ? "" : label.trim().toUpperCase();
        int type;
        if (l.equals("HOME")) {
            type = StructuredPostal.TYPE_HOME;
        } else if (l.equals("WORK")) {
            type = StructuredPostal.TYPE_WORK;
        } else if (l.equals("POSTAL") || l.equals("PARCEL") || l.equals("DOM") || l.equals("INTL")) {
            type = StructuredPostal.TYPE_OTHER;
        } else {
            type = 0;
        }
        return String.valueOf(type);
    }

    /** vCard ADR label of a postal type number, or null for custom. */
    public static String getAddressLabelByType(String type) {
        switch (toInt(type)) {
            case StructuredPostal.TYPE_HOME:
                return "HOME";
            case StructuredPostal.TYPE_WORK:
                return "WORK";
            case StructuredPostal.TYPE_OTHER:
                return "POSTAL";
            default:
                return null;
        }
    }

    /** vCard EMAIL label of an e-mail type number, or null for other/custom. */
    public static String getEmailLableByType(String type) {
        switch (toInt(type)) {
            case Email.TYPE_HOME:
                return "HOME";
            case Email.TYPE_WORK:
                return "WORK";
            case Email.TYPE_MOBILE:
                return "CELL";
            default:
                return null;
        }
    }

    /**
     * Leading and trailing spaces are ignored. Null or non-numeric input gives 0, the custom type,
     * which every switch here sends to its default.
     */
    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
