package com.ralrovik.ums.onebox.logic.dao;

/**
 * Callbacks for the result of sending an SMS or MMS. Both take the same arguments, and TipType
 * says whether the send succeeded.
 */
public interface SendMessageNotifyListener {
	
	public static enum TipType{
		SUCCESS,
		FAILED
	}
	/**
	 * 发送短信结果通知
	 * @param type
	 * @param packetId
	 * @param sessionId
	 * @param sendTime
	 * @param content
	 * @param statusCode
	 */
	public void notifySMSState(TipType type, String packetId, String sessionId,long sendTime, String content,int statusCode);
	
	/**
	 * 发送彩信结果通知
	 * @param type
	 * @param packetId
	 * @param sessionId
	 * @param sendTime
	 * @param content
	 * @param statusCode
	 */
	public void notifyMMSState(TipType type, String packetId, String sessionId,long sendTime, String content,int statusCode);
}
