package com.ralrovik.ums.utils.transport.syncml.pim.vdata.card;

/**
 * Class provide utilities to encode and decode UTF-8 string .
 */

public final class Utf8 {
    private Utf8() {
    }

    /**
     * Judge string needs UTF-8 encode.
     *
     * @param target String to detect whether needs UTF-8 encode.
     * @return If need encode, return true, else return false
     */
    public static boolean isNeedEncode(String target) {
        // True if any char is above 0x7F. An empty string returns false.
        int len = target.length();
        for (int i = 0; i < len; i++) {
            if (target.charAt(i) > 0x7F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Encode string to UTF-8.
     *
     * @param srcString String to be encoded
     * @return Encoded string
     */
    public static String encode(String srcString) {
        // Writes one output char per UTF-8 byte, so every result char is in 0x00..0xFF. Each
        // surrogate half is encoded on its own as three bytes.
        StringBuilder destBuffer = new StringBuilder();
        int len = srcString.length();
        for (int i = 0; i < len; i++) {
            char chValue = srcString.charAt(i);
            // Example: U+4E2D becomes E4 B8 AD.
            if (chValue > 0x07FF) {
                destBuffer.append((char) (0xE0 | ((chValue >> 12) & 0x0F)));
                destBuffer.append((char) (0x80 | ((chValue >> 6) & 0x3F)));
                destBuffer.append((char) (0x80 | (chValue & 0x3F)));
            } else if (chValue > 0x007F) {
                // Example: U+00E9 becomes C3 A9.
                destBuffer.append((char) (0xC0 | ((chValue >> 6) & 0x1F)));
                destBuffer.append((char) (0x80 | (chValue & 0x3F)));
            } else {
                destBuffer.append(chValue);
            }
        }
        return destBuffer.toString();
    }

    /**
     * Decode UTF-8 string.
     *
     * @param encodedString String to be decoded
     * @return String decoded
     */
    public static String decode(String encodedString) {
        // Expects the output of encode. A 110xxxxx lead char reads one more char; any other char
        // above 0x7F reads two more. A truncated tail makes charAt throw.
        StringBuilder decodedString = new StringBuilder();
        int len = encodedString.length();
        for (int i = 0; i < len; i++) {
            char chValue = encodedString.charAt(i);
            if (chValue > 0x007F) {
                if ((0xC0 == (chValue & 0xE0))) {
                    chValue = (char) ((chValue & 0x1F) << 6);
                    i++;
                    chValue |= encodedString.charAt(i) & 0x3F;
                    decodedString.append(chValue);
                } else {
                    chValue = (char) ((chValue & 0x0F) << 12);
                    i++;
                    chValue |= (char) ((encodedString.charAt(i) & 0x3F) << 6);
                    i++;
                    chValue |= encodedString.charAt(i) & 0x3F;
                    decodedString.append(chValue);
                }
            } else {
                decodedString.append(chValue);
            }
        }
        return decodedString.toString();
    }
}
