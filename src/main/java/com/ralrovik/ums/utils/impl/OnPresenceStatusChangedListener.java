/*
 * Callback for a presence status change passed as a string; the constants hold the status values,
 * such as "BeRightBack" for BE.
 */
package com.ralrovik.ums.utils.impl;

public interface OnPresenceStatusChangedListener {
    
    public static String FREE = "Free";
    public static String MEETING = "OnTheMeeting";
    public static String BE = "BeRightBack";
    public static String BUSY = "Busy";
    public static String AWAY = "Away";
    public static String ONLINE = "Online";
    public static String OFFLINE = "Offline";
    
    boolean onStatusChanged(String status);
}
