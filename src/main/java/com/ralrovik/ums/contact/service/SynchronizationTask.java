/*
 * Handles a broadcast by checking SettingConfig: only when contact matching is enabled does it
 * request a contact upload through ContactManager and then schedule the next sync. When matching
 * is off, this receiver neither uploads nor reschedules.
 */
package com.ralrovik.ums.contact.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

public class SynchronizationTask extends BroadcastReceiver {
    private final static String TAG = "SynchronizationTask";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "SynchronizationTask received");
        SettingConfig config = SettingConfig.getInstance();
        if(config.getIsContactMatch()){
        	ContactManager.getInstence().reqUploadContactToCABServer(null, false);
        	 // Runs after the upload request is issued, using the receiver's Context.
        	 AutoSyncServiceHandler.getInstence(context).programScheduledSync();
        }
       
        
    }

}
