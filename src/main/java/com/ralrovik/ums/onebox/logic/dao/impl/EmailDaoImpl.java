/*
 * Passes email storage requests to the EmailDbHelper singleton, adding logic in only two places:
 * updateEmailByMsgId(Email, String) turns an Email into ContentValues before updating, and
 * matchEmail merges keyword matches from the helper's contact emails with those from
 * MatchDbHelper. Its methods follow the shape of EmailDao, with extras such as search,
 * queryEmailById, deleteEmail and an id-list query that also takes already loaded ids.
 */
package com.ralrovik.ums.onebox.logic.dao.impl;

import android.content.ContentValues;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailDbHelper;
import com.ralrovik.ums.utils.db.MatchDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailDaoImpl {
	
	/**
	 * Obtained with the application context from RalroVikDroid in the constructor; every method
	 * below uses it.
	 */
	private EmailDbHelper emailDbHelper;
	
	public EmailDaoImpl(){
		emailDbHelper = EmailDbHelper.getInstance(RalroVikDroid.getContext());
	}
	
	public long insertByEmailObj(Email email){
		return emailDbHelper.insertByEmailObj(email);
	}
	
	public List<BaseMessage> queryEmailListByBoxTypeAndEmailName(int emailType,String emailAddress){
		return emailDbHelper.queryEmailListByBoxTypeAndEmailName(emailType, emailAddress);
	}
	
	public boolean queryHasThisMsg(String packetId){
		return emailDbHelper.queryHasThisMsg(packetId);
	}
	
	/**
	 * Unlike the EmailDao version this takes the ids the caller has already loaded and hands them
	 * to the helper along with the box type and address.
	 */
	public List<String> queryEmailIdListByBoxTypeAndEmailName(int emailType,String emailAddress,ArrayList<String> loadedIds){
		return emailDbHelper.queryEmailIdListByBoxTypeAndEmailName(emailType,emailAddress,loadedIds);
	}
	
	public Email queryEmailObjById(String emailId){
		return emailDbHelper.queryEmailObjById(emailId);
	}

	public Email queryEmailById(String emailId){
		return emailDbHelper.queryEmailById(emailId);
	}		
	
	
	public int queryUnreadCountByBoxTypeAndEmailName(int emailType,String emailAddress){
		return emailDbHelper.queryUnreadCountByBoxTypeAndEmailName(emailType, emailAddress);
	}
	
	public int setEmailToReadOrUnreadByMsgId(String messageId, int value) {
		return emailDbHelper.setEmailToReadOrUnreadByMsgId(messageId, value);
	}
	
	public int deleteEmailById(String emailId){
		return emailDbHelper.deleteEmailById(emailId);
	}
	
	public int shiftEmailToOtherBox(String emailId){
		return emailDbHelper.shiftEmailToOtherBox(emailId);
	}
	
	public void updateEmailDataFromEmailObj(Email emailObj){
		emailDbHelper.updateEmailDataFromEmailObj(emailObj);
	}
	
	public void updateEmailById(long id, ContentValues value){
		emailDbHelper.updateEmailById(id, value);
	}
	
	public List<MenuItemInfo> queryUserAllEmailItemInfo(){
		return emailDbHelper.queryUserAllEmailItemInfo();
	}
	
	public int queryEmailNum (int box,String emailName) {
		return emailDbHelper.queryEmailNum(box, emailName);
	}

	public HashMap<Integer, Integer>  queryBoxNum(String emailName) {
		return emailDbHelper.queryBoxNum(emailName);
	}	
	
	public int queryEmailNumByType (int type,String emailName,int isRead,int boxType) {
		return emailDbHelper.queryEmailNumByType( type,emailName, isRead, boxType);
	}		
	
	public List<BaseMessage> queryEmailByType(int type,String emailName){
		return emailDbHelper.queryEmailByType( type,emailName);
	}
	
	/**
	 * The box types arrive as an array and the limit as a string, both passed on unchanged.
	 */
	public void  delOvermuchEmail(String emailName,int box[],String limit){
		emailDbHelper.delOvermuchEmail(emailName, box, limit );
	}
	
	public int updateEmailByMsgId(String messageId, ContentValues values) {
		return emailDbHelper.updateEmailByMsgId(messageId, values);
	}
	
	/**
	 * The Email is converted with getEmailValues and written to the row matched by packetId, which
	 * is the given argument rather than any id inside the Email.
	 */
	public int updateEmailByMsgId(Email email,String packetId) {
		ContentValues values = emailDbHelper.getEmailValues(email);
		return emailDbHelper.updateEmailByMsgId(packetId, values);
	}
	
	public List<BaseMessage> search( String word,int type,String emailName) {
		return emailDbHelper.search(word, type, emailName);
	}	
	
	
	public ArrayList<MatchBean> matchEmail(String content){
		// A null or empty keyword returns null without querying either source.
		if(StringUtil.isNullOrEmpty(content)){
			return null;
		}
		ArrayList<MatchBean> listBeanFromContact=null;
		ArrayList<MatchBean> emailList=null;
		listBeanFromContact=emailDbHelper.matchContactEmail(content);
		emailList=MatchDbHelper.matchEmail(content);
		ArrayList<MatchBean> result = null;
		// Null comes back only when both sources return null; if either returns a list, even an
		// empty one, a new list is built with contact matches first. Example: two contact matches
		// and null from MatchDbHelper give a list of two.
		if(listBeanFromContact!=null||emailList!=null){
			result=new ArrayList<MatchBean>();
		}else{
			return null;
		}
		if(listBeanFromContact!=null){
			result.addAll(listBeanFromContact);
		}
		if(emailList!=null){
			result.addAll(emailList);
		}
		return result;
	}
	
	public int updateEmailByMsgIdsBatch(List<String> msgIds, ContentValues cValue){
		return emailDbHelper.updateEmailByMsgIdsBatch(msgIds, cValue);
	}

	public int deleteEmailByIdBatch(List<String> ids){
		return emailDbHelper.deleteEmailByIdBatch(ids);
	}
	
	public List<String> queryEmailIdListByRequestState(int requestState){
		return emailDbHelper.queryEmailIdListByRequestState(requestState);
	}
	
	public int deleteEmail(String emailId){
		return emailDbHelper.deleteEmail(emailId);
	}
}
