/*
 * Pairs a long result code with a list of Person profiles. The list is kept by reference as passed
 * and is null until setFriends runs.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

/**
 * Facebook friend list reply.
 */
public class FriendList {

    private long resultCode;
    private List<Person> friends;

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public List<Person> getFriends() {
        return friends;
    }

    public void setFriends(List<Person> friends) {
        this.friends = friends;
    }
}
