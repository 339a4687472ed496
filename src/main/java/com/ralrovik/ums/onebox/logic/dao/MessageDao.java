/*
 * Declares the message store used by the onebox logic: inserting and updating Message records,
 * looking messages up by id, packet id, session or sender, counting unread or total messages,
 * moving messages from one session id to another, marking them read or send-failed, and deleting
 * them singly, by id list, by jid or by session. Most lookups and updates are keyed by a session
 * id, the same key ConversationDao uses for conversations.
 */
package com.ralrovik.ums.onebox.logic.dao;

import com.ralrovik.ums.onebox.model.Message;

import java.util.List;

public interface MessageDao {

	public long insertMessageData(Message msg);

	public int updateMessageData(Message msg);
	
	public Message queryLastMessageBySessionId(String sessionId);
	
	public Message queryMessageById(String id);
	
	/**
	 * One of three session-moving variants: this one targets a single message by packet id and its
	 * old session id, while updateMessageSessionIdByMsgUser and updateMessageSessionIdBySessionId
	 * move messages by sender or by whole session.
	 */
	public void updateMessageSessionId(String packetId, String oldsessionId,String newsessionId);
	
	public List<Message> queryMsgListByType(int msgType);
	
	public List<String> queryServiceMsgIdBySessionId(String sessionId);
	
	public void updateSendMsgTime(String msgId, String sendtime);
	
	public void updateAttrInfo(String msgId, String attrName,String attrAddress, int attrValue);
	
	public int queryUnReadCountByType(int msgtype);	
	
	public int queryUnReadCountBySessionId(String sessionId);
	
	public void deleteMsgListByIds(List<String> list, boolean isCloud);
	
	public void updateMessageSessionIdByMsgUser(String msgUser, String newsessionId);
	
	public void updateMessageSessionIdBySessionId(String oldsessionId,String newsessionId);
	
	public int queryMsgCountBySessionId(String sessionId);
	
	/**
	 * Takes an offset and a page size so a session's history can be read page by page, with
	 * queryMsgCountBySessionId giving the total to page over.
	 */
	public List<Message> queryMsgListBySessionIdLimit(String sessionId,int offset, int pageSize);

	public List<String> queryUnreadMsgIdBySessionId(String sessionId);
	
	/**
	 * ConversationDaoImpl.deleteConversationBySessionId calls this right after removing the
	 * conversation row, so the messages of a deleted session go with it.
	 */
	public void deleteConversationMsgBySessionId(String sessionId);
	
	public void setMsgReadByType(int msgtype);
	
	public Message queryMaxTimeMsgByType(int msgtype);
	
	public Message queryMaxTimeMsgByNotType(int msgtype,String userId);

	public boolean queryWhetherHasThisMessage(String packetId);
	
	public Message queryLastMessageByMsgUser(String userId);
	
	public boolean queryHasThisMsgByMsgUser(String userId);
	
	public void deleteMessageByJid(String friendId);
	
	public String queryMaxTimeMsgByUser(String userId, String messageId);
	
	public String queryLastMsgUser(String userId);
	
	public void updateServiceTimeByPacketId(String packetId,String time);
	
	public Message queryMaxTimeMessageBySessionId(String sessionId,String messageId);
	
	public void deleteMessageByMsgId(String packetId, String sessionId);
	
	public void updateFailedSetStatusMsg(List<String> vList);
	
	public void updateSucessSetStatusMsg(List<String> vList);
	
	public boolean queryHasImMsgBySessionId(String sessionId);
	
	public List<String> queryOidBySessionId(String sessionId);
	
	public void updateVcardAttrInfo(String pkId, String oid, String vType, String url, int sucess);
	
	public List<String> queryFailedStatusMsg();
	
	public void updateConversationSessionByNewSessionIdAndMsgType(String sessionIdOld, String sessionNewId);
	
	public void setSendingMsgToFaild();
}
