package com.ralrovik.ums.onebox.logic.dao;

import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.UmsEvent;

import java.util.List;

/**
 * Data access for UmsEvent records. queryUnReadCount and updateUnReadStatus take no filter, so
 * they act on every stored event.
 */
public interface UmsEventDao {
	
	/**
	 * 查找所有 UmsEvent
	 * @return
	 */
	public List<UmsEvent> queryAllUmsEvent();
	
	/**
	 * 插入一条 UmsEvent 
	 * @param messageEvent
	 * @return
	 */
	public long insertDataByUmsEventObj(UmsEvent messageEvent);
	/**
	 * 查找未读的记录条数
	 * @return
	 */
	public int queryUnReadCount();
	
	/**
	 * 更新未读为已读
	 * @return
	 */
	public int updateUnReadStatus();

	/**
	 * 根据button类型，删除记录
	 * @param msgType
	 * @return
	 */
	public int deleteUmsEventByMsgId(String msgType);

	/**
	 * 组合umseventConversation的数据
	 * @return
	 */
	public Conversation queryUmsEventConvData();
	
	/**
	 * 查找当前到数据库里面的 present 是否存在
	 * @return
	 */
	public boolean queryUmsEventHasPresence(String jid);
	
}
