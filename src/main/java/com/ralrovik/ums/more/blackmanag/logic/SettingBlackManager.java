/*
 * Runs blacklist operations on background threads and reports their outcome through the listener
 * and action fields that it inherits from BaseAction. A fetch uses GetBlackListThread: on return
 * code "0" it writes the items to BlacklistDbHelper, sets the SettingProperty blackList flag and
 * caches the list. Add and delete use SetBlackListThread, and a combined change uses
 * SetBlackListMixThread; each calls OtherConfigConnect and then updates the local store. Each
 * public call overwrites listener and action, and the threads read those fields only when they
 * report back. A newer call therefore redirects the callbacks of a thread that is still running.
 */
package com.ralrovik.ums.more.blackmanag.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.SettingProperty;
import com.ralrovik.ums.more.blackmanag.model.BlackListItem;
import com.ralrovik.ums.more.blackmanag.model.GetBlackListXML;
import com.ralrovik.ums.more.blackmanag.model.SetBlackListXML;
import com.ralrovik.ums.more.blackmanag.model.SetBlackListXML.BlackItem;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.BlacklistDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;

import java.util.ArrayList;
import java.util.List;

public class SettingBlackManager extends BaseAction {

    private static final String TAG = "SettingBlackManager";
	private List<BlackListItem> mBlacklist; //黑名单列表
	/**
	 * Static, so it is shared by every instance; set before the fetch thread starts and cleared on
	 * both the success path and the exception path.
	 */
	private static boolean isRequest;
	/**
	 * Operation codes passed into the request XML: "1" adds entries and "3" deletes them.
	 */
	public static final String ADD_BLACK="1";
	public static final String DEL_BLACK="3";

	
	public void queryBlackService(ActionHandlerListener listener)
	{
		LogUtil.d(TAG, "do query black list ======");
		this.listener = listener;
		this.action = ActionHandlerListener.ActionTypes.GET_BLACKLIST;
		// While a fetch is running no second thread starts, but listener and action were already
		// replaced above, so the running fetch reports to this caller.
		if(!isRequest)
		{
			isRequest = true;
			GetBlackListThread mThread = new GetBlackListThread();	
			mThread.start();
		}
	}
	
	/**
	 * Stores the whole fetched list with insertAllBlacklist; the return code and description are
	 * only logged.
	 */
	private void processSuccess(GetBlackListXML item)
	{
		LogUtil.d(TAG, "RetCode:" + item.getRetCode());
		LogUtil.d(TAG, "RetDesc:" + item.getRetDesc());
		List<BlackListItem> items = item.getBlacklistItems();
		BlacklistDbHelper helper = BlacklistDbHelper.getInstance();
		helper.insertAllBlacklist(items);

	}
	
	public void addBlackService(ActionHandlerListener listener,List<BlackListItem> item)
	{
		this.action = ActionHandlerListener.ActionTypes.SET_BLACKLIST;
		this.listener = listener;
		SetBlackListThread mThread = new SetBlackListThread(item,ADD_BLACK);
		mThread.start();
	}
	
	public void deleteBlackService(List<BlackListItem> item,ActionHandlerListener listener)
	{
		this.action = ActionHandlerListener.ActionTypes.SET_BLACKLIST;
		this.listener = listener;
		SetBlackListThread mThread = new SetBlackListThread(item,DEL_BLACK);
		mThread.start();
	}
	
	public void blackService(ActionHandlerListener listener,List<BlackListItem> delItems,List<BlackListItem> addItems)
	{
		this.action = ActionHandlerListener.ActionTypes.SET_BLACKLIST;
		this.listener = listener;
		// Always passes ADD_BLACK, so the mix thread always runs its per-item check loop.
		SetBlackListMixThread mThread = new SetBlackListMixThread(delItems, addItems,ADD_BLACK);
		mThread.start();
	}
 	
	/**
	 * A one-item list goes to insertBlacklist; any other size, including an empty list, goes to
	 * insertAllBlacklists.
	 */
	private void processAdd(List<BlackListItem> item)
	{
		BlacklistDbHelper helper = BlacklistDbHelper.getInstance();
		if(item.size() == 1)
		{
			helper.insertBlacklist(item.get(0));
		}
		else
		{
			helper.insertAllBlacklists(item);
		}		
	}
	
	/**
	 * Removes the items the caller asked for, not only those the server confirmed.
	 */
	private void processDelete(List<BlackListItem> item)
	{
		BlacklistDbHelper helper = BlacklistDbHelper.getInstance();
		helper.deleteBlackLists(item);
	}
	
	class GetBlackListThread extends Thread {
		public void run() {
			try {
				GetBlackListXML item = OtherConfigConnect.getInstance()
						.getBlacklist();
				// Cleared before the database write, so another fetch may start while this one is
				// still storing its items.
				isRequest = false;
				// A null return code would throw here and end in catchException instead of the
				// failure callback.
				if (item != null && item.getRetCode().equals("0")) {
					processSuccess(item);
					SettingProperty.getInstance().setBlackList(true);
					// Caches the same list that was written to the database; getBlacklist returns
					// it.
					setBlacklist(item.getBlacklistItems());
					handleActionSuccess(action, null);
				} else {
					handleActionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, "");
				}
			} catch (Exception ex) {
				isRequest = false;
                LogUtil.e(TAG, "GetBlackListThread: ", ex);
				catchException(action, ex);
			}

		}
	}

	class SetBlackListThread extends Thread {
		private List<BlackListItem> items;
		private String oprType;
		public SetBlackListThread(List<BlackListItem> items, String oprType) {
			this.items = items;
			this.oprType = oprType;
		}

		public void run() {
			try {
				SetBlackListXML result = OtherConfigConnect.getInstance()
						.setBlacklist(items, oprType);
				if (result != null && result.getRetCode().equals("0")) {
					List<BlackItem> blackItems = result.getBlacks();
					StringBuffer error = null;
					List<BlackListItem> successItem = new ArrayList<BlackListItem>();
					if(ADD_BLACK.equals(oprType)){
						// Example: items A with "0", B with "5" and C with "7" give successItem
						// [A] and the error text "B,C"; A is stored and success is reported with
						// "B,C". A balance code on any item aborts before processAdd, so nothing
						// is stored.
						for (BlackItem blackItem : blackItems) {
							if(blackItem.itemCode.equals("203020015")){ // 余额不足
								handleActionFailure(action,ErrorTypes.ERROR_NO_BALANCE,"203020015");
								return;
							}
							
							if(!blackItem.itemCode.equals("0")){
								if(error== null){
									error = new StringBuffer();
									error.append(blackItem.itemName);	
								}else{
									error.append("," + blackItem.itemName);
								}
							}else{
								BlackListItem tempItem = new BlackListItem();
								tempItem.setName(blackItem.itemName);
								successItem.add(tempItem);
							}
						}
						processAdd(successItem);
						if(error!=null){
							// A partial failure is sent through the success callback, with the
							// failed names as its message.
							handleActionSuccess(action,error.toString());
							return;
						}
					}else{
						// Only the balance code is checked here; any other per-item failure is
						// ignored, and every requested item is then removed locally.
						for (BlackItem blackItem : blackItems) {
							if (blackItem.itemCode.equals("203020015")) { // 余额不足
								handleActionFailure(action,ErrorTypes.ERROR_NO_BALANCE, "203020015");
								return;
							}
						}
						processDelete(items);
					}
					handleActionSuccess(action,null);
				}else if(result!=null && result.getRetCode().equals("203020015")){ // 余额不足
					handleActionFailure(action,
							ErrorTypes.ERROR_NO_BALANCE, result.getRetCode());
				}else {
					// A null result is reported with an empty code string.
					handleActionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, result == null ? "" : result.getRetCode());
				}
			} catch (Exception ex) {
                LogUtil.e(TAG, "SetBlackListThread: ", ex);
				catchException(action, ex);
			}
		}
	}

	class SetBlackListMixThread extends Thread {

		private List<BlackListItem> addItems;
		private List<BlackListItem> delItems;
		private String oprType;

		public SetBlackListMixThread(List<BlackListItem> delItems,
				List<BlackListItem> addItems, String oprType) {
			this.addItems = addItems;
			this.delItems = delItems;
			this.oprType = oprType;
		}

		public void run() {
			try {
				SetBlackListXML result = OtherConfigConnect.getInstance()
						.setBlacklistMix(delItems, addItems);

				if (result != null && result.getRetCode().equals("0")) {
					List<BlackItem> blackItems = result.getBlacks();
					StringBuffer error = null;
					List<BlackListItem> successItem = new ArrayList<BlackListItem>();
					if (ADD_BLACK.equals(oprType)) {
						for (BlackItem blackItem : blackItems) {
							if (blackItem.itemCode.equals("203020015")) { // 余额不足
								handleActionFailure(action,ErrorTypes.ERROR_NO_BALANCE,"203020015");
								return;
							}
							if(!blackItem.itemCode.equals("0")){
								if (error == null) {
									error = new StringBuffer();
									error.append(blackItem.itemName);
								} else {
									error.append("," + blackItem.itemName);
								}
							}else{	
								BlackListItem tempItem = new BlackListItem();
								tempItem.setName(blackItem.itemName);
								successItem.add(tempItem);
							}
						}

						// Whether or not some items failed, every stored row for the current user
						// id is deleted; the per-item result only changes the message. The local
						// store stays empty until the next fetch.
						if (error != null) {
							BlacklistDbHelper helper = BlacklistDbHelper.getInstance();
							helper.deleteAllBlactlist(AASManager.getInstence().getUserInfo().getUserid());
							handleActionSuccess(action, error.toString());
							return;
						}
					} 
					BlacklistDbHelper helper = BlacklistDbHelper.getInstance();
					helper.deleteAllBlactlist(AASManager.getInstence().getUserInfo().getUserid());
					handleActionSuccess(action, null);
				}else if(result!=null && result.getRetCode().equals("203020015")){ // 余额不足
                    handleActionFailure(action,
                            ErrorTypes.ERROR_NO_BALANCE, result.getRetCode());
				}else {
					handleActionFailure(action,
							ErrorTypes.ERROR_SERVER_EXCEPTION, result == null ? "" : result.getRetCode());
				}
			} catch (Exception ex) {
                LogUtil.e(TAG, "SetBlackListThread: ", ex);
				catchException(action, ex);
			}
		}
	}
	
	/**
	 * Null until a fetch succeeds on this instance; afterwards it holds the list from the most
	 * recent successful fetch.
	 */
	public List<BlackListItem> getBlacklist() {
		return mBlacklist;
	}

	private void setBlacklist(List<BlackListItem> blacklist) {
		this.mBlacklist = blacklist;
	}
	
	
}
