package com.ralrovik.ums.onebox.model;

/**
 * 
 * Description: MsgRcvRpt object.
 * 
 */
public class MsgRcvRpt {

    /**
     * Delivery status message must hold the original message the jid
     */
    private String rcv;
    /**
     * Message status,1:Successfully delivered, 2: delivery failures
     */
    private int stat;

    public String getRcv() {
        return rcv;
    }

    public void setRcv(String rcv) {
        this.rcv = rcv;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

}
