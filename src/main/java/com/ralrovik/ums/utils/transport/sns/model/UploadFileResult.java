package com.ralrovik.ums.utils.transport.sns.model;

/**
 * 上传文件 响应实体类
 */

public class UploadFileResult {

    /**
     * Same code set as the other SNS results, including -1 for timeout.
     */
    private long resultCode;// 结果代码 非空 int 0 正常
    // 1 获取数据错误 -2 未获取client_id
    // 3 未获取client_name
    // 4 网络链接错误
    // 5 失败
    // 6 secret_key不存在
    // 7 未获取access_token
    // 8 refresh_token错误
    // -1 timeout
    private Descraption descraption;// 链接描述信息 可空 Descraption

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Documented nullable. Null-check it after checking resultCode.
     */
    public Descraption getDescraption() {
        return descraption;
    }

    public void setDescraption(Descraption descraption) {
        this.descraption = descraption;
    }
}
