/*
 * PersonGroup is a serializable holder of a group's id, its name and the ids of its members. The
 * member list starts empty rather than null.
 */
package com.ralrovik.ums.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of persons: its id, name and the ids of its members. ContactGroup extends it.
 */
public class PersonGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private ArrayList<String> memberIds = new ArrayList<String>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The live list is returned, so adding to it changes the group's members directly, and nothing
     * rejects a duplicate id.
     */
    public List<String> getMemberIds() {
        return memberIds;
    }

    /**
     * The caller's list is kept rather than copied. Passing null makes getMemberIds return null.
     */
    public void setMemberIds(ArrayList<String> memberIds) {
        this.memberIds = memberIds;
    }
}
