package com.ralrovik.ums.onebox.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes a chat partner for display. contactId starts at -1, which means no address book
 * contact has been set.
 */
public class ChatterBean implements Serializable
{

    /**
     * serialVersionUID: The default serial version number.
     */
    private static final long serialVersionUID = 1L;

    // If it is contacts .
    private long contactId = -1;

    // Chat object phone number
    private String number;

    // The chat partner object names, such as address book name, a name of the public
    // number, or phone number.
    private String displayName;

    // 1-p2p,4-IM_p2p, 5-Is the number of group chat , 6- iMChat
    private int chatType;

    // Facebook, Facebook account, JID account
    private String mJid;

    // Thirdparty_what is the type of IM
    private String serviceType;

    /**
     * Kept apart from chatType. Setting one never updates the other, so callers must keep them in
     * step.
     */
    private boolean isImChat;

    // On the details interface for contacts display the pull-down menu numbers
    private ArrayList<NumberInfo> numbers;

    public boolean isImChat()
    {
        return isImChat;
    }

    public void setImChat(boolean isImChat)
    {
        this.isImChat = isImChat;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String nameS)
    {
        this.displayName = nameS;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public int getChatType()
    {
        return chatType;
    }

    public void setChatType(int chatType)
    {
        this.chatType = chatType;
    }

    public String getJid()
    {
        return mJid;
    }

    public void setJid(String mjid)
    {
        this.mJid = mjid;
    }

    public String getServiceType()
    {
        return serviceType;
    }

    public void setServiceType(String servicetype)
    {
        this.serviceType = servicetype;
    }

    public long getContactId()
    {
        return contactId;
    }

    public void setContactId(long contactId)
    {
        this.contactId = contactId;
    }

    /**
     * Returns the list itself, not a copy. It is null until setNumbers runs.
     */
    public ArrayList<NumberInfo> getNumbers()
    {
        return numbers;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show here.
     */
    public void setNumbers(ArrayList<NumberInfo> numbers)
    {
        this.numbers = numbers;
    }

}
