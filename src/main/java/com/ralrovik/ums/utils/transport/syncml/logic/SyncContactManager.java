/*
 * Runs contact work off the calling thread: each public request method wraps its arguments in a
 * SyncThread and starts it, so the call returns at once and the outcome reaches the
 * ActionHandlerListener from that worker thread. Single-contact and batch edits go straight to
 * PIMManager and are reported through handleActionSuccess or handleActionFailure. Sync, backup and
 * restore first check the network and load the full contact list, then hand the list to the shared
 * PisaController before calling startSync. compareContact runs a local comparison on its own
 * thread and marks LoginFlowManager's sync-over flag false before it and true after it.
 */
package com.ralrovik.ums.utils.transport.syncml.logic;

import android.content.Context;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.syncml.pim.PIMManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.List;

public class SyncContactManager extends BaseAction{
	private static final String TAG = "SyncContactManager";
	/**
	 * Assigned inside a Runnable posted to mHandler, not on the SyncThread, and holds the last
	 * busy-sync toast shown.
	 */
	private Toast mToast;
	
	/**
	 * 插入到服务器账号类型：CAB
	 */
	public static final int SYNC_SERVER_TYPE_CAB = 1;
	/**
	 * 插入到服务器账号类型：应用内置服务器
	 */
	public static final int SYNC_SERVER_TYPE_MEMBANK = 2;
	/**
	 * 插入到服务器账号类型：第三方服务器
	 */
	public static final int SYNC_SERVER_TYPE_OTHER = 3;
	
	/**
	 * 同步类型
	 */
	public static final int ALERT_CODE_NOSYNC = 0;
	/**
	 * 快速同步
	 */
	public static final int ALERT_CODE_FAST = 200;
	/**
	 * 慢速同步
	 */
	public static final int ALERT_CODE_SLOW = 201;
	/**
	 * 客户端单项同步
	 */
	public static final int ALERT_CODE_ONE_WAY_FROM_CLIENT = 202;
	/**
	 * 客户端缓慢单项同步
	 */
	public static final int ALERT_CODE_REFRESH_FROM_CLIENT = 203;
	/**
	 * 服务端单项同步
	 */
	public static final int ALERT_CODE_ONE_WAY_FROM_SERVER = 204;
	/**
	 * 服务端缓慢单项同步
	 */
	public static final int ALERT_CODE_REFRESH_FROM_SERVER = 205;
	/**
	 * SyncML Server双向同步
	 */
	public static final int ALERT_CODE_TWO_WAY_BY_SERVER = 206;
	/**
	 * SyncML Server客户端单向同步
	 */
	public static final int ALERT_CODE_ONE_WAY_FROM_CLIENT_BY_SERVER = 207;
	/**
	 * SyncML Server客户端缓慢单向同步
	 */
	public static final int ALERT_CODE_REFRESH_FROM_CLIENT_BY_SERVER = 208;
	/**
	 * SyncML Server服务端单向同步
	 */
	public static final int ALERT_CODE_ONE_WAY_FROM_SERVER_BY_SERVER = 209;
	/**
	 * SyncML Server服务端缓慢单向同步
	 */
	public static final int ALERT_CODE_REFRESH_FROM_SERVER_BY_SERVER = 210;
	/**
	 * 恢复同步（断点续传）
	 */
	public static final int ALERT_CODE_RESUME = 225;
	
	/**
	 * Kept from construction and used both for the busy toast's text and as the context passed to
	 * PisaController.startSync.
	 */
	private Context context;
	private static SyncContactManager instance;
	/**
	 * Lazily creates one shared instance bound to the context from RalroVikDroid.getContext(); the
	 * method is synchronized so two first calls cannot build two instances.
	 */
	public static synchronized SyncContactManager getInstence(){
		if(instance == null){
			instance = new SyncContactManager(RalroVikDroid.getContext());
		}
		return instance;
	}
	
	private SyncContactManager(Context context){
		this.context = context;
	}
	
	/**
	 * syncType is passed on to PisaController.startSync as the alert code, and serverType should
	 * be one of the SYNC_SERVER_TYPE_* values.
	 */
	public void syncContact(final ActionHandlerListener listener, int syncType, int serverType){
		LogUtil.d(TAG, "syncContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.CAB_SYNC, listener, syncType, serverType);
		syncThread.start();
	}
	
	public void addContact(ContactBean contact, final ActionHandlerListener listener){
		LogUtil.d(TAG, "addContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.ADD_CONTACT, listener, contact);
		syncThread.start();
	}

	public void updateContact(ContactBean contact, final ActionHandlerListener listener){
		LogUtil.d(TAG, "updateContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.UPDATE_CONTACT, listener, contact);
		syncThread.start();
	}
	
	public void deleteContact(ContactBean contact, final ActionHandlerListener listener){
		LogUtil.d(TAG, "deleteContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.DELETE_CONTACT, listener, contact);
		syncThread.start();
	}
	
	public void addBatchContact(List<ContactBean> contactList, final ActionHandlerListener listener){
		LogUtil.d(TAG, "addBatchContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.ADD_BATCH_CONTACT, listener, contactList);
		syncThread.start();
	}
	
	/**
	 * Backup always uses ALERT_CODE_REFRESH_FROM_CLIENT (203), whatever the caller wants, and is
	 * subject to the 3000-contact limit in SyncThread.run.
	 */
	public void backupContact(final ActionHandlerListener listener, int serverType){
		LogUtil.d(TAG, "backupContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.BACKUP_CONTACT, listener, ALERT_CODE_REFRESH_FROM_CLIENT,
					serverType);
		syncThread.start();
	}
	
	/**
	 * Restore always uses ALERT_CODE_ONE_WAY_FROM_SERVER (204); SyncThread.run loads its contact
	 * list with the false flag, unlike every other sync action.
	 */
	public void restoreContact(final ActionHandlerListener listener, int serverType){
		LogUtil.d(TAG, "restoreContact");
		SyncThread syncThread =
			new SyncThread(ActionTypes.RESTORE_CONTACT, listener, ALERT_CODE_ONE_WAY_FROM_SERVER,
					serverType);
		syncThread.start();
	}
	
	/**
	 * Runs on the caller's thread; when syncType is ALERT_CODE_NOSYNC the controller's vContact
	 * info is cleared after the comparison, and the result is true on every path.
	 */
	public boolean syncLocalAnalysis(ActionTypes action, ActionHandlerListener listener, int syncType){
		PIMManager.getInstance().compareLocalContacts();
		if (syncType == ALERT_CODE_NOSYNC) {
			PisaController.getInstance().clearVContactsInfo();
		}
		return true;
	}
	
	public void compareContact(final ActionTypes action, final ActionHandlerListener listener, int syncType){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The flag is cleared before and set again after the comparison, so anything
				// reading it sees the comparison as in progress for exactly that span; the change
				// action follows only once the flag is back to true.
				LoginFlowManager.getInstance(RalroVikDroid.getContext()).setSyncContactOver(false);
				LogUtil.i("SyncContactManager", "start contact compare, before time : "+System.currentTimeMillis());
				syncLocalAnalysis(ActionTypes.LOCAL_ANALYSIS, null, ALERT_CODE_NOSYNC);
				LoginFlowManager.getInstance(RalroVikDroid.getContext()).setSyncContactOver(true);
				NotifyActionManager.getInstence().changeContactAction(5);
			}
		}).start();
		
	}
	
	/**
	 * Which fields matter depends on the constructor: the sync form sets syncType and serverType,
	 * the contact form sets contact, and the list form sets contactList.
	 */
	class SyncThread extends Thread{

		private ActionTypes action;
		private ActionHandlerListener listener;
		/**
		 * These defaults stay in effect only for the contact and list constructors, where run()
		 * never reads them.
		 */
		private int syncType = SyncContactManager.ALERT_CODE_FAST;
		private ContactBean contact;
		private List<ContactBean> contactList;
		private int serverType = SYNC_SERVER_TYPE_CAB;
		
		public SyncThread(ActionTypes action, ActionHandlerListener listener,
				int syncType, int serverType){
			this.action = action;
			this.listener = listener;
			this.syncType = syncType;
			this.serverType = serverType;
		}
		
		public SyncThread(ActionTypes action, ActionHandlerListener listener,
				ContactBean contact){
			this.action = action;
			this.listener = listener;
			this.contact = contact;
		}
		
		public SyncThread(ActionTypes action, ActionHandlerListener listener,
				List<ContactBean> contactList){
			this.action = action;
			this.listener = listener;
			this.contactList = contactList;
		}
		
		@Override
		public void run() {
			LogUtil.d(TAG, "run");
			switch(action){
			case ADD_CONTACT:
				String uid = PIMManager.getInstance().addClientContact(contact);
				// A positive id counts as success and is returned as the result, e.g. "57"; "0" or
				// a negative value goes to the failure path with the uid string as its detail.
				if(Long.parseLong(uid) > 0){
					handleActionSuccess(action, uid, listener);
				}else{
					handleActionFailure(action, null, uid, listener);
				}
				break;
			case UPDATE_CONTACT:
				LogUtil.d("ContactDbHelper", "PIMManager.getInstance(context).updateClientContact(this.contact)");
				if(PIMManager.getInstance().updateClientContact(contact)){
					handleActionSuccess(action, null, listener);
				}else{
					handleActionFailure(action, null, null, listener);
				}
				break;
			case DELETE_CONTACT:
				// Deletes by the bean's people id; a count above zero, such as 1, is success and
				// zero or less is failure.
				int result = PIMManager.getInstance().deleteClientContact(contact.getPeopleId());
				if(result > 0){
					handleActionSuccess(action, null, listener);
				}else{
					handleActionFailure(action, null, null, listener);
				}
				break;
			case ADD_BATCH_CONTACT:
				if(PIMManager.getInstance().addBatchContact(contactList)){
					handleActionSuccess(action, null, listener);
				}else{
					handleActionFailure(action, null, null, listener);
				}
				break;
			// Reached by CAB_SYNC, BACKUP_CONTACT, RESTORE_CONTACT and any other action type.
			default:
				long startTime = System.currentTimeMillis();
				LogUtil.d("Time", "Sync sesion start time>>>>>>>>>>>>>>>:"+System.currentTimeMillis());
				// Any checkNet result other than 103 is reported as ERROR_HTTP_DISCONNECT, and no
				// contacts are loaded.
				if(Utils.checkNet(RalroVikDroid.getContext()) != 103){
					handleActionFailure(action,
							ErrorTypes.ERROR_HTTP_DISCONNECT, null, listener);
				}else{
					List<ContactBean> allContactList;
					if (action == ActionTypes.RESTORE_CONTACT) {
						allContactList = 
						PimInfo.getAllContactsList(RalroVikDroid.getContext(), false);
					} else {
						allContactList = 
						PimInfo.getAllContactsList(RalroVikDroid.getContext(), true);
					}
					// 备份联系人数量上限为3000
					if(action == ActionTypes.BACKUP_CONTACT && allContactList != null && allContactList.size() > 3000){
						// For example 3001 contacts fail with ERROR_CONTACTSIZE_VOER, while
						// exactly 3000 proceed; the break leaves the switch before the controller
						// is touched.
						handleActionFailure(action, ErrorTypes.ERROR_CONTACTSIZE_VOER, null, listener);
						break;
					}

					// The loaded list is stored on the shared controller first and only then is
					// startSync called, so both steps happen only when the controller is not busy.
					if (!PisaController.getInstance().isBusy()) {
						PisaController.getInstance().setVContactList(allContactList);
						LogUtil.d(TAG, "startSync");
						// SyncManager.sync reports the result (success or the failure's kind) to the
						// listener itself, so nothing more is reported here.
						PisaController.getInstance()
								.startSync(action, context, listener, syncType, serverType);
						// The elapsed time covers loading the contact list as well as the
						// startSync call.
						LogUtil.d("Time", "Sync sesion end time>>>>>>>>>>>>>>>:"+System.currentTimeMillis()+" syncml need time : "+(System.currentTimeMillis()-startTime));

					} else {
						// 同步进行中，提示用户
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Built inside a Runnable posted to mHandler because an Android
								// Toast needs a Looper thread, which this worker thread lacks.
								mToast = Toast.makeText(context,
										context.getResources().getString(R.string.contact_sync_ing), Toast.LENGTH_SHORT);
								mToast.show();
							}
						});
						// Leaving here means the listener receives no callback at all when a sync
						// is already running; only the toast informs the user.
						return;
					}

				}
				break;
			}
		}
	}
}
