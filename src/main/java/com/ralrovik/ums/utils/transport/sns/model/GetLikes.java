package com.ralrovik.ums.utils.transport.sns.model;

import java.io.Serializable;

/**
 * 获取动态的赞成功响应
 */

public class GetLikes implements Serializable {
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
    // 31 麦芽没有此用户缓存信息，初始化过程中失败
    private Likes likes;// 人员列表 可空 Likes

    /**
     * Codes 27 and 31 appear here in addition to the set shared with the other result classes.
     */
    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Documented nullable, so check for null even when resultCode is 0.
     */
    public Likes getLikes() {
        return likes;
    }

    public void setLikes(Likes likes) {
        this.likes = likes;
    }
}
