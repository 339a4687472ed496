/*
 * Static quoted-printable helpers with no instance state. decode(byte[]) rewrites its array in
 * place and returns the decoded length. decode(byte[], String) builds on it to turn those bytes
 * into a String in a named charset. decode(String) and encode(String) work char by char on
 * strings, and isRequireEncode reports whether a string holds anything outside printable non-space
 * ASCII. The byte decoder accepts only uppercase hex digits, while the string decoder also takes
 * lowercase.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

import com.ralrovik.ums.utils.LogUtil;

import java.io.UnsupportedEncodingException;

public final class QuotedPrintable {

    private static final String TAG = "QuotedPrintable";

    // Constants
    private static final byte HT = (byte) 0x09;
    private static final byte LF = (byte) 0x0A;
    private static final byte CR = (byte) 0x0D;

    private QuotedPrintable() {
    }

    /**
     * Decodes in place. The write index retlen never passes the read index i, because each step
     * consumes at least as many bytes as it writes, so the first retlen bytes hold the result and
     * the rest are leftovers. An '=' needs two more bytes after it to be read as an escape; an '='
     * among the last two bytes is copied as a plain character.
     */
    public static int decode(byte[] qp) {
        int i = 0;
        int retlen = 0;
        int qplen = qp.length;

        while (i < qplen) {
            // see if we have an octet
            if (qp[i] == '=' && (qplen - i) > 2) {
                // skip over soft line breaks
                if (qp[i + 1] == CR && qp[i + 2] == LF) {
                    // '=' CR LF is a soft line break: with the i++ below, all three bytes are
                    // skipped and nothing is written.
                    i += 2;
                } else {
                    // Only uppercase hex counts, so "=41" gives 4*16+1 = 65 ('A'). "=4a" keeps the
                    // '=' and then copies "4a" as ordinary bytes on later passes.
                    if (isHexDigit(qp[i + 1]) && isHexDigit(qp[i + 2])) {
                        // hex value
                        qp[retlen++] = (byte) (getHexValue(qp[i + 1]) * 16 + getHexValue(qp[i + 2]));
                        i += 2;
                    } else {
                        // invalid sequence: keep the '=' as a literal character
                        LogUtil.e(TAG, "decode: Invalid sequence = " + qp[i + 1] + qp[i + 2]);
                        // Only the '=' is consumed here, through the i++ below; the two bytes
                        // after it are examined again on the next passes.
                        qp[retlen++] = qp[i];
                    }
                }
                i++;
            } else if (((qp[i] >= 0x20) && (qp[i] <= 0x7F)) || (qp[i] == HT) || (qp[i] == CR) || (qp[i] == LF)) {
                // Bytes are signed, so this range admits only 0x20 to 0x7F. Bytes 0x80 and up are
                // negative and are dropped, like control characters other than tab, CR and LF.
                qp[retlen++] = qp[i++];
            } else {
                // other characters (SHOULD ignore them)
                i++;
            }
        }

        return retlen;
    }

    private static boolean isHexDigit(byte b) {
        if ((b >= '0') && (b <= '9') ||
                (b >= 'A') && (b <= 'F')) {
            return true;
        } else {
            return false;
        }
    }

    private static byte getHexValue(byte b) {
        // Character.digit yields 0 to 15 for the '0'-'9' and 'A'-'F' digits that isHexDigit lets
        // through.
        return (byte) Character.digit((char) b, 16);
    }

    /**
     * Overwrites the caller's array with the decoded bytes, then builds the String from the first
     * retlen of them. If the charset name is unknown, it falls back to the platform default
     * charset.
     */
    public static String decode(byte[] qp, String enc) {
        int retlen = decode(qp);
        String ret;
        try {
            ret = new String(qp, 0, retlen, enc);
        } catch (UnsupportedEncodingException uee) {
            // 应该是不可能抛出异常的，这里做一定的异常处理
            LogUtil.e(TAG, "qp.decode: " + enc
                    + " not supported. " + uee.toString());
            ret = new String(qp, 0, retlen);
        }
        return ret;
    }

    /**
     * Each "=XY" pair becomes one char whose value is the byte 0-255, e.g. "=C3" gives U+00C3; no
     * charset decoding is applied. A character that is not a hex digit logs an error and ends the
     * loop, so the rest of the input is dropped.
     */
    public static String decode(String value) {
        StringBuilder buffer = new StringBuilder();
        char ch;
        char ch2;
        for (int n = 0, len = value.length(); n < len; ) {
            ch = value.charAt(n++);
            if (ch == '=') {
                // skip over soft line breaks
                if (n + 1 < len && value.charAt(n) == '\r' && value.charAt(n + 1) == '\n') {
                    n += 2;
                    continue;
                }
                ch2 = value.charAt(n++);
                if ((ch2 >= '0') && (ch2 <= '9')) {
                    ch = (char) ((ch2 - '0') << 4);
                } else if ((ch2 >= 'A') && (ch2 <= 'F')) {
                    ch = (char) (((ch2 - 'A') + 10) << 4);
                } else if ((ch2 >= 'a') && (ch2 <= 'f')) {
                    ch = (char) (((ch2 - 'a') + 10) << 4);
                } else {
                    LogUtil.e("quotedPrintableDecode", "Invalid QUOTED-PRINTABLE string");
                    break;
                }

                ch2 = value.charAt(n++);
                if ((ch2 >= '0') && (ch2 <= '9')) {
                    ch += (char) (ch2 - '0');
                } else if ((ch2 >= 'A') && (ch2 <= 'F')) {
                    ch += (char) ((ch2 - 'A') + 10);
                } else if ((ch2 >= 'a') && (ch2 <= 'f')) {
                    ch += (char) ((ch2 - 'a') + 10);
                } else {
                    LogUtil.e("quotedPrintableDecode", "Invalid QUOTED-PRINTABLE string");
                    break;
                }
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * '=' always becomes "=3D" and 0x21-0x7E pass through unchanged. Every other char, space
     * included, becomes '=' plus two uppercase hex digits, e.g. space gives "=20" and tab "=09".
     * No soft line breaks are inserted, and an empty string gives "".
     */
    public static String encode(String value) {
        StringBuilder buffer = new StringBuilder();
        char ch;

        for (int n = 0, len = value.length(); n < len; ) {
            ch = value.charAt(n++);

            // equals sign
            if (ch == 0x3d) {
                buffer.append('=');
                buffer.append('3');
                buffer.append('D');
            }
            // ASCII printable
            else if ((ch >= 0x21) && (ch <= 0x7e)) {
                buffer.append(ch);
            }
            else {
                buffer.append('=');

                // Bits 4-7 form the first digit and bits 0-3 the second, so only the low eight
                // bits of ch are written. Nibble values 10-15 map to 'A'-'F'.
                char ch2 = (char) ((ch >> 4) & 0x0F);
                buffer.append((ch2 < 0x0A) ? (char) (ch2 + '0') : (char) ((ch2 - 0x0A) + 'A'));

                ch2 = (char) (ch & 0x0F);
                buffer.append((ch2 < 0x0A) ? (char) (ch2 + '0') : (char) ((ch2 - 0x0A) + 'A'));
            }
        }

        return buffer.toString();
    }

    /**
     * Returns true at the first char outside 0x21-0x7E, which includes space and control
     * characters; an empty string gives false.
     */
    public static boolean isRequireEncode(String value) {
        int n;
        int len;
        for (n = 0, len = value.length(); n < len; ++n) {
            char ch = value.charAt(n);
            if (ch < 0x21 || ch > 0x7e) {
                return true;
            }
        }
        return false;
    }
}
