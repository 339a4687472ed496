/*
 * Carries one SNS binding record: the account display name, site domain, authentication token and
 * user ID, each a string stored and returned exactly as given with no validation.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * 获取SNS绑定情况 响应实体类
 */

public class BindInfo {

    private String snsAccount;//SNS账号昵称或姓名 非空 string(128)
    private String snsDomain;//SNS网站域名 非空 string(128)
    /**
     * getSnsToken returns this value unchanged, so anything that logs or serialises this object
     * exposes the token.
     */
    private String snsToken;//SNS网站认证Token 非空 string(256)
    private String snsUserid;//SNS网站用户ID 非空 string(128)

    public String getSnsAccount() {
        return snsAccount;
    }

    public void setSnsAccount(String snsAccount) {
        this.snsAccount = snsAccount;
    }

    public String getSnsDomain() {
        return snsDomain;
    }

    public void setSnsDomain(String snsDomain) {
        this.snsDomain = snsDomain;
    }

    public String getSnsToken() {
        return snsToken;
    }

    public void setSnsToken(String snsToken) {
        this.snsToken = snsToken;
    }

    public String getSnsUserid() {
        return snsUserid;
    }

    public void setSnsUserid(String snsUserid) {
        this.snsUserid = snsUserid;
    }
}
