/*
 * Runs one SyncML contact sync session. It checks the server settings and credentials, reads and
 * analyses local contacts, does the init exchange, sends client changes packet by packet, pulls
 * server changes and applies them locally, and answers with map packets before saving the sync
 * time. Session state lives in the PisaController singleton, which the constructor resets.
 * XMLWriter builds each packet, HttpConnector carries it, and XMLParser writes the parsed reply
 * back into the controller. The network helpers report failure by setting the controller's cancel
 * flag and returning; sync checks that flag after each step and reports ERROR_SYNC_FAILURE.
 * threadWait between steps lets another thread pause the session.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.logic.HttpContactManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.LoginInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ServerStatusInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the action and listener fields and the handleActionSuccess/handleActionFailure
 * callbacks from BaseAction; every outcome of sync is reported through them.
 */
public class SyncManager extends BaseAction{
    private static final String TAG = "SyncManager";
	/**
	 * Tag for the timing log lines; each phase logs a start and an end timestamp under it so
	 * durations can be read from the log.
	 */
	public static final String TIME_TAG = "Time";
	private HttpConnector httpConn = null;
	private XMLParser xmlParser = null;
	/**
	 * Working copy of the SyncML message id. The real counter is controller.getSyncHeader(); each
	 * successful exchange reads it, adds one and writes it back so the next packet carries the
	 * next id.
	 */
	private int iMsgID = 0;
	/**
	 * Singleton shared with the parser, writer and PIM code; the flags and counters set on it here
	 * are read by those classes and the other way round.
	 */
	private PisaController controller = null;
	private boolean bDataTrans = true;
	/**
	 * Current sync function ("fast", "renew", "backUp", "restore" or "upload"). It is re-read from
	 * the controller at set points because the server's init reply can switch it to "renew".
	 */
	private String func = "";
    private PIMManager pim = null;
	/**
	 * One writer serves the init, sync and reqSync packets; syncMap builds its own writer for each
	 * map packet.
	 */
	private XMLWriter syncData = null;
	private byte[] clientSyncByte = null;
	/**
	 * Bytes of the last packet built for sending; each exchange overwrites it.
	 */
	private byte[] clientSyncInfo = null;
	/**
	 * Raw reply of the last exchange of any kind (init, sync, reqSync or map), not only the init
	 * reply; a null value after a read is treated as failure.
	 */
	private byte[] serverInitInfo = null;
    private ContactDbHelper contactDbHelper;
	
	private Context context;
	/**
	 * Static, so it is shared by every instance; each exchange overwrites it with the latest
	 * server reply as a String.
	 */
	private static String text;

	/**
	 * Path part of the sync address, filled by isUserInfo; syncInit appends it to the response URI
	 * when the server type is not MEMBANK.
	 */
	private String syncUrl;
	
	/**
	 * Resets the shared controller so that counters, flags and the message id from an earlier
	 * session do not carry into this one. It must be built before sync is called.
	 */
	public SyncManager (Context ctx,ActionHandlerListener.ActionTypes action) {
		this.context = ctx;
        this.action = action;
        this.contactDbHelper = ContactDbHelper.getInstance(null);

		httpConn = new HttpConnector();
		xmlParser = new XMLParser();
		
		syncData = new XMLWriter(context);
	    pim = PIMManager.getInstance();
		controller = PisaController.getInstance();
		bDataTrans = controller.isBXmlTrans();
		// Message ids start at 1 for the init packet and grow by one after each successful
		// exchange.
		controller.getSyncHeader().setIMsgID(1);
		controller.setIContactIndex(0);
		controller.setICount(0);
		controller.setICmdID(0);
		controller.setBFinal(false);
		controller.setBGetData(false);
		controller.setBSyncData(false);
		controller.setBSyncInit(false);
		controller.setCancel(false);
		controller.setIFastAdd(0);
		controller.setIFastDelete(0);
		controller.setIFastReplace(0);
		controller.setISuccCount(0);
		controller.setEmptyNameCount(0);
		controller.setIDelContact(0);
		controller.setIRepContact(0);
		controller.setBWait(false);
		controller.setIAddContact(0);
		controller.setStrInfoUp(0);
		controller.setStrContent(0);
		// Captured now for reference only; sync reads it again from the controller when it starts.
		func = controller.getStrFunc();
		// The session start time; on success sync stores this value through DataStore.saveLastTime
		// as the last sync time.
		controller.setStrCurTime(String.valueOf(System.currentTimeMillis()));
		controller.setDelContactIds(null);
		controller.setBSendDataMap(false);
		controller.setProgressValue(0);

	}
	
    /**
     * Reads the configured server and credentials into the controller. Returns false when the
     * credentials (MEMBANK) or the PIM server address (other types) are null or empty, or when any
     * step throws; sync treats false as a configuration error.
     */
    public boolean isUserInfo() {
    	LoginInfo loginInfo;
    	String pimServer = SettingConfig.getInstance().getPimServer();
	    loginInfo = SettingConfig.getInstance().getLoginInfo();
		// Used only to pick the address parts written to the debug log.
		final int pimIdx = 1;
		String host,respURI;
    	try{
		// MEMBANK uses the saved login name and password with host, IP and sync URL from
		// SettingManager; every other server type takes its address from the PIM server setting
		// and its credentials from the AAS user info.
		if(PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK){
		    if(loginInfo.getName()==null || loginInfo.getPassword()==null || "".equals(loginInfo.getName()) || "".equals(loginInfo.getPassword())){
		    	
		    	return false;
		    }else{
				host = SettingManager.getInstance().getMemBankServerHost();
				respURI = SettingManager.getInstance().getMemBankServerIP();
				syncUrl = SettingManager.getInstance().getMemBankServerSyncUrl();
		        controller.setStrPhoneNum(loginInfo.getName());
		        controller.setPassword(loginInfo.getPassword());
		        LogUtil.d("SyncML", " loginInfo:" + loginInfo.getName());
		    }
		}

		else{
		    if(pimServer==null || "".equals(pimServer)){
		    	return false;
		    }else{
				String[] pimSplit = pimServer.split(":");
				LogUtil.d("SyncML", "pimSplit:" + pimSplit[pimIdx] + "  " + pimSplit[pimIdx+1]);
				host = pimSplit[1].substring(2);
				syncUrl = pimSplit[2].substring(pimSplit[2].indexOf("/"));
				respURI = pimServer.substring(0, pimServer.length() - syncUrl.length());
		        // Here the user id and token from AASManager act as the phone number and password.
		        controller.setStrPhoneNum(AASManager.getInstence().getUserInfo().getUserid());
		        controller.setPassword(AASManager.getInstence().getUserInfo().getToken());
		        LogUtil.d("SyncML", "pimServer:" + pimServer + " loginInfo:" + AASManager.getInstence().getUserInfo().getUserid());
		    }
		}
		LogUtil.d("SyncML", "Sync Host:" + host + " Sync respURI:" + respURI );
		controller.setStrHost(host);		
		controller.setStrRespURI(respURI);
    	}catch(Exception e){
    		LogUtil.e("SyncML", "isUserInfo exception:"+e.toString());
    		return false;
    	}
		return true;
    }

	/**
	 * reads the client contacts and analyses the local changes
	 * 
	 * @param syncListener
	 * @return boolean : true on success, false if cancelled
	 */
	private synchronized boolean localAnalysis(ActionHandlerListener syncListener){
		// Progress 2 marks the local read. The cancel flag may be set while contacts are read, so
		// it is checked right after.
		LogUtil.d(TIME_TAG, "Sync readCotnactStartTime:" + System.currentTimeMillis());
		controller.setProgressValue(2);
		/* read client contacts */
		pim.getVcardInfo2();
		LogUtil.d(TIME_TAG, "Sync readCotnactEndTime:" + System.currentTimeMillis());
		if (controller.isBIsCancal()) {
			LogUtil.d("SyncML", "SyncManager: line:202");
			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
			return false;
		} else {
			// Blocks here while another thread holds the controller's wait flag, so a pause takes
			// effect between reading and analysing.
			threadWait(controller);	
			// "fast" compares against the local changes (FAST_SYNC_LOCAL); "renew" and "backUp" do
			// a full local pass (SLOW_SYNC_LOCAL). Any other function skips analysis but still
			// reports success below.
			if(func.equals("fast")){
				LogUtil.d(TIME_TAG, "Sync syncLocalStartTime:" + System.currentTimeMillis());
				pim.syncLocalContact(PIMManager.FAST_SYNC_LOCAL,controller.getServerType());
				LogUtil.d(TIME_TAG, "Sync syncLocalEndTime:" + System.currentTimeMillis());
			}
			else if(func.equals("renew") || func.equals("backUp")){
				LogUtil.d(TIME_TAG, "Sync syncLocalStartTime:" + System.currentTimeMillis());
				pim.syncLocalContact(PIMManager.SLOW_SYNC_LOCAL,controller.getServerType());
				LogUtil.d(TIME_TAG, "Sync syncLocalEndTime:" + System.currentTimeMillis());
			}
			if (controller.isBIsCancal()){
				LogUtil.d("SyncML", "SyncManager: line:223");
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
				return false;
			} else {
				//no change
				handleActionSuccess(ActionHandlerListener.ActionTypes.LOGIN_FLOW,"local analysis no change" , syncListener);
				return true;
			}
		}   	
	}
	
	/**
	 * runs the syncml init phase and prepares the sync flags for the current function
	 * 
	 * @param syncListener
	 * @return boolean : true on success, false if cancelled
	 */
	
	private synchronized boolean doInitPhase(ActionHandlerListener syncListener){
		LogUtil.d(TIME_TAG, "Sync syncInitStartTime:" + System.currentTimeMillis());
		// Progress 3 marks the init exchange. syncInit reports failure only through the cancel
		// flag, which is checked at once.
		controller.setProgressValue(3);
		syncInit();	
		LogUtil.d(TIME_TAG, "Sync syncInitEndTime:" + System.currentTimeMillis());
		if(controller.isBIsCancal()){
			LogUtil.d("SyncML", "SyncManager: line:232");
			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
			return false;
		}
		else{
			threadWait(controller);
			// Must re-read the function here: syncInit may have switched the controller to "renew"
			// after a slow-sync alert or the renew marker in the reply.
			func = controller.getStrFunc();	
			if(controller.isBIsCancal()){	
				LogUtil.d("SyncML", "SyncManager: line:248");
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
				return false;
			}
			else{					
				
			    // BBackRenew is set on every successful init. BSyncInit is set for backUp, fast
			    // and restore, and for renew only when the controller's total contact count is not
			    // zero.
			    controller.setBBackRenew(true);
			    if (func.equals("backUp")) 
			    {
			        controller.setBSyncInit(true);
			    }
			    else if ((func.equals("renew")) && (controller.getContactInfo().getIContactTolCount() != 0)) 
			    {
			        controller.setBSyncInit(true);
			    }
			    else if (func.equals("fast")) 
			    {
			        controller.setBSyncInit(true);
			        // Fast sync also clears the controller's VContactsInfo before data is
			        // exchanged.
			        controller.clearVContactsInfo();
			    }
			    else if(func.equals("restore"))
			    {
			    	controller.setBSyncInit(true);
			    }
			    
				// Returns true even when no branch matched, for example for "upload" or for renew
				// with a zero contact count; in those cases BSyncInit keeps its earlier value.
				return true;
			}
		}
	}
	
	/**
	 * the syncml process
	 * 
	 * @param syncListener
	 * @return void
	 */
	public synchronized void sync(ActionHandlerListener syncListener) {	
		// Used only for the total duration written to the log on success.
		Long startTime = System.currentTimeMillis();
		LogUtil.d(TIME_TAG, "Sync syncStartTime:" + System.currentTimeMillis());
		// Progress stages as set in this class: 1 start, 2 local read, 3 init, 4 sending, 5
		// fetching server data, 6 map, 7 finished, whether the session succeeded or failed.
		controller.setProgressValue(1);		
		func = controller.getStrFunc();
		
	    // A missing or malformed configuration ends the session with ERROR_SYNC_CONFIG_DEFORMITY
	    // before any network traffic. Progress is left at 1 on this path.
	    if(isUserInfo() == true)
	    {
	        // Clears any cancel flag left from before, since every later step tests it.
	        controller.setBIsCancal(false);
	    }
	    else
	    {
		    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_CONFIG_DEFORMITY, null, syncListener);
		    return;
	    }

	    LogUtil.d("SyncML", "SyncManager: SyncML start");		    
		controller.setBFast(false);

		// Short-circuit order matters: for backUp and restore, localAnalysis is never called and
		// local contacts are not read here.
		if(func.equals("backUp") || func.equals("restore") || localAnalysis(syncListener) == true )
		{
			if( doInitPhase(syncListener))
			{
				LogUtil.d(TIME_TAG, "Sync sendSyncDataStartTime:" + System.currentTimeMillis());
				controller.setProgressValue(4);
				// Sends one client packet per pass until the parser sets BSyncData. After a pass
				// in which the server returned add, replace or delete data, that data is applied
				// and a map is sent before the next packet.
				while(!controller.isBSyncData()){
					LogUtil.d(TIME_TAG, "Send one packet syncdata  start time : " + System.currentTimeMillis());
					sendSyncData();
					
				    if (controller.isBIsCancal()) 
				    {
						LogUtil.d("SyncML", "SyncManager:line:274");
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
						controller.setProgressValue(7);
			            return;
				    } 
				    else 
				    {
			            // sendSyncData sets BSendDataMap when a reply held any add, replace or
			            // delete items; only then are local changes and a map packet needed.
			            if(controller.isBSendDataMap()) 
			            {				                	
		                    if (controller.getVAddData() != null && controller.getVAddData().size() != 0) 
		                    {
		                        LogUtil.d(TIME_TAG, "Sync addContactStartTime:" + System.currentTimeMillis());
		                        pim.addContactsByList();
		                        // The size is added to the success count before the list is
		                        // cleared; doing it the other way round would add zero.
		                        controller.setISuccCount(controller.getISuccCount() + controller.getVAddData().size());
		                        LogUtil.d(TIME_TAG, "Sync addContactEndTime:" + System.currentTimeMillis());
		                        controller.getVAddData().clear();
		                    }

		                    if (controller.getVReplaceData() != null && controller.getVReplaceData().size() != 0) 
		                    {
		                        LogUtil.d(TIME_TAG, "Sync replaceContactStartTime:" + System.currentTimeMillis());
		                        pim.replaceContacts();
		                        controller.setISuccCount(controller.getISuccCount() + controller.getVReplaceData().size());
		                        controller.getVReplaceData().clear();
		                        LogUtil.d(TIME_TAG, "Sync replaceContactEndTime:" + System.currentTimeMillis());
		                    }

		                    if (controller.getVDeleteData() != null && controller.getVDeleteData().size() != 0) 
		                    {
		                        // Delete items are only cleared here; the local batch delete near
		                        // the end of sync works from the controller's DelContactIds list
		                        // instead.
		                        controller.getVDeleteData().clear();
		                    }

		                    if (controller.isBIsCancal()) 
		                    {	                    	
		                        LogUtil.d("SyncML", "SyncManager:line:338");
		                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
		                        controller.setProgressValue(7);
		                        return;
		                    }
		                    
		                    LogUtil.d(TIME_TAG, "Sync syncMapStartTime:" + System.currentTimeMillis());	
		                    // The map packet confirms the applied items to the server; its reply
		                    // can carry more data for the next pass.
		                    syncMap();
		                    LogUtil.d(TIME_TAG, "Sync syncMapEndTime:" + System.currentTimeMillis());
			        	}
					LogUtil.d(TIME_TAG, "Send one packet syncdata  end time : " + System.currentTimeMillis());
				    }
				}

			    // For backUp the success count is replaced by the size of VContactList, or 0 when
			    // the list is null, whatever the loop counted.
			    if(func.equals("backUp")){
				if(controller.getVContactList() != null){
						controller.setISuccCount(controller.getVContactList().size());
					}else{
						controller.setISuccCount(0);
					}
				}
			    LogUtil.d(TIME_TAG, "Sync sendSyncDataEndTime:" + System.currentTimeMillis());
		            if (controller.isBIsCancal()){
			            LogUtil.d("SyncML", "SyncManager:line:280");
				    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
				    controller.setProgressValue(7);
	                    return;
		            }
				else
				{
					// Gives a pending pause a chance to take effect before the server-to-client
					// phase.
					threadWait(controller);
					// backUp skips this whole phase; the other four functions fetch the server's
					// changes.
					if (func.equals("renew") ||
					    func.equals("fast") ||
					    func.equals("upload")||
					    func.equals("restore") )
					{
						LogUtil.d(TIME_TAG, "Sync getSyncDataStartTime:" + System.currentTimeMillis());
						controller.setProgressValue(5);
						// When the send phase already had server data and answered with a map, the
						// first reqSync fetch is skipped and the loops below carry on from there.
						if(controller.isBSendDataMap() == false) {
							LogUtil.d(TIME_TAG, "get one syncdata from server start time : " + System.currentTimeMillis());
							getSyncData();
							LogUtil.d(TIME_TAG, "get one syncdata from server end time : " + System.currentTimeMillis());
						}							
						LogUtil.d(TIME_TAG, "Sync getSyncDataEndTime:" + System.currentTimeMillis());
						if(controller.isBIsCancal())
						{	
							LogUtil.d("SyncML", "SyncManager:line:293");
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
							controller.setProgressValue(7);
	                        return;
						}
						else{
							// A non-zero change count marks the session as renewed and sets
							// BNumChange and BSyncInit before the server's data is processed.
							if(!controller.getStrNumberOfChanges().equals("0")){
								controller.setBNumChange(true);
								controller.setBRenewed(true);
								controller.setBSyncInit(true);
								LogUtil.d(TIME_TAG, "Sync handleServerDataStartTime:" + System.currentTimeMillis());
								// Each pass applies the add and replace lists the last reply
								// filled, then sends a map. Nothing in this method sets BGetData,
								// so the loop ends only when calls made inside it, or another
								// thread, set it, or when a cancel returns early.
								while(!controller.isBGetData()){
									LogUtil.d(TIME_TAG, "get other syncdata from server start time : " + System.currentTimeMillis());
 
									LogUtil.d(TIME_TAG, "client db operation start time : " + System.currentTimeMillis());
								    if (controller.isBIsCancal()) 
								    {
										LogUtil.d("SyncML", "SyncManager:line:307");
										handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
										controller.setProgressValue(7);
			                            return;
								    } 
								    else                                			    	
								    {							        									    	
				                        if (controller.getVAddData() != null && controller.getVAddData().size() != 0) 
				                        {
				                            LogUtil.d(TIME_TAG, "Sync addContactStartTime:" + System.currentTimeMillis());
				                            pim.addContactsByList();
				                            controller.setISuccCount(controller.getISuccCount() + controller.getVAddData().size());
				                            LogUtil.d(TIME_TAG, "Sync addContactEndTime:" + System.currentTimeMillis());
				                            controller.getVAddData().clear();
				                        }

				                        if (controller.getVReplaceData() != null && controller.getVReplaceData().size() != 0) 
				                        {
				                            LogUtil.d(TIME_TAG, "Sync replaceContactStartTime:" + System.currentTimeMillis());
				                            pim.replaceContacts();
				                            controller.setISuccCount(controller.getISuccCount() + controller.getVReplaceData().size());
				                            controller.getVReplaceData().clear();
				                            LogUtil.d(TIME_TAG, "Sync replaceContactEndTime:" + System.currentTimeMillis());
				                        }

				                        if (controller.getVDeleteData() != null && controller.getVDeleteData().size() != 0) 
				                        {
				                            controller.getVDeleteData().clear();
				                        }

				                        if (controller.isBIsCancal()) 
				                        {	                    	
				                            LogUtil.d("SyncML", "SyncManager:line:338");
				                            handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
				                            controller.setProgressValue(7);
				                            return;
				                        }
				                    }


									LogUtil.d(TIME_TAG, "client db operation end time : " + System.currentTimeMillis());

									LogUtil.d(TIME_TAG, "Sync syncMapStartTime:" + System.currentTimeMillis());

									controller.setProgressValue(6);
									syncMap();
									LogUtil.d(TIME_TAG, "Sync syncMapEndTime:" + System.currentTimeMillis());
									LogUtil.d(TIME_TAG, "get other syncdata from server end time : " + System.currentTimeMillis());
								}
								
							}else{
							    if (controller.isBIsCancal()){
	    						    	LogUtil.d("SyncML", "SyncManager:line:354");
	    							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
								    controller.setProgressValue(7);
	                                return;
							    }

								// With no changes reported, a map is sent first and the same
								// apply-and-map loop then runs until BGetData is set.
								LogUtil.d(TIME_TAG, "Sync handleSyncMapStartTime:" + System.currentTimeMillis());	
								syncMap();
								while(!controller.isBGetData()){
									LogUtil.d(TIME_TAG, "get another syncdata from server start time : " + System.currentTimeMillis());
								    if (controller.isBIsCancal()) 
    								{
										LogUtil.d("SyncML", "SyncManager:line:307");
										handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
										controller.setProgressValue(7);
			                            return;
								    } 
									LogUtil.d(TIME_TAG, "clientss db operation start time : " + System.currentTimeMillis());

				                        if (controller.getVAddData() != null && controller.getVAddData().size() != 0) 
				                        {
				                            LogUtil.d(TIME_TAG, "Sync addContactStartTime:" + System.currentTimeMillis());
				                            pim.addContactsByList();
				                            controller.setISuccCount(controller.getISuccCount() + controller.getVAddData().size());
				                            LogUtil.d(TIME_TAG, "Sync addContactEndTime:" + System.currentTimeMillis());
				                            controller.getVAddData().clear();
				                        }

				                        if (controller.getVReplaceData() != null && controller.getVReplaceData().size() != 0) 
				                        {
				                            LogUtil.d(TIME_TAG, "Sync replaceContactStartTime:" + System.currentTimeMillis());
				                            pim.replaceContacts();
				                            controller.setISuccCount(controller.getISuccCount() + controller.getVReplaceData().size());
				                            controller.getVReplaceData().clear();
				                            LogUtil.d(TIME_TAG, "Sync replaceContactEndTime:" + System.currentTimeMillis());
				                        }

				                        if (controller.getVDeleteData() != null && controller.getVDeleteData().size() != 0) 
				                        {
				                            controller.getVDeleteData().clear();
				                        }

									LogUtil.d(TIME_TAG, "clientss db operation end time : " + System.currentTimeMillis());								
									if (controller.isBIsCancal()) 
				                        {	                    	
				                            LogUtil.d("SyncML", "SyncManager:line:338");
				                            handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
				                            controller.setProgressValue(7);
				                            return;
				                        }									
									LogUtil.d(TIME_TAG, "Sync syncMapStartTime:" + System.currentTimeMillis());
									controller.setProgressValue(6);
									syncMap();
									
									LogUtil.d(TIME_TAG, "Sync syncMapEndTime:" + System.currentTimeMillis());
									LogUtil.d(TIME_TAG, "get another syncdata from server end time : " + System.currentTimeMillis());								
								}
								LogUtil.d(TIME_TAG, "Sync handleSyncMapEndTime:" + System.currentTimeMillis());	
									
							}
							LogUtil.d(TIME_TAG, "Sync handleServerDataEndTime:" + System.currentTimeMillis());
						}
					}
					
					if (controller.isBIsCancal())
						{
							LogUtil.d("SyncML", "SyncManager:line:364");
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
						controller.setProgressValue(7);
	                    return;
					}
					else{
						// Last pause point before local deletes and the final success report.
						threadWait(controller);
						
						controller.setStrContent(1);
							
						LogUtil.d(TIME_TAG, "update crc and delete contact start time : " + System.currentTimeMillis());	
						// Batch-deletes the local contacts gathered in DelContactIds for this
						// server type; an empty or null list skips the call.
						if(controller.getDelContactIds() !=null && controller.getDelContactIds().size() > 0)
						    contactDbHelper.deleteContactByBatch(controller.getDelContactIds(),controller.getServerType());
						
						LogUtil.d(TIME_TAG, "update crc and delete contact end time : " + System.currentTimeMillis());
						if (controller.isBIsCancal())
							{
								LogUtil.d("SyncML", "SyncManager:line:371");
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SYNC_FAILURE, null, syncListener);
							controller.setProgressValue(7);
		                    return;
						}
						else
						{
							// A missing listener is only logged; handleActionSuccess is still
							// called with the listener passed in.
							if (listener == null) {
								LogUtil.d("SyncML", "SyncManager: this.listener is null");
							}
							LogUtil.d(TIME_TAG, "local mapping,get lguid start time  : " + System.currentTimeMillis());
							// Stores the session start time taken in the constructor, not the
							// finish time, as this server type's last sync time.
							DataStore.getInstance().saveLastTime(controller.getStrCurTime(), controller.getServerType());
							handleActionSuccess(action, null, syncListener);
							// Clears the deletion list so a later session on the shared controller
							// starts without stale ids.
							controller.setDelContactIds(null);
							controller.setProgressValue(7);
							LogUtil.d(TIME_TAG, "local mapping,get lguid end time  : " + System.currentTimeMillis());
							LogUtil.d("SyncML", "SyncManager: SyncML Success");	
							LogUtil.d(TIME_TAG, "Sync syncEndTime>>>>>>>>>>>>>>>:"+System.currentTimeMillis()+" syncml need time : "+(System.currentTimeMillis()-startTime));							
							return;
						}					
					}
					
				}		
			}
			else
			{
				// doInitPhase has already reported the failure, so only the progress is closed
				// here.
				controller.setProgressValue(7);
			    return;
			}				
		}
		else
		{
			// Reached only when localAnalysis returned false, and it has already reported the
			// failure.
			controller.setProgressValue(7);
		}
	}
					    
	/**
	 * the syncml init process
	 * 
	 * @return void
	 */
	private synchronized void syncInit() {
		String connectUrl;
		
		controller.setStrSyncStatus("init");
		// The packet is built before any network work, using the function and credentials
		// isUserInfo and the constructor placed on the controller.
		clientSyncInfo = syncData.createSyncData("init").getBytes();
		
		String serverName = controller.getStrRespURI();
		if(PisaController.getInstance().getServerType() == SyncContactManager.SYNC_SERVER_TYPE_MEMBANK){
			connectUrl = serverName;
		}
		else{
			connectUrl = serverName + syncUrl;
		}

		// Pause point just before the first connection.
		threadWait(controller);

		HttpURLConnection hc = httpConn.connectServer(connectUrl, context);
		
		// A null connection means the connect failed; the session is cancelled without a send.
		if (hc==null) {
			controller.setBIsCancal(true);
			return;
		}
		else
		{	
		    try 
		    {
		        threadWait(controller);					
		        httpConn.sendToServer(hc, clientSyncInfo);
		        
				if (controller.isBIsCancal()) {
					return;
				} else {					
					// Only the media type before the first ';' is compared:
					// "application/vnd.syncml+xml; charset=UTF-8" gives
					// "application/vnd.syncml+xml", which passes. A missing header skips the
					// check.
					String headerField = hc.getHeaderField("Content-Type");
					LogUtil.d("SyncML", "SyncManager: line:437 HeaderField:" + headerField);
					if(headerField!=null){
						String[] subStr = headerField.split(";");
						if(!(subStr[0].equals("application/x-gxml") || subStr[0].equals("application/vnd.syncml+xml"))){
							 // Any other media type leads to one reconnect and resend of the same
							 // init bytes; a second wrong type cancels the session.
							 hc = httpConn.connectServer(connectUrl, context);
							 
								if (hc==null) {
									controller.setBIsCancal(true);
									return;
								}
								else{
									httpConn.sendToServer(hc, clientSyncInfo);
								}
							 
							if (controller.isBIsCancal()) {
								return;
							} else if ((headerField = hc.getHeaderField("Content-Type")) != null
									&& !(headerField.split(";")[0].equals("application/x-gxml") || headerField.split(";")[0].equals("application/vnd.syncml+xml"))) {
								controller.setBIsCancal(true);
								return;
							}
						}
					}
					if (controller.isBIsCancal()) {
						return;
					}
					// The reply is read over the connection that passed the check, which may be
					// the second one.
					serverInitInfo = httpConn.readFromServer(hc);
				}
		    } 
		    finally 
		    {
		        // Runs on every path out of the try, including the early returns, so the active
		        // connection is always released.
		        if (hc != null) {
		            hc.disconnect();
		        }
		    }    

			if (controller.isBIsCancal()) {
				return;
			} else {
						
				
				threadWait(controller);
					
				// A null reply counts as a failed exchange.
				if(serverInitInfo == null){
					controller.setBIsCancal(true);
					return;
					}
					
			    threadWait(controller);
					
			    text = new String(serverInitInfo);
				LogUtil.d("SyncML", "SyncManager: line:505:");				
				// When the reply contains this Data element, both the controller and the writer
				// switch to "renew", so later packets are built for renew.
				if(new String(serverInitInfo).indexOf("<Data>508</Data>") != -1)
				{
					LogUtil.d("SyncML", "SyncManager: line:511 Alert Renew:<Data>508</Data>");
					controller.setStrFunc("renew");
					syncData.setSyncFunc("renew");
				}
				
				// The header must be parsed first; the status and command parsers read the same
				// bytes and rely on the controller's state.
				xmlParser.parserSyncHeader(serverInitInfo);
				
				if (controller.isBIsCancal()) {
						return;
				} else {
					
					xmlParser.parserSyncStatus(serverInitInfo);
					if (controller.isBIsCancal()) {
						return;
					} else {

						String status;
						ArrayList<ServerStatusInfo> v = (ArrayList<ServerStatusInfo>) controller
								.getVStatusInfo();
						// check password
						for (int i = 0; i < v.size(); i++) {
	
							ServerStatusInfo statusInfo = v.get(i);
							status = statusInfo.getStrData();

							// A login error in any status cancels at once, whatever command it
							// belongs to.
							if (String.valueOf(ConstValue.LOGIN_INFO_ERROR)
									.equals(status)) {
								controller.setBIsCancal(true);
								LogUtil.d("SyncML", "SyncManager: line:542 Password Failed:");
								return;
							}
							if (func.equals("backUp")
									|| func.equals("renew")
									|| func.equals("fast")
									|| func.equals("upload")
								    || func.equals("restore")) {
								// Several SyncHdr status codes each end the session: login error,
								// user already syncing, the again code, server busy, server
								// failure and unsupported SyncML version.
								if (statusInfo.getStrCmd().equals("SyncHdr"))
								{
									if (String.valueOf(ConstValue.LOGIN_INFO_ERROR)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.USER_SYNCING)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.CREN_AGAIN)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.SERVER_BUSY)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.SERVER_FAILURE)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.SYNCML_VERSION_UNSURPPORT)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									}
	
								}
								else if (statusInfo.getStrCmd().equals("Alert")) {
									if (String.valueOf(ConstValue.SLOW_SYNC)
											.equals(status)) {
										controller.setStrFunc("renew");
									}
								}
							}
						} // for
		
						threadWait(controller);
						// parse the server's init response
						xmlParser.parserSyncInit(serverInitInfo);
			
						if (controller.isBIsCancal()) {
							return;
						} else {
							xmlParser.parseServerSyncCmd(serverInitInfo);
		
							if (controller.isBIsCancal()) {
								return;
							} else {
								// Message id goes up by one only after a complete, uncancelled
								// init exchange; for example 1 becomes 2 for the first sync
								// packet.
								iMsgID = controller.getSyncHeader().getIMsgID();
								iMsgID++;
								controller.getSyncHeader().setIMsgID(iMsgID);
	
							}
						}
					}
				}		
			}
		}
	}

	/**
	 * the syncml send sync data process
	 * 
	 * @return void
	 */
	private synchronized void sendSyncData() {		
		ArrayList<ServerStatusInfo> v;
		controller.setStrSyncStatus("sync");	
		// From here on packets go to the response URI from the server's reply header, not the
		// configured address.
		controller.setStrRespURI(controller.getServerHeader().getStrRespURI());
		LogUtil.d(TIME_TAG, "client make one sync packet start time: " + System.currentTimeMillis());
		clientSyncInfo = syncData.createSyncData("sync").getBytes();
		LogUtil.d(TIME_TAG, "client make one sync packet end time: " + System.currentTimeMillis());
		LogUtil.d(TIME_TAG, "client send one sync packet start time: " + System.currentTimeMillis());
		HttpURLConnection hc = httpConn.connectServer(controller.getServerHeader()
				.getStrRespURI(), context);

		if (hc==null) {
			controller.setBIsCancal(true);
			return;
		}
		else{
			try 
			{
				httpConn.sendToServer(hc, clientSyncInfo);
				if (controller.isBIsCancal()) {					
					return;
				} else {	
					
					serverInitInfo = httpConn.readFromServer(hc);
					LogUtil.d(TIME_TAG, "client send one sync packet and get responce from server time: " + System.currentTimeMillis());
				}
			}
			finally 
			{
				// hc is known to be non-null here, so the finally block can disconnect it
				// directly.
				hc.disconnect();
				
			}
			
		}
		if (controller.isBIsCancal()) {	
			return;
		} else {	
			if(serverInitInfo == null){
				controller.setBIsCancal(true);
				return;
				}

			LogUtil.d(TIME_TAG, "client uncompress and parse serverinfo start time: " + System.currentTimeMillis());
			text = new String(serverInitInfo);
			LogUtil.d("SyncML", "SyncManager: line:687 Text:");				
			xmlParser.parserSyncHeader(serverInitInfo);
			if (controller.isBIsCancal()) {		
					return;
			} else {
				xmlParser.parserSyncStatus(serverInitInfo);
				if (controller.isBIsCancal()) {			
					return;
				} else {				
					xmlParser.parseServerSyncCmd(serverInitInfo);
					if (controller.isBIsCancal()) {	
						return;
					} else {

						v = (ArrayList<ServerStatusInfo>) controller.getVStatusInfo();
						ServerStatusInfo statusInfo;
						String status;				
						// The size is read once, so the bound stays fixed for the whole loop.
						for (int i = 0, vSize = v.size(); i < vSize; i++) {

							statusInfo = v.get(i);
							LogUtil.d("SyncML", "SyncManager: line:718 sendSyncData :" + func + ":" + statusInfo.getStrCmd() + " status:" + statusInfo.getStrData());
							status = statusInfo.getStrData();

							// Status checks run only for these functions and for "fast"; for
							// "upload" the loop only logs.
							if (func.equals("backUp")
									|| func.equals("renew")
									|| func.equals("restore")) {
								if (statusInfo.getStrCmd().equals("SyncHdr")) {
									if (String.valueOf(ConstValue.LOGIN_INFO_ERROR).equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.USER_SYNCING)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}
								} else if (statusInfo.getStrCmd().equals(
										"Replace")) {
									// DB_DEAL_ERROR or SERVER_FAILURE on a Replace ends the
									// session.
									if (status
											.equals(String.valueOf(ConstValue.DB_DEAL_ERROR))) {
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}
									// Every REPLACE_SUCC raises ICount. In renew, both SUCC and
									// REPLACE_SUCC also raise ICountSucc, so one status can bump
									// two counters.
									if (status.equals(String.valueOf(ConstValue.REPLACE_SUCC))) {
										controller.setICount(controller.getICount()+1);
									}
									if (func.equals("renew") && (status.equals(String.valueOf(ConstValue.SUCC))
											|| status.equals(String.valueOf(ConstValue.REPLACE_SUCC)))) {
										controller.setICountSucc(controller.getICountSucc()+1);
									}
								} else if (statusInfo.getStrCmd().equals(
										"Sync")) {
									if (status
											.equals(String.valueOf(ConstValue.DB_DEAL_ERROR))) {
										LogUtil.d("SyncManager ", "Backup contact return 510 error>>>>>>>>>>>>>>>>>");
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}
								}
							}
							else if (func.equals("fast")) {//fast
								if (statusInfo.getStrCmd().equals("SyncHdr")) {
									if (String.valueOf(ConstValue.LOGIN_INFO_ERROR).equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (String.valueOf(ConstValue.USER_SYNCING)
											.equals(status)) {
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}
								} else if (statusInfo.getStrCmd().equals(
										"Replace")) {
									if (status
											.equals(String.valueOf(ConstValue.DB_DEAL_ERROR))) {
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}else if(status.equals(String.valueOf(ConstValue.SUCC))){
										LogUtil.d("SyncML", "SyncManager: line:829 Fast replace success status :" + status);
										controller.setIFastReplace(controller.getIFastReplace()+1);//replace
									}
								} else if (statusInfo.getStrCmd().equals("Add")) {
									if (status
											.equals(String.valueOf(ConstValue.DB_DEAL_ERROR))) {
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}else if(status.equals(String.valueOf(ConstValue.REPLACE_SUCC))){
										LogUtil.d("SyncML", "SyncManager: line:852 Fast add success status :" + status);
										controller.setIFastAdd(controller.getIFastAdd()+1);//add
									}
								} else if (statusInfo.getStrCmd().equals("Delete")) {
									if (status
											.equals(String.valueOf(ConstValue.DB_DEAL_ERROR))) {
										controller.setBIsCancal(true);
										return;
									} else if (status
											.equals(String.valueOf(ConstValue.SERVER_FAILURE))) {
										controller.setBIsCancal(true);
										return;
									}else if(status.equals(String.valueOf(ConstValue.SUCC))){
										LogUtil.d("SyncML", "SyncManager: line:877 Fast delete success status :" + status);
										controller.setIFastDelete(controller.getIFastDelete()+1);//delete
									}
								} 
							}
						}//for
							
					    // The add, replace and delete parsers fill the controller's lists. Any
					    // non-empty list sets BSendDataMap so sync applies the data and sends a
					    // map.
					    xmlParser.parserSyncAddData(serverInitInfo);
					    if(controller.isBIsCancal())
					    {							    
					    	return;
					    } 
					    else 
					    {
					    	if (controller.getVAddData() != null && controller.getVAddData().size() > 0) 
					    	{
					    		// This method only ever sets the flag to true; the constructor is
					    		// where this class resets it.
					    		controller.setBSendDataMap(true);
					    	}

					    	xmlParser.parserSyncReplaceData(serverInitInfo);

					    	if (controller.isBIsCancal()) 
					    	{					         
					        	return;
					        } 
					        else 
					        {
					        	if (controller.getVReplaceData() != null && controller.getVReplaceData().size() > 0) 
					        	{
					        		controller.setBSendDataMap(true);
					        	}

					        	xmlParser.parserSyncDeleteData(serverInitInfo);

					        	if (controller.isBIsCancal()) 
					        	{
					        		return;
					        	} 
					        	else 
					        	{
					        		if (controller.getVDeleteData() != null && controller.getVDeleteData().size() > 0) 
					        		{
					        			controller.setBSendDataMap(true);
					        		}
					        	}
					        }
					    }

						if (controller.isBIsCancal()) {					
							return;
						} else {
							// Message id goes up only after the whole reply was parsed without a
							// cancel.
							iMsgID = controller.getSyncHeader().getIMsgID();
							iMsgID++;
							controller.getSyncHeader().setIMsgID(iMsgID);
							LogUtil.d(TIME_TAG, "client uncompress and parse serverinfo end time: " + System.currentTimeMillis());
						}

					}
				}
			}

		}

	}

	/**
	 * the syncml get sync data process
	 * 
	 * @return void
	 */
	private synchronized void getSyncData() {
		String respURI;
			
		respURI = controller.getServerHeader().getStrRespURI();
		controller.setStrRespURI(respURI);
		LogUtil.d(TIME_TAG, "get one syncdata, make packet start time : " + System.currentTimeMillis());
		// The reqSync packet goes to the server's response URI, which is also stored as the
		// controller's current one.
		clientSyncInfo = syncData.createSyncData("reqSync").getBytes();
		LogUtil.d(TIME_TAG, "get one syncdata, make packet end time : " + System.currentTimeMillis());
		LogUtil.d(TIME_TAG, "get one syncdata, send packet start time : " + System.currentTimeMillis());

		HttpURLConnection hc = httpConn.connectServer(respURI, context);

		if (hc==null) {
			controller.setBIsCancal(true);
			return;
		}
		else{
			try 
			{
				httpConn.sendToServer(hc, clientSyncInfo);
				if (controller.isBIsCancal()) {
					return;
				} else {
					serverInitInfo = httpConn.readFromServer(hc);
					LogUtil.d(TIME_TAG, "get one syncdata, send packet then receiver server data end time : " + System.currentTimeMillis());
				}
			}
			finally 
			{
				// The connection is released before parsing, so parse errors cannot leave it open.
				hc.disconnect();
				
			}
			
		}
		if (controller.isBIsCancal()) {
			return;
		}else{
			if(serverInitInfo == null){
				controller.setBIsCancal(true);
				return;
				}
			text = new String(serverInitInfo);
			LogUtil.d("SyncML", "SyncManager: SyncML ReadGet line:967 Text:");				
			LogUtil.d(TIME_TAG, "ReadGet after");

			LogUtil.d(TIME_TAG, "parserServerStartTime:" + System.currentTimeMillis());
			LogUtil.d(TIME_TAG, "get one syncdata, parse server info start time : " + System.currentTimeMillis());	
			xmlParser.parserSyncHeader(serverInitInfo);

			if (controller.isBIsCancal()) {
				return;
			} else {
				xmlParser.parserSyncStatus(serverInitInfo);
				if (controller.isBIsCancal()) {
					return;
				} else {
					xmlParser.parseServerSyncCmd(serverInitInfo);

					if (controller.isBIsCancal()) {
						return;
					} else {
						// Unlike sendSyncData, this reply also has its sync info parsed; per the
						// caller, the number of changes sync tests comes from this exchange.
						xmlParser.parserSyncInfo(serverInitInfo);
						if(controller.isBIsCancal()) {	
							return;
					    } 
						else 
					    {
					    	xmlParser.parserSyncAddData(serverInitInfo);
					    	if (controller.isBIsCancal()) 
					    	{					         
					        	return;
					        } 
					        else 
					        {
					        	
					        	xmlParser.parserSyncReplaceData(serverInitInfo);

					        	if (controller.isBIsCancal()) 
					        	{					         
					            	return;
					            } 
					            else 
					            {
					            	
					            	xmlParser.parserSyncDeleteData(serverInitInfo);

					            	if (controller.isBIsCancal()) 
					            	{
					            		return;
					            	} 
							         else {
									LogUtil.d(TIME_TAG, "parserServerEndTime:" + System.currentTimeMillis());
									// Reached only when every parser finished without a cancel.
									iMsgID = controller.getSyncHeader().getIMsgID();
									iMsgID++;
									controller.getSyncHeader().setIMsgID(iMsgID);
									LogUtil.d(TIME_TAG, "get one syncdata, parse server info end time : " + System.currentTimeMillis());
									}
					        	}
					        }
					    }
					}
				}
			}
		}
	}

	/**
	 * the syncml sync map process
	 * 
	 * @return void
	 */
	private synchronized void syncMap() {
		String respURI;
		
		respURI = controller.getServerHeader().getStrRespURI();
		controller.setStrRespURI(respURI);
		LogUtil.d(TIME_TAG, "client make map packet start time : " + System.currentTimeMillis());
		// A fresh writer is used for each map, so the shared syncData writer keeps its own state
		// for sync packets.
		XMLWriter mapData = new XMLWriter(context);

		clientSyncInfo = mapData.createSyncData("map").getBytes();

		LogUtil.d(TIME_TAG, "client make map packet end time : " + System.currentTimeMillis());
		LogUtil.d(TIME_TAG, "client send one map packet start time : " + System.currentTimeMillis());

		HttpURLConnection hc = httpConn.connectServer(respURI, context);

		if (hc==null) {
			controller.setBIsCancal(true);
			return;
		}
		else{
			try 
			{
				httpConn.sendToServer(hc, clientSyncInfo);
				if (controller.isBIsCancal()) {
					return;
				}
				serverInitInfo = httpConn.readFromServer(hc);
				LogUtil.d(TIME_TAG, "client send one map then receive server data end time : " + System.currentTimeMillis());
			}
			finally 
			{
				hc.disconnect();
				
			}
			
		}
		if (controller.isBIsCancal()) {
			return;
		}else{
			if(serverInitInfo == null){
				controller.setBIsCancal(true);
				return;
				}
			
			LogUtil.d(TIME_TAG, "client parse map data start time : " + System.currentTimeMillis());
			text = new String(serverInitInfo);
			LogUtil.d("SyncML", "SyncManager: SyncML ReadMap line:1082 Text:");				
			xmlParser.parserSyncHeader(serverInitInfo);
			if (controller.isBIsCancal()) {
					return;
			} else {
				xmlParser.parserSyncStatus(serverInitInfo);
				if (controller.isBIsCancal()) {
								return;
				} else {
					// The early exit applies only when the controller is marked final; otherwise
					// further data is always parsed.
					if (controller.isBFinal()){
						String status = "";
						ArrayList<ServerStatusInfo> v = (ArrayList<ServerStatusInfo>) controller.getVStatusInfo();
						for (int i = 0; i < v.size(); i++) {							
							ServerStatusInfo statusInfo = v.get(i);
							// If the reply has several Map statuses, the last one wins; with none,
							// status stays "" and the data parsing goes on.
							if(statusInfo.getStrCmd().equals("Map")){
								status = statusInfo.getStrData();
							}
						}
						// On this early exit the message id is not incremented and the add,
						// replace and delete lists are not refilled.
						if(status.equals(String.valueOf(ConstValue.SUCC))){//map success then return
							return;
						}
					}
					
				     // Fills the lists that the callers' loops apply on their next pass.
				     xmlParser.parserSyncAddData(serverInitInfo);
				     if(controller.isBIsCancal()) 
				    {	
				    	return;
				    } 
					else 
				    {
				    	xmlParser.parserSyncReplaceData(serverInitInfo);

				    	if (controller.isBIsCancal()) {					         
				        	return;
				        } 
				        else 
				        {	
				        	xmlParser.parserSyncDeleteData(serverInitInfo);

				        	if (controller.isBIsCancal()) 
				        	{
				        		return;
				        	} 
				        	else 
				        	{
				        		iMsgID = controller.getSyncHeader().getIMsgID();
				        		iMsgID++;
				        		controller.getSyncHeader().setIMsgID(iMsgID);
				    			LogUtil.d(TIME_TAG, "client parse map data end time : " + System.currentTimeMillis());
				    		}
				        }
				    }
				}

			}
		}
	}

	/**
	 * Fetches server ids for local contacts. Fast sync asks first for the contacts just added,
	 * then for every contact whose guid is null, and finally for all contacts, stopping as soon as
	 * one request succeeds. Other functions ask for all contacts at once. Returns the result of
	 * the last request made.
	 */
	public boolean localMapping(){
        if (LogUtil.isDebuggable()) {
            LogUtil.d("SyncML", "localMapping start");
        }

        boolean resultSuccess = true;
        /* get client's lguid */
        if (func.equals("fast"))
        {
            // When no contacts were added in fast sync, no request is made and the result stays
            // true.
            if(controller.getAddContactIds().size() > 0){
                //get contacts lguid by addContactIds
                resultSuccess =  multiLocalMaping(controller.getAddContactIds());
                if(!resultSuccess){
                    //get contacts lguid by luids that no guid
                    resultSuccess =  multiLocalMaping(contactDbHelper.getLuidByIsNullGuid());
                    if(!resultSuccess){
                        resultSuccess = HttpContactManager.getInstance().getContactsLGUID(null, null, ActionHandlerListener.ActionTypes.GET_ALL_CONTACT_LGUID);
                    }
                }
            }
        }else{
            resultSuccess = HttpContactManager.getInstance().getContactsLGUID(null, null, ActionHandlerListener.ActionTypes.GET_ALL_CONTACT_LGUID);
        }

        // After a backup, group ids in the local database are updated whatever the mapping result.
        if(func.equals("backUp"))
        {
            contactDbHelper.updateGroupIdByBackupSync();
        }
        return resultSuccess;
    }

    /**
     * Requests server ids for a list of local ids in batches of at most 100. It stops at the first
     * failed batch, empties the list given to it and returns the last result; a null or empty list
     * makes no request and returns true.
     */
    public boolean multiLocalMaping(List<String> contactList){
        boolean result = true;
        if(contactList != null && contactList.size()>100){
            List<String> luids = new ArrayList<String>();
            int max=100;
            // The batch count is rounded: 250 ids give round(2.5) = 3 batches of 100, 100 and 50,
            // while 240 give round(2.4) = 2, so the last batch takes ids 100 to 239, 140 of them.
            int requestCount=Math.round(contactList.size() / 100.0f);

            for(int i=0; i<requestCount ; i++) {
                if (i < requestCount-1) {
                    // subList returns a view of the caller's list, not a copy.
                    luids = contactList.subList(i * max, (i + 1) * max);
                }else{
                    luids = contactList.subList(i * max, contactList.size());
                }
                result = HttpContactManager.getInstance().getContactsLGUID(luids, null, ActionHandlerListener.ActionTypes.GET_CONTACT_LGUID);
                if(!result){break;}
            }
            // Clearing the last view removes those entries from contactList itself; the clear
            // below then empties the rest, so the caller's list is always empty afterwards.
            luids.clear();
        }else if(contactList!=null && contactList.size() > 0 && contactList.size()<=100){
            result = HttpContactManager.getInstance().getContactsLGUID(contactList, null, ActionHandlerListener.ActionTypes.GET_CONTACT_LGUID);
        }
        if(contactList!=null){
            contactList.clear();
        }
        return result;
    }

	/**
	 * Blocks the sync thread while the controller's wait flag is set. Another thread must clear
	 * the flag and call notify or notifyAll on the same controller to resume it.
	 */
	private void threadWait(PisaController pisaController)
	{
		try 
		{
			synchronized(pisaController) 
			{
				// A while loop rather than an if re-checks the flag after every wake-up, so a
				// spurious wake-up cannot resume the session early.
				while(pisaController.isBWait()) 
				{	

					LogUtil.e("SyncThread-threadWait()-1366", "start wait()");
					pisaController.wait();
					LogUtil.e("SyncThread-threadWait()-1379", "end wait()");
				}
			}
		} 

		catch(InterruptedException e) 
		{
							
			// An interrupt while paused is turned into a cancel; the next cancel check in sync
			// then reports failure.
			pisaController.setBIsCancal(true);
			LogUtil.e("SyncThread-threadWait()-1377", e.getMessage());
		}
	
	}
	/**
	 * Stores the listener in the inherited field; sync only logs when it is null and reports
	 * through the listener passed to it.
	 */
	public void syncCallback(ActionHandlerListener listener) {
		this.listener = listener;
	}

	/**
	 * Releases the contact list held by the PIM manager; the null check guards an instance whose
	 * pim was not set.
	 */
	public void clearPimData(){
		if(pim!=null) pim.clearContactList();
	}
}
