package com.ralrovik.ums.onebox.model;

import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.HeadImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Chat details class , all chat details list items will use it
 *
 */
public class Conversation implements Serializable, Comparator<Conversation>
{
    /**
     * serialVersionUID: The default serial version number.
     */
    private static final long serialVersionUID = 1L;

    // Table Columns start
    // ID contacts
    private long contactId = -1;

    // The phone number of the chat partner
    private String number;

    /**
     * Derived by setChatNumber through CountryCodeUtil.getStrandNumber. setFormattedNumber
     * overrides it until the next setChatNumber call.
     */
    private String formattedNumber;

    // For public multi-path numbers, the original number of judgment time, as a parameter fixed
    private String chatNumber;

    // Nickname of the counter party
    private String displayName;

    // 1-p2p,4-IM_p2p, 5- is the number of the group chat , 6- IM group chat
    private int chatType;

    // Whether it is a IM chat interface
    private boolean isImChat;

    // For IM message, its JID
    private String jid;

    // Thirdparty_what is its modality type
    private String serviceType;

    // The chat partner's JID,For group chat _ member JID
    private String chatingJid;

    // Group chat, the number is used to store the nature of the original group
    // numbers.
    private String userId;

    // For IM group chat, store room jid
    private String chatingServiceType;

    private String sessionId;

    // Total number of messages in the session
    private int allCount;

    // The number of unread messages
    private int unReadCount;

    // Reserved currently
    private int hintFlag;
    // The draft letter
    private String editTxt; // If it is a group chat, this is stored as the String model
                            // of the "Message";
    // Store IM_extatus
    private Map<String, String> imServiceMap;

    private boolean dbHasData;

    private ArrayList<NumberInfo> numberList;

    /**
     * Optional. toString appends it only when non-null.
     */
    private Message message;

    private String msgId;

    public Conversation()
    {
        super();
    }

    public int getHintFlag()
    {
        return hintFlag;
    }

    public void setHintFlag(int hintFlag)
    {
        this.hintFlag = hintFlag;
    }

    /**
     * @return the isImChat
     */
    public boolean isImChat()
    {
        return isImChat;
    }

    /**
     * @param isImChat the isImChat to set
     */
    public void setImChat(boolean isImChat)
    {
        this.isImChat = isImChat;
    }

    public String getChatingJid()
    {
        return chatingJid;
    }

    public void setChatingJid(String jid)
    {
        this.chatingJid = jid;
    }

    public String getChatNumber()
    {
        return chatNumber;
    }

    public void setChatNumber(String chatNumberValue)
    {
        this.chatNumber = chatNumberValue;
        // Recomputes formattedNumber from the same value, so setting the chat number after
        // setFormattedNumber discards the manual value.
        this.formattedNumber = CountryCodeUtil.getStrandNumber(chatNumberValue);
    }

    public String getFormattedNumber()
    {
        return formattedNumber;
    }

    /**
     * Stores the value as given, with no formatting. A later setChatNumber replaces it.
     */
    public void setFormattedNumber(String chatNumberValue)
    {
        this.formattedNumber = chatNumberValue;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public int getChatType()
    {
        return chatType;
    }

    public void setChatType(int chatType)
    {
        this.chatType = chatType;
    }

    public long getContactId()
    {
        return contactId;
    }

    public void setContactId(long contactId)
    {
        this.contactId = contactId;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getJid()
    {
        return jid;
    }

    public void setJid(String jid)
    {
        this.jid = jid;
    }

    public String getServiceType()
    {
        return serviceType;
    }

    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public int getAllCount()
    {
        return allCount;
    }

    public void setAllCount(int allCount)
    {
        this.allCount = allCount;
    }

    public int getUnReadCount()
    {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount)
    {
        this.unReadCount = unReadCount;
    }

    public String getEditTxt()
    {
        return editTxt;
    }

    public void setEditTxt(String editTxt)
    {
        this.editTxt = editTxt;
    }

    public Map<String, String> getImServiceMap()
    {
        return imServiceMap;
    }

    public void setImServiceMap(Map<String, String> imServiceMap)
    {
        this.imServiceMap = imServiceMap;
    }

    public boolean isDbHasData()
    {
        return dbHasData;
    }

    public void setDbHasData(boolean dbHasData)
    {
        this.dbHasData = dbHasData;
    }

    public String getChatingServiceType()
    {
        return chatingServiceType;
    }

    public void setChatingServiceType(String chatingServiceType)
    {
        this.chatingServiceType = chatingServiceType;
    }

    public Message getMessage()
    {
        return message;
    }

    public void setMessage(Message message)
    {
        this.message = message;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    /**
     * Builds a debug string. A null imServiceMap adds nothing, and the message is appended after
     * ---Msg: only when present.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        if (imServiceMap != null)
        {
            Set<Map.Entry<String, String>> set = imServiceMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                // Each entry adds key:value and a space, e.g. {a=1} gives "a:1 ".
                buf.append(entry.getKey() + ":" + entry.getValue() + " ");
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ChatType:").append(chatType).append(",ContactId:")
                .append(contactId).append(",Number:").append(number).append(",Jid:")
                .append(jid).append(",DisplayName:").append(displayName)
                .append(",AllCount:").append(allCount).append(",UnReadCount:")
                .append(unReadCount).append(",").append(buf.toString()).append(",EditTxt:").append(editTxt);
        String s = sb.toString();
        if(null != message){
            s = new StringBuilder(s).append("---Msg:").append(message.toString()).toString();
        }
        return s;
    }

    /**
     * Needs a non-empty jid and contactId still at -1 to build SNS head info from the jid. Every
     * other case looks the contact up in ContactImageInfoCache by contactId.
     */
    public HeadImageInfo toHeadImageInfo()
    {
        HeadImageInfo headImageInfo = null;
        // contactId -1 marks a conversation with no address book contact, as the field default
        // shows.
        if (!StringUtil.isNullOrEmpty(jid) && (contactId == -1))
        {
            headImageInfo = new HeadImageInfo();
            // A local copy; the mapping below never changes the serviceType field.
            String serviceType = getServiceType();
            // Maps "facebook.im" to "facebook" and "odnoklassniki.im" to "odnoklassniki". Any
            // other value, null included, passes through unchanged.
            if(!StringUtil.isNullOrEmpty(serviceType) && serviceType.equals("facebook.im")){
                serviceType = "facebook";
                headImageInfo.setSnsType(serviceType);
            } else if("odnoklassniki.im".equals(serviceType)) {
                serviceType = "odnoklassniki";
                headImageInfo.setSnsType(serviceType);
            } else {
                headImageInfo.setSnsType(serviceType);
            }
            headImageInfo.setUserId(getJid());
        }
        else
        {
            // Also reached for a contact with no jid. The result is whatever the cache holds for
            // contactId.
            headImageInfo = ContactImageInfoCache.getInstance()
                    .get(contactId);
        }
        return headImageInfo;
    }

    /**
     * Held by reference: this returns the same list, and setNumberList stores the caller's list,
     * not a copy.
     */
    public ArrayList<NumberInfo> getNumberList()
    {
        return numberList;
    }

    public void setNumberList(ArrayList<NumberInfo> numberList)
    {
        this.numberList = numberList;
    }

    // IM group chats (chat type 6) sort first
    @Override
    public int compare(Conversation object1, Conversation object2) {
        // Only chatType 6 is ranked and all other pairs return 0, so a stable sort such as
        // Collections.sort keeps their existing order.
        if(object1.getChatType() == 6 && object2.getChatType() != 6) {
            return -1;
        } else if(object2.getChatType() == 6 && object1.getChatType() != 6) {
            return 1;
        } else {
            return 0;
        }
    }
}
