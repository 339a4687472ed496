/*
 * Formats a bare account into a full address by concatenation: changeStandardAccount adds the +86
 * country prefix and a fixed host, so "12345" becomes "+8612345@" plus that host, while
 * myStandardAccount appends only "@" and a different fixed host.
 */
package com.ralrovik.ums.utils.transport.im;

public class CommonMethods {

    public static String changeStandardAccount(String account) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("+86").append(account).append("@im-host.example");
        return buffer.toString();
    }

    public static String myStandardAccount(String account) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(account).append("@").append("carrier.example");
        return buffer.toString();
    }
}
