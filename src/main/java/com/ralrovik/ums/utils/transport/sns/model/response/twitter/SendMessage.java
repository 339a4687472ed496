/*
 * Serializable result of sending a message: a result code, the Message when present, and a
 * localSendTime string kept alongside. Codes -3 to -6 carry failures specific to messages, such as
 * an empty body or no mutual follow.
 */
package com.ralrovik.ums.utils.transport.sns.model.response.twitter;

import java.io.Serializable;

public class SendMessage implements Serializable {


    private static final long serialVersionUID = 1L;
    private long resultCode;// 结果代码          非空          int          0 正常         
    //1 获取数据错误      -2 未获取client_id          3 未获取client_name          4 网络链接错误         
    //5 失败      6 secret_key不存在          7 未获取access_token          8 refresh_token错误        
    //-1 timeout          -3 您当前与留言接收者非互粉关系，不能发留言          -4 留言内容不可以为空        
    //-5:不支持留言给企业用户         -6 传回来的语音或视频原始文件处理失败
    private Message message;// 信息 可空 Message
    /**
     * Plain string with no parsing or format check; it is null until set and then holds whatever
     * the caller supplies.
     */
    private String localSendTime ;
    public String getLocalSendTime() {
        return localSendTime;
    }

    public void setLocalSendTime(String localSendTime) {
        this.localSendTime = localSendTime;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

}
