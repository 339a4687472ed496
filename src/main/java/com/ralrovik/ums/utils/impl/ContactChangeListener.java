/*
 * Callback for contact and group list refreshes and for a friend's head image URL change.
 */
package com.ralrovik.ums.utils.impl;

public interface ContactChangeListener {
    void changeContactRefresh(boolean isLoadContact, boolean isLoadGroup, int by);
    public void refreshFriendHeadImage(String targetId, String url);
}
