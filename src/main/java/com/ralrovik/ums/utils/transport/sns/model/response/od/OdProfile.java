package com.ralrovik.ums.utils.transport.sns.model.response.od;

import java.io.Serializable;

/**
 * 获取用户自身sns信息响应实体类（根据siteId区分的Od）
 */
public class OdProfile implements Serializable {
    /**
     * Own-profile response for the Od site. It has the same shape as VkProfile but holds an
     * OdPerson.
     */
    private static final long serialVersionUID = 1L;

    private long resultCode;// 结果代码 非空 int 0 正常
    // 1 获取数据错误 -2 未获取client_id
    // 3 未获取client_name
    // 4 网络链接错误
    // 5 失败
    // 6 secret_key不存在
    // 7 未获取access_token
    // 8 refresh_token错误
    // -1 timeout
    // 27 清空权限 反授权
    // 3 认证未通过
    private OdPerson person;// 人 可空 Person

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Documented nullable, so check it before reading its fields.
     */
    public OdPerson getPerson() {
        return person;
    }

    public void setPerson(OdPerson person) {
        this.person = person;
    }


}
