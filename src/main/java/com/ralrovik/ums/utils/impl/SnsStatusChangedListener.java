/*
 * Callback taking an SNS name and a status string, such as one of the four constants.
 */
package com.ralrovik.ums.utils.impl;

public interface SnsStatusChangedListener {
    public static String LEAVE = "Leave";
    public static String BUSY = "Busy";
    public static String AWAY = "Away";
    public static String ONLINE = "Online";

    boolean setStatusChanged(String sns, String status);
}
