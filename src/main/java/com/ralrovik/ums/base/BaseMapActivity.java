/*
 * Abstract map activity base with the same finish broadcast and load-timing logic as the activity
 * group base, but it reports start and stop to GAHelper directly instead of offering hooks.
 * onCreate registers the receiver and starts timing, onRestart restarts timing, and onDestroy
 * unregisters the receiver. Subclasses call stopTiming(screenName) when the screen has loaded, and
 * only the first call after a start sends the time.
 */
package com.ralrovik.ums.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.google.android.maps.MapActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.LogUtil;

import java.util.Date;

public abstract class BaseMapActivity extends MapActivity
{
	private final static String TAG = "BaseMapActivity";
	
	protected long mStartTime;
	protected long mStopTime;
	
	protected boolean mBIsTime = false;
	
	// 接收finish Activity的广播
	public BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{			
			LogUtil.d(TAG,"I will finish all activities");
			// Each activity built on this base that is still registered gets the broadcast and
			// finishes itself.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.ralrovik.action.finish");
		registerReceiver(finishReceiver, filter);
		
		startTiming();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with the activityStop call in onStop, so GAHelper sees the period this activity
		// is visible.
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GAHelper.getInstance().activityStop(this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning true consumes the search key, so the map activity's default search handling
		// does not run.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		startTiming();
	}

	public void startTiming() {
		mBIsTime = true;
		mStartTime = new Date().getTime();
	}

	public void stopTiming(String screenName) {
		if (mBIsTime) {
			mBIsTime = false;
			mStopTime = new Date().getTime();

			// Elapsed milliseconds since the last start; for example, 5000 and 5420 give 420.
			long loadingTime = mStopTime - mStartTime;
			
			GAHelper.getInstance().sendLoadTime("AppElementLoading", loadingTime, screenName, null);
		}
	}
}
