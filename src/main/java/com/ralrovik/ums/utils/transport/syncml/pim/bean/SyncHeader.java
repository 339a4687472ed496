package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * Модель атрибутов составной части данных для списка /添加的变更的数据
 *
 */
public class SyncHeader {
	/**
	 * String fields start as "" rather than null, so getters return null only after a setter
	 * stored null.
	 */
	private String strVerProto = "";//版本
	
	private String strSessionID = "";//会话ID
	
	/**
	 * The message counter starts at 1, and the setter accepts any value without checks.
	 */
	private int iMsgID = 1;//消息数
	
	private String strData = "";//数据，将要上传服务器端的数据
	private String strName = "";
	private String strPw = "";
	
	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getStrPw() {
		return strPw;
	}

	public void setStrPw(String strPw) {
		this.strPw = strPw;
	}
	/**
	 * 返回值为：iMsgID
	 * @return iMsgID
	 */
	public int getIMsgID() {
		return iMsgID;
	}
	/**
	 * 设置iMsgID
	 * @param msgID iMsgID
	 */
	public void setIMsgID(int msgID) {
		iMsgID = msgID;
	}
	/**
	 * 返回值为：strSessionID
	 * @return strSessionID
	 */
	public String getStrSessionID() {
		return strSessionID;
	}
	/**
	 * 设置strSessionID
	 * @param sessionID strSessionID
	 */
	public void setStrSessionID(String sessionID) {
		strSessionID = sessionID;
	}
	/**
	 * 返回值为：strVerProto
	 * @return strVerProto
	 */
	public String getStrVerProto() {
		return strVerProto;
	}
	/**
	 * 设置strVerProto
	 * @param verProto strVerProto
	 */
	public void setStrVerProto(String verProto) {
		strVerProto = verProto;
	}
	public String getStrData() {
		return strData;
	}
	public void setStrData(String strData) {
		this.strData = strData;
	}
}
