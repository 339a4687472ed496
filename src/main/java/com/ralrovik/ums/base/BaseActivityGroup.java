/*
 * Base activity group that closes itself when the "com.ralrovik.action.finish" broadcast arrives
 * and reports screen load times through GAHelper. onCreate registers the finish receiver and
 * starts a timer, and onRestart restarts it. A subclass calls stopTiming with a screen name once
 * its content is ready, which sends the elapsed time once per start. onStart and onStop call the
 * empty startGA and stopGA hooks, and onDestroy unregisters the receiver.
 */
package com.ralrovik.ums.base;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.LogUtil;

import java.util.Date;

public class BaseActivityGroup  extends ActivityGroup {
	
	private static final String TAG = "BaseActivityGroup";
	
	protected long mStartTime;
	protected long mStopTime;
	/**
	 * Set by startTiming and cleared by stopTiming, so each start yields at most one load-time
	 * report.
	 */
	protected boolean mBIsTime = false;
	
	public void startTiming() {
		mBIsTime = true;
		mStartTime = new Date().getTime();
	}

	public void stopTiming(String screenName) {
		if (mBIsTime) {
			mBIsTime = false;
			mStopTime = new Date().getTime();
	
			// Wall-clock difference in milliseconds; for example, a start at 1000 and a stop at
			// 1350 give 350.
			long loadingTime = mStopTime - mStartTime;
			
			GAHelper.getInstance().sendLoadTime("AppElementLoading", loadingTime, screenName, null);
		}
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LogUtil.d(TAG,"I will finish all activities");
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.ralrovik.action.finish");
		registerReceiver(finishReceiver, filter);
		
		startTiming();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		startTiming();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		startGA();
	}
	
	protected void startGA(){}
	
	protected void stopGA(){}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		stopGA();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregistering a receiver that is not registered throws, so the error is caught and
		// logged and destruction goes on.
		try {
			unregisterReceiver(finishReceiver);			
		} catch (Exception e) {
			LogUtil.i("sns", "BaseActivityGroup is not stop!");
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the search key, so the default search handling never runs.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
