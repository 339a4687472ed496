/*
 * Runs package queries and changes off the calling thread and reports each outcome through an
 * ActionHandlerListener. Each public method stores the action type and listener in fields
 * inherited from BaseAction, then starts a worker that copies both. The worker calls
 * PackageConnect, writes any returned package data into the local package tables, and reports
 * through handleActionSuccess, handleActionFailure or catchException. A null reply counts as a
 * server error and a non-zero code as a failure, except for one extra code that
 * ChangeServSubThread also accepts.
 */
package com.ralrovik.ums.more.packageset.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.packageset.model.AllPackageServiceXML;
import com.ralrovik.ums.more.packageset.model.ServOrderation;
import com.ralrovik.ums.more.packageset.model.SubChangeXML;
import com.ralrovik.ums.more.packageset.model.UserPackageServiceXMl;
import com.ralrovik.ums.onebox.model.SrvPkgInfo;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ServerPackageDbHelper;
import com.ralrovik.ums.utils.db.UserPackageDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;

public class PackageViewManager extends BaseAction {

	private static final String TAG = "PackageViewManager";
	/**
	 * Both helpers are taken from their getInstance methods once at construction and used by the
	 * query workers to store server results.
	 */
	private ServerPackageDbHelper serverDb;
	private UserPackageDbHelper userDb;
	
	public PackageViewManager() {
		super();
		serverDb = ServerPackageDbHelper.getInstance();
		userDb = UserPackageDbHelper.getInstance();
	}
	
	/**
	 * Each thread takes action and listener as they stand when it is made, so a new call started
	 * before this one finishes does not change what this thread reports with.
	 */
	public void querySubPkg(ActionHandlerListener listener) {
		action = ActionHandlerListener.ActionTypes.QUERY_PACKAGE_INFO;
		this.listener = listener;
		new Thread(new QuerySubPkgThread()).start();
	}
	
	
	public void queryUserPkgInfo(ActionHandlerListener listener) {
		action =ActionHandlerListener.ActionTypes.QUERY_USER_PACKAGE;
		this.listener = listener;
		new Thread(new QueryUserPkgThread()).start();
	}
	
	
	public void changeServSub(String pkbId,ActionHandlerListener listener) {
		action = ActionHandlerListener.ActionTypes.CHANGE_SER_SUB;
		this.listener = listener;
		new Thread(new ChangeServSubThread(pkbId)).start();
	}

	/**
	 * Unlike the other entry points, the caller supplies the action type, which is then reported
	 * back to the listener on success or failure.
	 */
	public void changeUserPack(String packId,boolean isDelete,ActionHandlerListener.ActionTypes action,ActionHandlerListener listener) {
		this.action = action;
		this.listener = listener;
		new ChangeUserPackage(packId,isDelete).start();
	}
	
	class ChangeUserPackage extends Thread{
		/**
		 * Initialized when the worker is constructed, before start(), so later calls that
		 * overwrite the outer fields do not redirect this worker's report.
		 */
		private final ActionHandlerListener.ActionTypes action = PackageViewManager.this.action;
		private final ActionHandlerListener listener = PackageViewManager.this.listener;
		private String packId;
		private boolean isDelete;
		public ChangeUserPackage(String packId,boolean isDelete) {
			this.packId = packId;
			this.isDelete = isDelete;
		}
		
		@Override
		public void run() {
			try {
				SubChangeXML receiver = PackageConnect.getInstance().changeUserPack(packId,isDelete);
				if (receiver != null) {
					// Only a return code of "0" updates the local table; comparing from the
					// literal side sends a null code to the failure branch instead of throwing.
					if("0".equals(receiver.getRetCode())){
						UserPackageDbHelper db = UserPackageDbHelper.getInstance();
						// The local user package table mirrors the change: cancelling removes rows
						// for packId, and ordering inserts one row linking packId to the current
						// user's id.
						if(isDelete){
							db.deleteDataByServiceId(packId);
						}else{
							ServOrderation order = new ServOrderation();
							order.setServiceID(packId);
							order.setUserId(AASManager.getInstence().getUserInfo().getUserid());
							db.insertData2Table(order);
						}
						handleActionSuccess(action, "", listener);	
					}else{
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "", listener);
					}
				} else {
					handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, "", listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "changeUserPack", e);
				catchException(action, e, listener);
			}
		}
		
	}

	class ChangeServSubThread implements Runnable{

		private final ActionHandlerListener.ActionTypes action = PackageViewManager.this.action;
		private final ActionHandlerListener listener = PackageViewManager.this.listener;
		private String pkbId;
		
		public ChangeServSubThread(String pkbId) {
			super();
			this.pkbId = pkbId;
		}



		@Override
		public void run() {
			
			try{
				SubChangeXML receive = PackageConnect.getInstance().changeServSub(pkbId);
				if (receive != null) {
					// Here a null return code would throw and be reported through catchException
					// rather than handleActionFailure.
					if (receive.getRetCode().equals("0")) { 
						handleActionSuccess(action, null, listener);
					} else if(receive.getRetCode().equals("203002201")){
						handleActionSuccess(action, receive.getRetDesc(), listener);
					}else {
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
					}
				} else {
					handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				}
			} catch(Exception e) {
				LogUtil.e(TAG, "ChangeServSubThread : ", e);
				catchException(action, e, listener);
			}
		}
		
	}
	
	class QueryUserPkgThread implements Runnable {

		private final ActionHandlerListener.ActionTypes action = PackageViewManager.this.action;
		private final ActionHandlerListener listener = PackageViewManager.this.listener;
		@Override
		public void run() {
			try {
				UserPackageServiceXMl receive = PackageConnect.getInstance().queryUserPkgInfo();
				if (receive != null) {
					if (receive.getResultCode().equals("0")) {
						List<ServOrderation> list = receive.getServOrderations();
						// The returned subscriptions are stored through insertUserPackageList
						// before success is reported, so listeners can read them from the table.
						userDb.insertUserPackageList(list);
						handleActionSuccess(action, null, listener);
					} else {
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
					}
				} else {
					handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "QueryUserPkgThread : ", e);
				catchException(action, e, listener);
			}
		}
	}
	
	
	class QuerySubPkgThread implements Runnable{

		private final ActionHandlerListener.ActionTypes action = PackageViewManager.this.action;
		private final ActionHandlerListener listener = PackageViewManager.this.listener;
		@Override
		public void run() {
			try {
				AllPackageServiceXML receive = PackageConnect.getInstance().querySubPkgInfo();
				// A null reply and a non-zero code both end in the same server-exception failure,
				// and the stored packages are left untouched.
				if (receive != null && receive.getRetCode().equals("0")) {
					List<SrvPkgInfo> list = receive.getSrvPkgInfos();
					int size = list.size();
					LogUtil.d(TAG, "pack service size : " + size);
					List<SrvPkgInfo> ll = new ArrayList<SrvPkgInfo>();
					for(int i = 0;i<size;i++){
						// Only packages whose service type is "3" are kept; for example, types 1,
						// 3, 3, 2 leave two entries.
						if(list.get(i).getServiceType().equals("3")){
							ll.add(list.get(i));
						}
					}
					// The table is cleared before the filtered list is written, so it ends up
					// holding only this reply's type 3 packages, and an empty filtered list leaves
					// it empty.
					serverDb.delServerPackage();
					serverDb.insertServerPackageList(ll);
					handleActionSuccess(action, null, listener);
				} else {
					handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "QuerySubPkgThread : ", e);
				catchException(action, e, listener);
			}
		}
		
	}
	
}
