package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * The SyncML login (user name and password) that SettingConfig keeps.
 */
public class LoginInfo {

    private String name;
    private String password;

    public LoginInfo(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
