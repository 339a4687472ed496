package com.ralrovik.ums.onebox.logic.dao;

import com.ralrovik.ums.onebox.model.Conversation;

import java.util.List;

/**
 * Data access for Conversation records. Each one is found by phone number, contact id, jid or
 * group number. In the implementation, deleting by sessionId also deletes that session's messages.
 * queryConversationHaxExist never returns null, because it creates a Conversation when none is
 * stored.
 */
public interface ConversationDao {
	
	/**
	 * 返回 Conversation 的列表
	 * @return
	 */
	public List<Conversation> getConversationList();

	/**
	 * 通过电话号码查找 Conversation
	 * @param phone
	 * @return
	 */
	public Conversation queryConversationByNumber(String phone);
	
	/**
	 * 通过联系人的id查找 Conversation
	 * @param contactId
	 * @return
	 */
	public Conversation queryConversationByContactId(long contactId);

	/**
	 * 通过jid查找 Conversation
	 * @param jid
	 * @return
	 */
	public Conversation queryConversationByJid(String jid);
	
	/**
	 * 查找 Conversation，若 Conversation 存在直接返回，
	 * 否则直接创建 Conversation 并返回。
	 * @param chatType
	 * @param number
	 * @param jid
	 * @param serviceType
	 * @param contactId
	 * @return
	 */
	public Conversation queryConversationHaxExist(
			int chatType, String number, String jid, 
			String serviceType, long contactId);

	/**
	 * 通过 jid 和 serviceType 删除 Conversation
	 * @param friendId
	 * @param serviceType
	 * @return
	 */
	public int deleteConversationByJidAndServiceType(String friendId, String serviceType);
	
	/**
	 * 更新 Conversation
	 * @param conversation
	 */
	public void updateConversation(Conversation conversation);
	
	/**
	 * 根据 sessionId 删除 Conversation
	 * @param sessionId
	 */
	public void deleteConversationBySessionId(String sessionId);
	
	/**
	 * 根据 sessionId 设置 Conversation 为 已读 状态
	 * @param sessionId
	 */	
	public void setConversationStatusRead(String sessionId);
	
	/**
	 * 插入一条 Conversation
	 * @param conversation
	 * @return
	 */
	public long insertConversation(Conversation conversation); 
	
	/**
	 * 根据群号查找群 Conversation
	 * @param groupNumber
	 * @return
	 */
	public Conversation queryConByGroupNumber(String groupNumber);
	
	/**
	 * 更新 Conversation 
	 * @param sessionId
	 * @param msgId
	 * @param chatnumber
	 * @return
	 */
	public int updateConvMsgId(String sessionId, String msgId, String chatnumber);
	
	/**
	 * 更新 Conversation 的 chatType
	 * @param sessionId
	 * @param chattype
	 */
	public void updateConvChatType(String sessionId, int chattype);
	
	/**
	 * 删除所有 Conversation
	 */
	public void deleteAllConversation();
	
	/**
	 * 是否存在已读场景下的 Conversation
	 * @return
	 */
	public String queryHasConvByType(int status);
	
	/**
	 * 返回所有 Conversation 的 id 列表
	 * @return
	 */
	public List<String> queryAllConvIdList();
	
	/**
	 * 查找并更新 Conversation 对应的 msgId 字段
	 * @param sessionId
	 */
	public void updateMsgIdByConvId(String sessionId);	

}
