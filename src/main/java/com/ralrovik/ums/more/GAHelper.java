/*
 * Wraps Google Analytics tracking behind one process-wide instance built from the application
 * context. Every public reporting method first asks SettingConfig whether analytics is enabled and
 * does nothing when it is not, so the setting is checked on each call. Screen views, timings and
 * events go through a Tracker bound to mgaID, while activityStart and activityStop go through
 * EasyTracker, which activities call from their startGA and stopGA hooks.
 */
package com.ralrovik.ums.more;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

public class GAHelper
{
	/**
	 * Created lazily by getInstance; there is no way to reset it.
	 */
	private static GAHelper instance = null;

	private static final String TAG = "GAHelper";

	private Context mContext;

	private GoogleAnalytics mGoogleAnalytics;

	private Tracker mTracker;

	/**
	 * The static block below runs after this initializer and replaces the value, so the tracker
	 * always uses the id set there.
	 */
	private static String mgaID = "UA-XXXXXXXX-1";
	static {
		mgaID = "UA-XXXXXXXX-3";
	}

	private EasyTracker mEasyTracker;

	private GAHelper(Context context)
	{
		mContext = context;
		mGoogleAnalytics = GoogleAnalytics.getInstance(mContext);
		// Reads mgaID, so it depends on the static block having run, which class loading
		// guarantees.
		mTracker = mGoogleAnalytics.getTracker(mgaID);
		LogUtil.i(TAG, "GA-ID : " + mgaID);
		mEasyTracker = EasyTracker.getInstance(mContext);
	}

	public static GAHelper getInstance()
	{
		// Built on first use with RalroVikDroid.getContext() and kept for the life of the process.
		if (instance == null)
		{
			instance = new GAHelper(RalroVikDroid.getContext());
		}
		return instance;
	}

	public void sendPage(String pageName)
	{
		if (SettingConfig.getInstance().enableGA())
		{
			// The screen name is stored on the tracker, so later hits from mTracker also carry it
			// until another sendPage call changes it.
			mTracker.set(Fields.SCREEN_NAME, pageName);
			mTracker.send(MapBuilder.createAppView().build());
		}
	}

	public void sendLoadTime(String category, long intervalInMilliseconds, String name, String label)
	{
		if (SettingConfig.getInstance().enableGA())
		{
			// intervalInMilliseconds is the measured duration, reported under the given category,
			// name and label.
			mTracker.send(MapBuilder.createTiming(category, intervalInMilliseconds, name, label)
					.build());
		}
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		if (SettingConfig.getInstance().enableGA())
		{
			mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
		}
	}

	public void sendException(String description, boolean fatal)
	{
	}

	public void activityStart(Activity activity)
	{
		if (SettingConfig.getInstance().enableGA())
		{
			// Checked per call, so if the setting changes between start and stop, one of the pair
			// may be skipped.
			mEasyTracker.activityStart(activity);
		}
	}

	public void activityStop(Activity activity)
	{
		if (SettingConfig.getInstance().enableGA())
		{
			mEasyTracker.activityStop(activity);
		}
	}
}
