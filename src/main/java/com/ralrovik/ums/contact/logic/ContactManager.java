package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.utils.SettingManager;
import java.util.List;

public class ContactManager extends BaseAction {
    /**
     * Gender codes as the server sends them: female is 1, male is 2.
     */
    private static final int ENUM_SERVER_FEMALE = 1;
    private static final int ENUM_SERVER_MALE = 2;
    private static final int LENGTH_NAMEORPHONE = 32;
    private static final int LENGTH_PREFIXSUFIX = 8;
    private static final String TAG = "ContactManager";
    private static String addfriendtouri = null;
    /**
     * Single shared instance; starts null, so it must be set before use.
     */
    private static ContactManager onlyInstance = null;
    private Friend friendMember;
    private List<Friend> friendsMember;
    private SettingManager settingManager = SettingManager.getInstance();
    private String urlMember = "";
}
