/*
 * Describes one message recipient: its ids, chat type, service type, names, contact id and display
 * flags. It can travel between Android components as a Parcelable. writeToParcel and CREATOR must
 * agree on field order: they write and read displayName, emailName, mContactId, mType and groupId,
 * in that sequence. jid, serviceType, chatType, isImChat, isNeedClickable and mPos are not
 * parcelled, so a copy rebuilt from a Parcel has them back at null, 0 or false.
 */
package com.ralrovik.ums.onebox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Description: ReceiverInfo.
 * 
 */
public class ReceiverInfo implements Parcelable {
    private String groupId;
    private String jid;
    private String serviceType;
    private int chatType;
    private String displayName;
    private String emailName;
    /**
     * Starts at -1 rather than 0; createFromParcel replaces it with the parcelled value.
     */
    private long mContactId = -1L;

    private int mType;
    private boolean isNeedClickable = false;

    private int mPos;

    public boolean isNeedClickable() {
        return isNeedClickable;
    }

    public void setNeedClickable(boolean isNeedClickable) {
        this.isNeedClickable = isNeedClickable;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private boolean isImChat;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmailName() {
        return emailName;
    }

    public void setEmailName(String emailName) {
        this.emailName = emailName;
    }

    public long getmContactId() {
        return mContactId;
    }

    public void setmContactId(long mContactId) {
        this.mContactId = mContactId;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public boolean isImChat() {
        return isImChat;
    }

    public void setImChat(boolean isImChat) {
        this.isImChat = isImChat;
    }

    public int getmPos() {
        return mPos;
    }

    public void setmPos(int mPos) {
        this.mPos = mPos;
    }

    public ReceiverInfo() {
    }

    /**
     * Sets seven fields; groupId, mType, mPos and isNeedClickable keep their defaults of null, 0,
     * 0 and false.
     */
    public ReceiverInfo(int chatType, String emailName, String jid, String serviceType,
            long contactId, String displayName, boolean isImChat) {

        this.chatType = chatType;
        this.emailName = emailName;
        this.jid = jid;
        this.serviceType = serviceType;
        this.mContactId = contactId;
        this.displayName = displayName;
        this.isImChat = isImChat;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order here is the read order in createFromParcel. A new field must go in the
        // same place in both, or later reads shift onto the wrong values.
        dest.writeString(displayName);
        dest.writeString(emailName);
        dest.writeLong(mContactId);
        dest.writeInt(mType);
        dest.writeString(groupId);

    }

    public static final Parcelable.Creator<ReceiverInfo> CREATOR = new Parcelable.Creator<ReceiverInfo>() {

        @Override
        public ReceiverInfo createFromParcel(Parcel source) {

            // Assigns the fields directly rather than through the seven-argument constructor, so
            // every field that is not parcelled stays at its default.
            ReceiverInfo emailInfo = new ReceiverInfo();
            emailInfo.displayName = source.readString();
            emailInfo.emailName = source.readString();
            emailInfo.mContactId = source.readLong();
            emailInfo.mType = source.readInt();
            emailInfo.groupId = source.readString();
            return emailInfo;
        }

        @Override
        public ReceiverInfo[] newArray(int size) {

            return new ReceiverInfo[size];
        }

    };

    @Override
    public String toString() {

        // Prints only the two names.
        StringBuffer sb = new StringBuffer();
        sb.append("DisplayName:");
        sb.append(displayName);
        sb.append(":EmailName:");
        sb.append(emailName);
        return sb.toString();
    }
}
