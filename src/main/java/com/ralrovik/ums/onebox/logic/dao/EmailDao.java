package com.ralrovik.ums.onebox.logic.dao;

import android.content.ContentValues;

import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.model.MenuItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Storage operations for Email records. EmailDaoImpl has methods with the same names but does not
 * declare this interface, so the compiler does not keep the two in step. Its
 * queryEmailIdListByBoxTypeAndEmailName also takes an extra list of already loaded ids.
 */
public interface EmailDao {

	/**
	 * Stores one Email and returns the long that EmailDbHelper.insertByEmailObj gives back.
	 */
	public long insertByEmailObj(Email email);
	/**
	 * 根据emailname和邮箱类型查找邮件列表
	 * @param type
	 * @param emailAddress
	 * @return
	 */
	public List<BaseMessage> queryEmailListByBoxTypeAndEmailName(int type, String emailAddress); 
	
	/**
	 * 是否存在此邮件
	 * @param msgId
	 * @return
	 */
	public boolean queryHasThisMsg(String msgId);
	
	/**
	 * 根据emailname和邮箱类型查找邮件ID列表
	 * @param type
	 * @param emailAddress
	 * @return
	 */
	public List<String> queryEmailIdListByBoxTypeAndEmailName(int type, String emailAddress);

	/**
	 * 根据msgId 查找邮件
	 * @param msgId
	 */
	public Email queryEmailObjById(String msgId);
	
	/**
	 * 查找未读邮件
	 * @param type
	 * @param emailAddress
	 * @return
	 */
	public int queryUnreadCountByBoxTypeAndEmailName(int type, String emailAddress);
	
	/**
	 * 将邮件置为已读或未读
	 * @param msgId
	 * @param readOrUnread
	 * @return
	 */
	public int setEmailToReadOrUnreadByMsgId(String msgId, int readOrUnread);
	
	/**
	 * 根据邮件id删除邮件
	 * @param emailId
	 * @return
	 */
	public int deleteEmailById(String emailId);
	
	/**
	 * 移动邮件到其它文件夹
	 * @param emailId
	 * @return
	 */
	public int shiftEmailToOtherBox(String emailId);
	
	/**
	 * 使用邮箱对象更新邮箱信息
	 * @param email
	 */
	public void updateEmailDataFromEmailObj(Email email);
	
	/**
	 * 跟新邮件数据
	 * @param id
	 * @param value
	 */
	public void updateEmailById(long id, ContentValues value);
	
	/**
	 * 查找邮箱账号列表
	 * @return
	 */
	public List<MenuItemInfo> queryUserAllEmailItemInfo();
	
	/**
	 * 查找邮件数量 num
	 * @param type
	 * @param emailAddress
	 * @return
	 */
	public int queryEmailNum(int type, String emailAddress);
	
	/**
	 * 查找邮件信所在 box 
	 * @param emailAddress
	 * @return
	 */
	public HashMap<Integer, Integer> queryBoxNum(String emailAddress);
	
	/**
	 * 根据邮件类型查找邮件总数
	 * @param type
	 * @param emailAddress
	 * @param isRead
	 * @param boxType
	 * @return
	 */
	public int queryEmailNumByType(int type, String emailAddress, int isRead, int boxType);
	
	/**
	 * 根据邮件类型查找邮件列表
	 * @param type
	 * @param emailAddress
	 * @return
	 */
	public List<BaseMessage> queryEmailByType(int type, String emailAddress);
	
	/**
	 * 删除多余邮件
	 * @param emailAddress
	 * @param type
	 * @param limit
	 */
	public void delOvermuchEmail(String emailAddress, int[] type, String limit);
	
	/**
	 * 根据msgId更新邮件
	 * @param msgId
	 * @param value
	 * @return
	 */
	public int updateEmailByMsgId(String msgId, ContentValues value);
	
	/**
	 * 根据msgId更新邮件
	 * @param email
	 * @param msgId
	 * @return
	 */
	public int updateEmailByMsgId(Email email, String msgId);
	
	/**
	 * 匹配邮件
	 * @param keyWord
	 * @return
	 */
	public ArrayList<MatchBean> matchEmail(String keyWord);
	
	/**
	 * 批量更新邮件
	 * @param msgIds
	 * @param cValue
	 * @return
	 */
	public int updateEmailByMsgIdsBatch(List<String> msgIds, ContentValues cValue);
	
	/**
	 * 批量删除邮件
	 * @param ids
	 * @return
	 */
	public int deleteEmailByIdBatch(List<String> ids);
	
	/**
	 * 根据请求状态查找邮件列表
	 * @return
	 */
	public List<String> queryEmailIdListByRequestState(int requestState);
	
}
