/*
 * Holds shared chat settings and type codes as public static fields that are not final, so any
 * code can reassign them at runtime; the integer codes 1 to 3 and the lowercase name keys are
 * separate sets.
 */
package com.ralrovik.ums.utils.transport.im;

public class ChatConstant {
    public static String XMPP_SERVICE_NAME = "";
    public static int CHAT_RCS_TYPE = 1;
    public static int CHAT_GTALK_TYPE = 2;
    public static int CHAT_MSN_TYPE = 3;
    public static String CHAT_FACKBOOK = "fackbook";
    public static String CHAT_GTALK = "google";
    public static String CHAT_MSN = "msn";
    public static String CHAT_ICQ = "icq";
}
