/*
 * Gives the onebox message layer its MessageDao by forwarding calls to the shared MessageDbHelper
 * instance, with arguments and results passed through unchanged. Only two methods add logic of
 * their own. The paged session query fetches sending and non-sending messages separately and joins
 * them into one page. setMsgReadByType picks between two helper calls based on the type value. The
 * class holds no state besides the helper reference.
 */
package com.ralrovik.ums.onebox.logic.dao.impl;

import com.ralrovik.ums.onebox.logic.dao.MessageDao;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.utils.db.MessageDbHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDaoImpl implements MessageDao {
	
	/**
	 * Taken from MessageDbHelper.getInstance() when the DAO is constructed; every method in this
	 * class goes through this one helper.
	 */
	private MessageDbHelper messageDbHelper = MessageDbHelper.getInstance();
	
	@Override
	public long insertMessageData(Message message) {
		return messageDbHelper.insertMessageData(message);
	}

	@Override
	public int queryMsgCountBySessionId(String sessionId) {
		return messageDbHelper.queryMsgCountBySessionId(sessionId);
	}
	/**
	 * 根据sessionId获取limit的消息列表(包含正在发送的消息)
	 * @param sessionId
	 * @param startCol
	 * @param titleCol
	 * @return
	 */
	@Override
	public List<Message> queryMsgListBySessionIdLimit(String sessionId, int startCol, int titleCol){
		// The sending query gets the caller's startCol and titleCol as they are, so it may fill
		// the whole page by itself; whatever it returns shrinks the room left for non-sending
		// messages.
		List<Message> sendingMsgList = messageDbHelper.querySendingMsgListBySessionIdLimit(sessionId, startCol, titleCol);
		int sendingMsgCount = 0;
		// A null result counts as zero sending messages, so the non-sending query then gets the
		// full titleCol.
		if (sendingMsgList != null) {
			sendingMsgCount = sendingMsgList.size();
		}
		// Example: titleCol 20 with 3 sending messages gives a limit of 17 for the non-sending
		// query.
		int notSendingLimit = titleCol - sendingMsgCount;
		// Sending messages shown on earlier pages are taken off the offset of the non-sending query.
		int notSendingStart = startCol;
		// On the first page (startCol 0) there are no earlier rows, so the extra query is skipped
		// and the offset is used unchanged.
		if (startCol > 0) {
			// Counts the sending messages in the rows before startCol. Example: startCol 20 with 5
			// such messages moves the non-sending offset to 15, so non-sending rows resume at
			// index 15.
			List<Message> earlierSendingList = messageDbHelper.querySendingMsgListBySessionIdLimit(sessionId, 0, startCol);
			// If this lookup returns null, the offset stays at startCol.
			if (earlierSendingList != null) {
				notSendingStart = startCol - earlierSendingList.size();
			}
		}
		List<Message> notSendingMsgList = messageDbHelper.queryNotSendingMsgListBySessionIdLimit(
				sessionId, notSendingStart, notSendingLimit);
		// Non-sending messages are added first and sending messages after them, so the sending
		// ones sit at the end of the page. A null from either query just leaves that part out, and
		// the returned list itself is never null.
		List<Message> limitMsgList = new ArrayList<Message>();
		if (notSendingMsgList != null) {
			limitMsgList.addAll(notSendingMsgList);
		}
		if (sendingMsgList != null) {
			limitMsgList.addAll(sendingMsgList);
		}
		return limitMsgList;
	}
	/**
	 * 通过MessageUser查询最后一条消息
	 * @param msgUser
	 * @return
	 */
	@Override
	public Message queryLastMessageByMsgUser(String msgUser) {
		return messageDbHelper.queryLastMessageByMsgUser(msgUser);
	}
	/**
	 * 根据MessageUser更新SessionId
	 * @param friendId
	 * @param sessionId
	 */
	@Override
	public void updateMessageSessionIdByMsgUser(String friendId, String sessionId) {
		messageDbHelper.updateMessageSessionIdByMsgUser(friendId, sessionId);
	}
	/**
	 * 通过sessionId查询最后一条消息
	 * @param sessionId
	 * @return
	 */
	@Override
	public Message queryLastMessageBySessionId(String sessionId) {
		return messageDbHelper.queryLastMessageBySessionId(sessionId);
	}
	/**
	 * 通过oldSessionId 更新Message的sessionId
	 * @param oldSessionId
	 * @param newSessionId
	 */
	@Override
	public void updateMessageSessionIdBySessionId(String oldSessionId, String newSessionId) {
		messageDbHelper.updateMessageSessionIdBySessionId(oldSessionId, newSessionId);
	}
	/**
	 * 通过msgId 删除Message
	 * @param msgId
	 * @param filePath
	 */
	@Override
	public void deleteMessageByMsgId(String msgId, String filePath) {
		// The file path is handed to the helper together with the id; this class does nothing with
		// it itself.
		messageDbHelper.deleteMessageByMsgId(msgId, filePath);
	}

	@Override
	public Message queryMaxTimeMsgByType(int type) {
		return messageDbHelper.queryMaxTimeMsgByType(type);
	}

	@Override
	public int queryUnReadCountByType(int assistantType) {
		return messageDbHelper.queryUnReadCountByType(assistantType);
	}

	@Override
	public int queryUnReadCountBySessionId(String sessionId) {
		return messageDbHelper.queryUnReadCountBySessionId(sessionId);
	}

	@Override
	public void updateSendMsgTime(String messageId, String time) {
		messageDbHelper.updateSendMsgTime(messageId, time);
	}
	/**
	 * 更新消息中的SessionId
	 * @param oldSessionId
	 * @param newSessionId
	 */
	@Override
	public void updateConversationSessionByNewSessionIdAndMsgType(String oldSessionId, String newSessionId) {
		messageDbHelper.updateConversationSessionByNewSessionIdAndMsgType(oldSessionId, newSessionId);
	}
	/**
	 * 查询会话中排除指定类型的最新一条消息
	 * @param imType
	 * @param sessionId
	 * @return
	 */
	@Override
	public Message queryMaxTimeMsgByNotType(int imType, String sessionId) {
		return messageDbHelper.queryMaxTimeMsgByNotType(imType, sessionId);
	}
	/**
	 * 将正在发送的消息设置为发送失败
	 */
	@Override
	public void setSendingMsgToFaild() {
		messageDbHelper.setSendingMsgToFaild();
	}
	/**
	 * 更新发送方 消息的服务器时间
	 * @param packetId
	 * @param serverTime
	 */
	@Override
	public void updateServiceTimeByPacketId(String packetId, String serverTime) {
		// Forwards to updateMessageByPacketId, whose name differs from this method's; packetId and
		// serverTime are passed in that order.
		messageDbHelper.updateMessageByPacketId(packetId, serverTime);
	}
	/**
	 * 通过Jid 删除消息
	 * @param jid
	 */
	@Override
	public void deleteMessageByJid(String jid) {
		messageDbHelper.deleteMessageByJid(jid);
	}
	/**
	 * 通过sessionId 清空会话中的聊天记录
	 * @param sessionId
	 */
	@Override
	public void deleteConversationMsgBySessionId(String sessionId) {
		messageDbHelper.deleteConversationMsgBySessionId(sessionId);
	}
	/**
	 * 更新消息数据
	 * @param message
	 * @return
	 */
	@Override
	public int updateMessageData(Message message) {
		return messageDbHelper.updateMessageData(message);
	}
	/**
	 * 通过sessionId 查询消息表中最新一条消息
	 * @param sessionId
	 * @param msgUser
	 * @return
	 */
	@Override
	public Message queryMaxTimeMessageBySessionId(
			String sessionId, String msgUser) {
		// Both sessionId and msgUser are forwarded; the helper decides how they narrow the search.
		return messageDbHelper.queryMaxTimeMessageBySessionId(sessionId, msgUser);
	}
	/**
	 * 根据Id更新属性信息
	 * @param msgId
	 * @param txt
	 * @param filePath
	 * @param attrFlag
	 */
	@Override
	public void updateAttrInfo(String msgId, String txt, String filePath,
			int attrFlag) {
		messageDbHelper.updateAttrInfo(msgId, txt, filePath, attrFlag);
	}
	/**
	 * 根据Id更新VCard属性信息
	 * @param msgId
	 * @param msg
	 * @param msgPath
	 * @param filePath
	 * @param attrFlag
	 */
	@Override
	public void updateVcardAttrInfo(String msgId, String msg,
			String msgPath, String filePath, int attrFlag) {
		messageDbHelper.updateVcardAttrInfo(msgId, msg, msgPath, filePath, attrFlag);
	}
	/**
	 * 通过msgId 查询单条消息
	 * @param msgId
	 * @return
	 */
	@Override
	public Message queryMessageById(String msgId) {
		return messageDbHelper.queryMessageById(msgId);
	}
	/**
	 * 查询是否已经保存过此条消息
	 * @param id
	 * @return
	 */
	@Override
	public boolean queryWhetherHasThisMessage(String id) {
		return messageDbHelper.queryWhetherHasThisMessage(id);
	}
	/**
	 * 判断指定会话中是否保存有IM类型消息
	 * @param sessionId
	 * @return
	 */
	@Override
    public boolean queryHasImMsgBySessionId(String sessionId){
        return messageDbHelper.queryHasImMsgBySessionId(sessionId);
    }
    /**
	 * 通过sessionId获取最后一条消息的发送者
	 * @param sessionId
	 * @return
	 */
    @Override
    public String queryLastMsgUser(String sessionId){
        return messageDbHelper.queryLastMsgUser(sessionId);
    }
    /**
	 * 根据 type 查询出对应消息列表
	 * @param type
	 * @return
	 */
    @Override
    public List<Message> queryMsgListByType(int type){
        return messageDbHelper.queryMsgListByType(type);
    }
    /**
     * 根据消息类型 更新已读状态
     * @param type
     */
    @Override
    public void setMsgReadByType(int type){
    	// -2 表示UMS事件
    	if(type == -2){
    		// The UMS event case uses a separate helper call that takes no type argument.
    		messageDbHelper.setUMSEventRead();
    	}else{
    		// Every other type value, including other negative ones, goes to the per-type update.
    		messageDbHelper.setMsgReadByType(type);
    	}
    }
    /**
     * 检查是否存在该用户的消息
     * @param msgUser
     * @return
     */
    @Override
    public boolean queryHasThisMsgByMsgUser(String msgUser){
        return messageDbHelper.queryHasThisMsgByMsgUser(msgUser);
    }
    /**
     * 修改 MessageUser 的 sessionId
     * @param oldSessionId
     * @param newSessionId
     * @param msgUser
     */
    @Override
    public void updateMessageSessionId(String oldSessionId ,String newSessionId ,String msgUser){
        messageDbHelper.updateMessageSessionId(oldSessionId, newSessionId, msgUser);
    }

	@Override
	public String queryMaxTimeMsgByUser(String msgUser, String sessionId) {
		return messageDbHelper.queryMaxTimeMsgByUser(msgUser, sessionId);
	}

	@Override
	public List<String> queryUnreadMsgIdBySessionId(String sessionId) {
		return messageDbHelper.queryUnreadMsgIdBySessionId(sessionId);
	}

	@Override
	public List<String> queryFailedStatusMsg() {
		return messageDbHelper.queryFailedStatusMsg();
	}

	@Override
	public void updateFailedSetStatusMsg(List<String> msgIdList) {
		// The id list goes to the helper as given; this class does not check it for null or empty.
		messageDbHelper.updateFailedSetStatusMsg(msgIdList);
	}

	@Override
	public void updateSucessSetStatusMsg(List<String> msgIdList) {
		messageDbHelper.updateSucessSetStatusMsg(msgIdList);
	}

	@Override
	public List<String> queryServiceMsgIdBySessionId(String sessionId) {
		return messageDbHelper.queryServiceMsgIdBySessionId(sessionId);
	}

	@Override
	public List<String> queryOidBySessionId(String sessionId) {
		return messageDbHelper.queryOidBySessionId(sessionId);
	}

	@Override
	public void deleteMsgListByIds(List<String> idList, boolean isMsgId) {
		messageDbHelper.deleteMsgListByIds(idList, isMsgId);
	}
}
