/*
 * Gathers what a send operation needs: recipient and session id lists, text content, timing,
 * subject, attachment paths, forwarding and conversation ids, type codes and one Message. All of
 * these are read and written through plain accessors with no checks between them.
 */
package com.ralrovik.ums.onebox.model;

import java.util.List;

/**
 * 
 * Description: SendMessageInfo object.
 * 
 */
public class SendMessageInfo {

    /**
     * The lists are stored by reference, so a caller that keeps changing a list it passed in also
     * changes what this object holds.
     */
    private List<String> rcverList;

    private String content;

    private String attime;
    
    private String oldMsgId; //the old message id by forward to new
    
    private int transmsgType;
    
    private String convId;
    
    /**
     * subject starts as "No Subject"; every other field starts as null or 0 until set.
     */
    private String subject = "No Subject";

    private List<String> filePathList;
    
    private String extendType;
    
    /**
     * Holds a single Message, stored as the reference passed in, so later changes to that Message
     * also show here.
     */
    private Message sendMsgList;
    
    private int sendType;
    
    private List<String> sessionIdList;

	public String getOldMsgId() {
		return oldMsgId;
	}



	public void setOldMsgId(String oldMsgId) {
		this.oldMsgId = oldMsgId;
	}



	public String getConvId() {
		return convId;
	}



	public void setConvId(String convId) {
		this.convId = convId;
	}



	public String getExtendType() {
		return extendType;
	}



	public void setExtendType(String extendType) {
		this.extendType = extendType;
	}



	public int getTransmsgType() {
		return transmsgType;
	}



	public void setTransmsgType(int transmsgType) {
		this.transmsgType = transmsgType;
	}



	public List<String> getRcverList() {
		return rcverList;
	}

	public void setRcverList(List<String> rcverList) {
		this.rcverList = rcverList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttime() {
		return attime;
	}

	public void setAttime(String attime) {
		this.attime = attime;
	}


    public Message getSendMsgList() {
        return sendMsgList;
    }

    public void setSendMsgList(Message msgLis) {
        this.sendMsgList = msgLis;
    }

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<String> getFilePathList() {
		return filePathList;
	}

	public void setFilePathList(List<String> filePathList) {
		this.filePathList = filePathList;
	}

	public List<String> getSessionIdList() {
		return sessionIdList;
	}

	public void setSessionIdList(List<String> sessionIdList) {
		this.sessionIdList = sessionIdList;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	

}
