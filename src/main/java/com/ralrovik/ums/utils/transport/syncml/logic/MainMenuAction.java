/*
 * Static entry points that forward contact sync operations to the pim classes. backUp, reStore and
 * syncFromClient each create a new worker, run it and then return true, without passing the
 * callback on. quickSync hands the callback to FastSyncObserver's singleton and returns its
 * result. The configuration methods forward to SettingConfig's singleton.
 */
package com.ralrovik.ums.utils.transport.syncml.logic;

import android.content.Context;

import com.ralrovik.ums.utils.transport.syncml.pim.ContactsBackup;
import com.ralrovik.ums.utils.transport.syncml.pim.ContactsRestore;
import com.ralrovik.ums.utils.transport.syncml.pim.ContactsUpload;
import com.ralrovik.ums.utils.transport.syncml.pim.FastSyncObserver;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;
import com.ralrovik.ums.utils.transport.syncml.pim.SyncCallback;

public class MainMenuAction{

	public static final String SYNC_TAG = "SyncML";
	
	/**
	 * Returns true once backupData returns; an exception thrown by it propagates to the caller.
	 */
	public static boolean backUp(SyncCallback call){
		ContactsBackup backup = new ContactsBackup();
		backup.backupData();
		return true;
		
	}

	public static boolean reStore(SyncCallback call){
		ContactsRestore restore = new ContactsRestore();
		restore.restoreData();
		return true;
	}

	public static boolean quickSync(SyncCallback call){
		return FastSyncObserver.getInstance().quickSync(call);
	}

	public static boolean syncFromClient(SyncCallback call){
		ContactsUpload upload = new ContactsUpload();
		upload.uploadData();
		return true;
	}

	/**
	 * Returns SettingConfig's code unchanged.
	 */
	public static int setConfig(Context context,String name,String url,boolean isHttps){
		int rtn = SettingConfig.getInstance().setConfig(name,url,isHttps);
		return rtn;
	}
	
	public static void setLoginInfo(Context context,String name, String pwd,boolean isHttps){
		SettingConfig.getInstance().setLoginInfo(name, pwd,isHttps);
	}
}
