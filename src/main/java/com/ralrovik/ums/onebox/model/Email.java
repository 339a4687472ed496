package com.ralrovik.ums.onebox.model;

import java.io.Serializable;

/**
 * Email object model
 * 
 * 
 */
public class Email extends BaseMessage implements Serializable
{

    /**
	 * serialVersionUID: Serialization identity
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String, separate from the numeric mId.
	 */
	private String emailId;
	
    /** EMAIL name */
    private String emailName;
    /** User ID */
    private String userId;
    /** Unique identifying number */
    private long mId;
    /** Local storage ID */
    private int mLType;
    /**
     * Whether downloaded
     * 0: not downloaded, 1: downloaded, return to the server download
     */
    private int downloadFlag;
    /**
     * Whether the mail is sent from the server, 0:The implication of transfer from the client,
     * 1:The server returns the original for the first obtaining
     */
    private int isServerEmail;
    /**
     * Message box identifier, for storing the local status， <br>
     * 1:Receiver; <br>
     * 2:Sender; <br> 
     * 3:Subscribe to ( new ) ; <br>
     * 4:Subscribe to ( read ) ; <br>
     * 5:Draft; <br>
     * 6:Failed to send; <br>
     * 7:Have been transferred; <br>
     * etc
     */
    private int boxType;
    
    private String from;
    
    private String to;
    
    private String cc;
    
    private String bcc;
    
    private String theme;
    
    /** Attachment path; In the server, this refers to the attachment ID, each attachment ID separated by "," */
    private String attaPath;
    
    /** Sets the number of attachments, and is also used as the attachment ID marker (server) */
    private int attaCount;
    
    /** Sent ( received)   time; Only receiving mail time is used as the sort criteria */
    private String timing;
    
    /** HTML text */
    private String htmlTxt;
    
    /** Is this mail selected  by the user*/
    private boolean checked;

    public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * On the server side a value such as "12,15" holds two attachment IDs. No splitting happens in
	 * this class.
	 */
	public String getAttaPath() {
		return attaPath;
	}

	public void setAttaPath(String attaPath) {
		this.attaPath = attaPath;
	}

	public int getAttaCount() {
		return attaCount;
	}

	public void setAttaCount(int attaCount) {
		this.attaCount = attaCount;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}

	/**
	 * Not range-checked; any int is kept, including values outside the listed box types.
	 */
	public int getBoxType() {
		return boxType;
	}

	public void setBoxType(int boxType) {
		this.boxType = boxType;
	}

	public String getEmailName()
    {
        return emailName;
    }

    public void setEmailName(String emailName)
    {
        this.emailName = emailName;
    }

    public String getHtmlTxt()
    {
        return htmlTxt;
    }

    public void setHtmlTxt(String htmlTxt)
    {
        this.htmlTxt = htmlTxt;
    }

    /**
     * Holds 0 or 1 as described on the field. It is stored as an int, so nothing here rejects
     * other values.
     */
    public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

	/**
	 * Holds 0 or 1 per the field comment. It is stored as an int and not range-checked.
	 */
	public int getIsServerEmail() {
		return isServerEmail;
	}

	public void setIsServerEmail(int isServerEmail) {
		this.isServerEmail = isServerEmail;
	}

	/**
	 * Both overrides use this class's own userId field, so the BaseMessage implementation is not
	 * used for an Email.
	 */
	@Override
	public String getUserId()
    {
        return userId;
    }

    @Override
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Accessor for mId; the lowercase m follows the field name.
	 */
	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	/**
	 * The LType accessors read and write mLType.
	 */
	public int getLType() {
		return mLType;
	}

	public void setLType(int type) {
		this.mLType = type;
	}
	
}
