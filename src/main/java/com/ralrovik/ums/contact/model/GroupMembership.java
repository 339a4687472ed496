/*
 * GroupMembership is a plain holder: all three fields start null, and nothing checks that groupId
 * and newGroupId differ or that the id list is non-empty.
 */
package com.ralrovik.ums.contact.model;

import java.util.List;

/**
 * The contacts (by server contact id) of one group, moved from groupId to newGroupId.
 */
public class GroupMembership {

    private String groupId;
    private String newGroupId;
    private List<String> serverContactIds;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNewGroupId() {
        return newGroupId;
    }

    public void setNewGroupId(String newGroupId) {
        this.newGroupId = newGroupId;
    }

    public List<String> getServerContactIds() {
        return serverContactIds;
    }

    /**
     * The given list is stored, not copied, so later changes the caller makes to it show up here.
     */
    public void setServerContactIds(List<String> serverContactIds) {
        this.serverContactIds = serverContactIds;
    }
}
