/*
 * Handles the onebox alarm broadcast. When the XMPP manager reports the network as connected, it
 * asks OneboxAlarmManager to request messages for the intent's action. In every case it then
 * rearms the alarm for that same action, so an offline tick only waits for the next alarm.
 */
package com.ralrovik.ums.onebox.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

public class OneboxAlarmReceiver extends BroadcastReceiver{
	
	private static final String TAG="OneboxAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogUtil.i(TAG, " onebox have a message----------------------------------");
		
		if(XmppManager.getInstance().isNetworkConnected())
		{
			LogUtil.i(TAG, "onebox request start!");
			OneboxAlarmManager.getInstence().requestOneboxMessage(intent.getAction());
		}
		OneboxAlarmManager.getInstence().resetOneboxAlarm(intent.getAction());
		
	}

}
