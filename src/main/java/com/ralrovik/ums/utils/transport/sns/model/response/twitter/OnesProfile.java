package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.io.Serializable;

/**
 * Profile of one other user. person is documented nullable and stays unset until it is filled in.
 */
public class OnesProfile implements Serializable{
    private static final long serialVersionUID = 1L;

    private long resultCode;// 结果代码 非空 int 0 正常
    // 1 获取数据错误 -2 未获取client_id
    // 3 未获取client_name
    // 4 网络链接错误
    // 5 失败
    // 6 secret_key不存在
    // 7 未获取access_token
    // 8 refresh_token错误
    // -2 :此用户不可用,可能是由于你的好友删除了你或者用户被封杀
    private Person person;// 人 可空 Person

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
