package com.ralrovik.ums.utils.transport.sns.model;

import java.io.Serializable;

/**
 * 获取好友的个人信息响应
 */

public class FaceBookProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private long resultCode;// 结果代码 非空 int 0 正常
    // 1 获取数据错误 -2 :未获取client_id
    // 3 未获取client_name
    // 4 网络链接错误
    // 5 失败
    // 6 secret_key不存在
    // 7 未获取access_token
    // 8 refresh_token错误
    // -1 timeout
    private Person person;
    /**
     * The codes are listed on the field. Only 0 means success, and every other value, negatives
     * included, is a failure.
     */
    public long getResultCode() {
        return resultCode;
    }
    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }
    public Person getPerson() {
        return person;
    }
    public void setPerson(Person person) {
        this.person = person;
    }

}
