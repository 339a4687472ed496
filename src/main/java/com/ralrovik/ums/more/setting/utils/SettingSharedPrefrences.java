/*
 * Reads and writes the user's message settings in a separate SharedPreferences file for each
 * account. The constructor opens that file once. Each getter then reads one key with a fixed
 * default, and each setter writes its key and commits immediately. Most switches default to false,
 * while the sending-status, address book, read receipt, typing status and registration
 * notification flags default to true. The chat background string and its source number are linked,
 * so setting one can reset the other.
 */
package com.ralrovik.ums.more.setting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.StringUtil;

/**
 * @description set values for SharedPrefrences
 */

public class SettingSharedPrefrences {
    /**
     * Prefix of the preferences file name; the user account is appended to it.
     */
    private static final String USERMESSAGEINFO = "userMsgInfo";

    /**
     * These key strings are what is stored on the device, so renaming one leaves values saved
     * under the old key unread.
     */
    private static final String ADDRESS_BOOK = "address_book";
    private static final String SEND_READ_RECEIPTS = "send_read_receipts";
    private static final String SEND_ISTYING_STATUS = "send_istying_status";
    private static final String REGISTRATION_NOTIFICATION = "registration_notification";

    /**
     * Key under which the receive-policy int from Constant is stored.
     */
    private String msgReceivePolicy = "msgReceivePolicy";
    private String blackActive = "blackActive"; //黑名单信箱杀开关
    /**
     * The stored key is spelled nofityEmailActive, unlike the field name, and must stay that way
     * to find values already saved.
     */
    private String notifyEmailActive = "nofityEmailActive"; //邮件杀开关
    private String oneboxReceiveActive = "oneboxReceiveActive";//收件箱杀开关
    private String msgSignActive = "msgSignActive"; //签名杀开关
    /**
     * The signature text has its own key, separate from msgSignId and msgSignActive, so each of
     * the three has its own getter and setter.
     */
    private String msgSignContent = "msgSignContent"; //签名内容
    private String msgSignId = "msgSignId"; //签名id
    private String msgReplyActive = "msgReplyActive"; //自动代回杀开关
    private String msgCopyActive = "msgCopyActive";
    private String msgForwardActive = "msgForwardActive";//转发
    private String memoryArea = "memoryArea"; //用户
    private String memoryAccount = "memoryAccount"; //用户
    private String memoryPassword = "memoryPassword"; //用户
    private String mmsShareLocation = "mmsShareLocation";//发送位置类型
    private String chatBg = "chatBackGround";//聊天页面背景
    private String chatBgSource = "chatBackSource";//聊天页面背景来源
    /**
     * Boolean key that isMsgSendingStatus reads, with a default of true.
     */
    private String msgSendingStatus = "msgSendingStatus";

    /**
     * Assigned only in the constructor; the getters and most setters check it for null before use.
     */
    private SharedPreferences prefrences;

    public SettingSharedPrefrences(Context activity) {
        // The account is read when this object is built, so an instance keeps using that account's
        // file even if the signed-in user later changes. MODE_PRIVATE limits access to this app.
        prefrences = activity.getSharedPreferences(USERMESSAGEINFO + AASManager.getInstence().getUserInfo().getUserAccount(), Context.MODE_PRIVATE);
    }

    public String getMsgSignId() {
        // Returns "" both when nothing is stored and when no preferences object is held.
        return prefrences == null ? "" : prefrences.getString(msgSignId, "");
    }

    public void setMsgSignId(String signId) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putString(msgSignId, signId);
            // commit writes synchronously on the calling thread, and its boolean result is not
            // checked here; the setters below follow the same pattern.
            editor.commit();
        }
    }

    public boolean isReplyActive() {
        return prefrences != null ? prefrences.getBoolean(msgReplyActive, false) : false;
    }

    public void setReplyActive(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(msgReplyActive, value);
            editor.commit();
        }
    }

    /**
     * The copy and forward switches each have their own key and default to false.
     */
    public boolean isCopyActive() {
        return prefrences != null ? prefrences.getBoolean(msgCopyActive, false) : false;
    }

    public void setCopyActive(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(msgCopyActive, value);
            editor.commit();
        }
    }

    public boolean isForwardActive() {
        return prefrences != null ? prefrences.getBoolean(msgForwardActive, false) : false;
    }

    public void setForwardActive(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(msgForwardActive, value);
            editor.commit();
        }
    }

    public boolean isBlackActive() {
        return prefrences != null ? prefrences.getBoolean(blackActive, false) : false;
    }

    public void setBlackActive(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(blackActive, value);
            editor.commit();
        }
    }

    public boolean isNotifyEmail() {
        return prefrences != null ? prefrences.getBoolean(notifyEmailActive, false) : false;
    }

    public void setNotifyEmail(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(notifyEmailActive, value);
            editor.commit();
        }
    }

    public boolean isReceiveActive() {
        return prefrences != null ? prefrences.getBoolean(oneboxReceiveActive, false) : false;
    }

    public void setReceiveActive(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(oneboxReceiveActive, value);
            editor.commit();
        }
    }

    public boolean isSignActive() {
        return prefrences != null ? prefrences.getBoolean(msgSignActive, false) : false;
    }

    public void setSignActive(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(msgSignActive, value);
            editor.commit();
        }
    }

    public String getSignContent() {
        return prefrences != null ? prefrences.getString(msgSignContent, "") : "";
    }

    public void setSignContent(String value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putString(msgSignContent, value);
            editor.commit();
        }
    }

    /**
     * Area, account and password are stored as separate keys inside the current account's file.
     */
    public String getMemoryArea() {
        return prefrences != null ? prefrences.getString(memoryArea, "") : "";
    }

    public void setMemoryArea(String value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putString(memoryArea, value);
            editor.commit();
        }
    }

    public String getMemoryAccount() {
        return prefrences != null ? prefrences.getString(memoryAccount, "") : "";
    }

    public void setMemoryAccount(String value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putString(memoryAccount, value);
            editor.commit();
        }
    }

    public String getMemoryPassword() {
        return prefrences != null ? prefrences.getString(memoryPassword, "") : "";
    }

    public void setMemoryPassword(String value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putString(memoryPassword, value);
            editor.commit();
        }
    }

    public String getChatBg() {
        return prefrences != null ? prefrences.getString(chatBg, "") : "";
    }

    public void setChatBg(String value) {
        if (prefrences != null) {
            // If a source number other than -1 is stored, it is reset to -1 through
            // setChatBgSource before the string is written.
            if ((-1) != getChatBgSource()) {
                setChatBgSource(-1);
            }
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putString(chatBg, value);
            editor.commit();
        }
    }

    public int getChatBgSource() {
        // -1 is returned both when nothing is stored and when no preferences object is held.
        return prefrences != null ? prefrences.getInt(chatBgSource, -1) : -1;
    }

    public void setChatBgSource(int value) {
        if (prefrences != null) {
            // If a background string is stored, it is cleared through setChatBg before the number
            // is written.
            if (!StringUtil.isNullOrEmpty(getChatBg())) {
                setChatBg("");
            }
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putInt(chatBgSource, value);
            editor.commit();
        }
    }

    public int getMsgReceivePolicy() {
        // Defaults to Constant.CLOSE_POLICY (1); Constant.OPEN_POLICY (2) is the only other value
        // defined.
        return prefrences != null ? prefrences.getInt(msgReceivePolicy, Constant.CLOSE_POLICY) : Constant.CLOSE_POLICY;
    }

    public void setMsgReceivePolicy(int value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putInt(msgReceivePolicy, value);
            editor.commit();
        }
    }


    public boolean isMmsShareLocation() {
        // Defaults to false when the key has never been written.
        return prefrences != null ? prefrences.getBoolean(mmsShareLocation, false) : false;
    }

    public void setMmsShareLocation(boolean value) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(mmsShareLocation, value);
            editor.commit();
        }
    }


    public void setMsgSendingStatus(boolean value) {
        if (msgSendingStatus != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(msgSendingStatus, value);
            editor.commit();
        }
    }

    public boolean isMsgSendingStatus() {
        // Defaults to true, unlike most of the flags above.
        return prefrences != null ? prefrences.getBoolean(msgSendingStatus, true) : true;
    }

    public boolean isAddressBook() {
        // This flag and the three below also default to true when unset.
        return prefrences != null ? prefrences.getBoolean(ADDRESS_BOOK, true) : true;
    }

    public void setAddressBook(boolean isAdd) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(ADDRESS_BOOK, isAdd);
            editor.commit();
        }
    }

    public boolean isSendReceipts() {
        return prefrences != null ? prefrences.getBoolean(SEND_READ_RECEIPTS, true) : true;
    }

    public void setSendReceipts(boolean sendReceipts) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(SEND_READ_RECEIPTS, sendReceipts);
            editor.commit();
        }
    }

    public boolean isTyingStatus() {
        return prefrences != null ? prefrences.getBoolean(SEND_ISTYING_STATUS, true) : true;
    }

    public void setIsTyingStatus(boolean isTying) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(SEND_ISTYING_STATUS, isTying);
            editor.commit();
        }
    }

    public boolean isNotification() {

        return prefrences != null ? prefrences.getBoolean(REGISTRATION_NOTIFICATION, true) : true;
    }

    public void setNotification(boolean isNotific) {
        if (prefrences != null) {
            SharedPreferences.Editor editor = prefrences.edit();
            editor.putBoolean(REGISTRATION_NOTIFICATION, isNotific);
            editor.commit();
        }
    }
}
