/*
 * Posts or removes one status-bar notification per iType, which doubles as the notification ID.
 * When status is true, types 0, 1 and 2 replace the caller's message and icon with fixed ones
 * while other types keep them; the notification opens LoginActivity, plays the default sound,
 * cannot be cleared and blinks a green light. When status is false, that ID is cancelled.
 */
package com.ralrovik.ums.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.LoginActivity;

public class NotificationUtil {
	/**
	 * 通知管理
	 */
	private static NotificationManager notificationManager = null;
	/**
	 * 通知
	 */
	private static Notification notification = null;
	
	public static final void updateNotifyIndicator(Context mContext,boolean status,int iType,
			String stringTitle,String stringMsg,int resID){
		// Cached from the first caller's context and reused by every later call.
		if(notificationManager==null){
			notificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if(status){
			switch(iType){
			case 0://收到MMS
				stringMsg="mms received";
				resID=R.drawable.save_button_selector;
				break;
			case 1://收到通知
				stringMsg="notification received";
				resID=R.drawable.save_button_selector;
				break;
			case 2://收到email
				stringMsg="email received";
				resID=R.drawable.save_button_selector;
				break;
			default:
				break;
			}
			// Request code 0 and no flags, so every type shares the same intent to LoginActivity.
			PendingIntent pendingIntent=PendingIntent.getActivity(mContext, 0, new Intent(mContext,LoginActivity.class), 0);
            notification=new Notification(resID,null,System.currentTimeMillis());
            notification.defaults|=Notification.DEFAULT_SOUND;
            //notify不可被清除
            notification.flags|=Notification.FLAG_NO_CLEAR;
            notification.flags|=Notification.FLAG_SHOW_LIGHTS;
            //指示灯
            notification.ledARGB=Color.GREEN;
            //闪烁时间
            notification.ledOnMS = 500;
            //关闭时间 
            notification.ledOffMS =2000;
            //设置notify信息
            notification.setLatestEventInfo(mContext, stringTitle, stringMsg, pendingIntent);
            // Posting again with the same iType replaces the earlier notification rather than
            // adding another.
            notificationManager.notify(iType,notification);
		}else{
			notificationManager.cancel(iType);
		}
 	}
}
