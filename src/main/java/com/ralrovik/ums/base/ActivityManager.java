package com.ralrovik.ums.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own list of open activities, which the crash dialog attaches to and closes.
 */
public class ActivityManager {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static List<Activity> getActivities() {
		return activities;
	}

	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
