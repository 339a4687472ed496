/*
 * Pairs a message id with an int read flag, with no logic beyond plain accessors.
 */
package com.ralrovik.ums.onebox.model;

/**
 * 
 * Description: MsgIdItem object.
 * 
 */
public class MsgIdItem {
    private String msgId;
    private int rdFlg;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getRdFlg() {
        return rdFlg;
    }

    public void setRdFlg(int rdFlg) {
        this.rdFlg = rdFlg;
    }

}
