/*
 * Groups contacts under an id and a name. It holds both a list of contact ids and a list of
 * MixContact objects, plus a checked flag. setChecked pushes its flag down to every contact in
 * smsContactList. Neither setter compares the two lists, so they can hold different contacts.
 */
package com.ralrovik.ums.onebox.model;

import java.util.List;

public class SMSContactGroup {

    private long groupId;
    private String groupName;
    private List<Long> contactIdList;
    private List<MixContact> smsContactList;
    private boolean isChecked;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Long> getContactIdList() {
        return contactIdList;
    }

    public void setContactIdList(List<Long> contactIdList) {
        this.contactIdList = contactIdList;
    }

    public List<MixContact> getSmsContactList() {
        return smsContactList;
    }

    public void setSmsContactList(List<MixContact> smsContactList) {
        this.smsContactList = smsContactList;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        // For a group of three contacts, setChecked(true) marks all three as checked.
        // contactIdList is not touched, and a null contact list skips the loop.
        this.isChecked = isChecked;
        if (smsContactList!=null) {
            for (int i = 0; i < smsContactList.size(); i++) {
                smsContactList.get(i).setChecked(isChecked);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("GroupId:");
        sb.append(groupId);
        sb.append(":GroupName:");
        sb.append(groupName);
        sb.append(":contactIdList:");
        // Null ids and null contacts are skipped, and each printed entry gets a trailing comma, so
        // ids 5 and 7 print as "5,7,".
        if (contactIdList != null) {
            for (Long id : contactIdList) {
                if (id!=null) {
                    sb.append(id);
                    sb.append(",");
                }
            }
        }
        sb.append(":smsContactList:");
        if (smsContactList != null) {
            for (MixContact contact : smsContactList) {
                if (contact!=null) {
                    sb.append(contact);
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

}
