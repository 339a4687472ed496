/*
 * Serializable result of posting a text: a result code, the posted Activity when present, and a
 * reply flag that defaults to false.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import com.ralrovik.ums.utils.transport.sns.model.Activity;

import java.io.Serializable;

public class PostText implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * -5 belongs to this response only and reports an invalid group ID.
     */
    private long resultCode;// 结果代码 非空 int 0 正常
    // 1 获取数据错误 -2 未获取client_id
    // 3 未获取client_name
    // 4 网络链接错误
    // 5 失败
    // 6 secret_key不存在
    // 7 未获取access_token
    // 8 refresh_token错误
    // -5 GroupID非法
    private Activity activity;// 动态 可空 Activity
    /**
     * Written by setReplay and read by isReplayMethod; the accessor names do not pair up, so each
     * must be called by name.
     */
    private boolean isReplay = false;

    public boolean isReplayMethod() {
        return isReplay;
    }

    public void setReplay(boolean isReplay) {
        this.isReplay = isReplay;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
