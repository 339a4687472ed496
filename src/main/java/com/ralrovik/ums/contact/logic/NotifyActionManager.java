/*
 * A process-wide singleton that keeps the user's own presence for each IM service and relays
 * events to registered listeners. myState maps a service name to "Online", "Leave" or any other
 * status string. putAllMySate changes only keys already present, so initLoadMyState or a put
 * method must fill the map first. Status and contact events are delivered synchronously on the
 * caller's thread, and each listener list is locked during delivery. One IContactRefreshListener
 * slot and a feed-refresh broadcast round out the notification paths.
 */
package com.ralrovik.ums.contact.logic;

import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.sns.model.RefreshMessage;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ContactChangeListener;
import com.ralrovik.ums.utils.impl.IContactRefreshListener;
import com.ralrovik.ums.utils.impl.SnsStatusChangedListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.SimpleContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;

public class NotifyActionManager {
	private static final String TAG = "NotifyActionManager";
	
	private static NotifyActionManager onlyInstance = null;
	/**
	 * Every method that reads or writes myState is synchronized on the instance.
	 */
	private HashMap<String,String> myState = new HashMap<String ,String>();
	
	private IContactRefreshListener mContactRefListener;
	/**
	 * Each listener list is guarded by locking the list itself, not the instance.
	 */
	private ArrayList<SnsStatusChangedListener> changeStatusList = new ArrayList<SnsStatusChangedListener>();
	private ArrayList<ContactChangeListener> changeContactList = new ArrayList<ContactChangeListener>();

	private NotifyActionManager(){
	}
	
	public synchronized void initLoadMyState(){
		myState.clear();
		LogUtil.e(TAG, "myState is empty!!");
		
		Iterator<String> iter = SNSManager.IM_SET.iterator();
		
		while (iter.hasNext()) {
			String sns = iter.next();
			
			// Every IM service starts as "Leave", so the getters report offline until a put
			// changes it.
			myState.put(sns, "Leave");	
		}
	}
	
	public synchronized void putAllMySate(boolean isOnline){
		
		for (String entty : myState.keySet()) {
			LogUtil.e(TAG, "putAllMySate : " + entty + " isOnline : " + isOnline);
			if(isOnline){
				myState.put(entty, "Online");
			}
			else{
				myState.put(entty, "Leave");
			}
		}
		
	}
	
	public synchronized void putMyState(String type , boolean isOnline){
		if(type == null) return;
		
		LogUtil.e(TAG, "setMyState update: " + type + " isOnline : " + isOnline);
		if(isOnline){
			myState.put(type, "Online");
		}else{
			myState.put(type, "Leave");
		}
	}
	
	public synchronized void putMyStateWithBusy(String type , String statusType){
		if(type == null) return;
		
		myState.put(type, statusType);
	}
	
	public synchronized String getMyStateWithBusy(String type){
		// A null type gives "Leave", but a known type with no entry gives "Busy". For example,
		// with {"a":"Online","b":"Away"}, "b" and a missing "c" both return "Busy" here, while
		// getMyState returns "Online" for "b" and "Leave" for "c".
		String status = "Leave";
		if(type != null){
			String bol = myState.get(type);
			if("Leave".equals(bol))
				status = "Leave";
			else if("Online".equals(bol))
				status = "Online";
			else
				status = "Busy";
		}
		return status;
	} 
	
	/**
	 * The status collapses to two values: a missing entry or "Leave" becomes "Leave", and anything
	 * else becomes "Online".
	 */
	public synchronized String getMyState(String type){
		String bol = "Leave";//离线
		if(type != null){
			String tr = myState.get(type);
			if(tr != null){
				if(!"Leave".equals(tr)){
					bol = "Online";//在现
				}else{
					bol = "Leave";
				}
			}
		}
		return bol;
	}
	
	/**
	 * Uses the same rule as getMyState, as a boolean.
	 */
	public synchronized boolean getOnlineState(String type){
		if(type != null){
			String tr = myState.get(type);
			if(tr != null){
				if(!tr.equals("Leave")){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The RefreshMessage rides in the broadcast under "refresh_message", so only receivers
	 * registered for this action see it.
	 */
	public void refreshFeedList(String op,String refreshTag){
		RefreshMessage tempMessage = new RefreshMessage();
		tempMessage.setOp(op);
		tempMessage.setRefreshTag(refreshTag);
		Intent i = new Intent();
		i.setAction("com.ralrovik.action.refreshReceiver");
		i.putExtra("refresh_message", tempMessage);
		RalroVikDroid.getContext().sendBroadcast(i);
	}
	
	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static synchronized NotifyActionManager getInstence(){
		if (onlyInstance == null) {
			onlyInstance = new NotifyActionManager();
		}
		return onlyInstance;
	}
	
	public void changnNetWorkStatus(String status){
		synchronized(changeStatusList){
			// Only "Leave" is forwarded, under the fixed type "notice_offine"; other values are
			// dropped, and a null status throws NullPointerException.
			if(status.equals("Leave")){
				for (SnsStatusChangedListener op : changeStatusList) {
					op.setStatusChanged("notice_offine", status);
					LogUtil.e("out", "------change success!<<" + op.getClass().getName());
				}
			}
		}
	}
	
	public void changStatus(String type,Presence presence){
		synchronized(changeStatusList){
			for (SnsStatusChangedListener op : changeStatusList) {
				op.setStatusChanged(type, SnsStatusUtils.getStatus(presence));
				LogUtil.e(TAG, "------status change success!<<" + op.getClass().getName());
			}
		}
	}
	
	/**
	 * Every listener receives the fixed type "con_status" with the status taken from the presence;
	 * the type list is not read.
	 */
	public void changStatusByList(List<String> type,Presence presence){
		synchronized(changeStatusList){
			for (SnsStatusChangedListener op : changeStatusList) {
				op.setStatusChanged("con_status", SnsStatusUtils.getStatus(presence));
				LogUtil.e(TAG, "------status change success!<<" + op.getClass().getName());
			}
		}
	}
	
	/**
	 * Duplicates are skipped through contains, which relies on the listener's equals.
	 */
	public void setStateListener(SnsStatusChangedListener l){
		synchronized(changeStatusList){
			if (!changeStatusList.contains(l)) {
				changeStatusList.add(l);
				LogUtil.e("out", "add success listener----" + l.getClass().getName());
			} 
		}
	}
	
	public void removeStateListener(SnsStatusChangedListener l){
		synchronized(changeStatusList){
			if (changeStatusList.contains(l)) {
				changeStatusList.remove(l);
				LogUtil.e("out", "remove success listener====" + l.getClass().getName());
			} 
		}
	}
	
	/**
	 * Returns true as soon as any service holds a value other than "Leave"; an empty map gives
	 * false.
	 */
	public synchronized boolean isIMOnline(){
		boolean isOnline = false;
		
		for (String key : myState.keySet()) {
			String bol = myState.get(key);
			if(bol != null){
				if(!bol.equals("Leave")){
					isOnline = true;
					break;
				}
			}
		}
		return isOnline;
	}
	
	/**
	 * Shorthand for refresh true and notify-data-change false.
	 */
	public void changeContactAction(int type){
		synchronized (changeContactList) {
			for (ContactChangeListener op : changeContactList) {
				op.changeContactRefresh(true, false, type);
				LogUtil.e("out", "+++++++++++++++Contact change success!<<" + op.getClass().getName());
			}
		}
	}
	
	public void changeContactAction(int type, boolean isRresh, boolean isNotifyDataChange){
		synchronized (changeContactList) {
			for (ContactChangeListener op : changeContactList) {
				op.changeContactRefresh(isRresh, isNotifyDataChange, type);
				LogUtil.e("out", "+++++++Contact change success!<<" + op.getClass().getName());
			}
		}
	}
	
	public void changeFriendAction(String userid, String type){
		synchronized (changeContactList) {
			for (ContactChangeListener op : changeContactList) {
				op.refreshFriendHeadImage(userid, type);
				LogUtil.e("out", "+++++++++++++++Friends change success!<<" + op.getClass().getName());
			}
		}
	}
	
	public void setContactListener(ContactChangeListener c){
		synchronized (changeContactList) {
			if (!changeContactList.contains(c)) {
				changeContactList.add(c);
			}
		}
		
	}
	
	/**
	 * There is a single slot, so a new listener replaces the old one. After removeContactRefresh,
	 * invokeContactRefresh does nothing.
	 */
	public void setContactRefreshListener(IContactRefreshListener listener){
		mContactRefListener = listener;
	}
	
	public void removeContactRefresh(){
		mContactRefListener = null;
	}
	
	public void invokeContactRefresh(Map<ActionHandlerListener.ActionTypes, 
			List<SimpleContactBean> > map){
		if(mContactRefListener != null)
			mContactRefListener.invokeRefresh(map);
	}
	
	
	public void removeContactListener(ContactChangeListener c){
		synchronized (changeContactList) {
			if (changeContactList.contains(c)) {
				changeContactList.remove(c);
			}
		}
	}
	
	public void removeAllContactListener(){
		synchronized (changeContactList) {
			changeContactList.clear();
		}
	}
	
	/**
	 * Clears both listener lists but leaves the IContactRefreshListener slot as it is.
	 */
	public void removeAllLister(){
		synchronized (changeContactList) {
			changeContactList.clear();
		}
		synchronized (changeStatusList) {
			changeStatusList.clear();
		}
	}
}
