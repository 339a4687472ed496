// Stand-in (own code): part of the small working replacement of the smack-3 variant the app calls.
package org.jivesoftware.smack.util;

import java.util.Random;

/** XML escaping and packet id helpers. */
public class StringUtils {

    private static final Random RANDOM = new Random();
    private static final String ID_PREFIX = randomString(5) + "-";
    private static long id = 0;

    public static String escapeForXML(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(string.length() + 16);
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            switch (ch) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    public static synchronized String nextID() {
        return ID_PREFIX + Long.toString(id++);
    }

    /**
     * A length below 1 gives an empty string in this stub, unlike smack 3, whose randomString
     * returns null for it.
     */
    public static String randomString(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
