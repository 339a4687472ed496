/*
 * A static registry of RefreshEventListener objects that broadcasts a RefreshType to each of them.
 * Registration ignores duplicates. Notification starts one new Thread per listener, so listeners
 * run concurrently with each other and with the caller, and any that update views have to post
 * back to the UI thread.
 */
package com.ralrovik.ums.contact.logic;

import java.util.ArrayList;
import java.util.List;

public class RefreshEventManager {

	private static List<RefreshEventListener> contactListeners = new ArrayList<RefreshEventManager.RefreshEventListener>();
	
	public static void addContactRefreshListener(RefreshEventListener listener) {
		synchronized(contactListeners) {
			if(!contactListeners.contains(listener))
				contactListeners.add(listener);
		}
	}

	public static void removeContactRefreshListener(RefreshEventListener listener) {
		synchronized(contactListeners) {
			if(contactListeners.contains(listener))
				contactListeners.remove(listener);
		}
	}
	
	/**
	 * The lock is held only while the threads start, not while listeners run, so the order in
	 * which they finish is not defined.
	 */
	public static void notifyRefreshContactEvent( final RefreshType refreshType) {
		synchronized(contactListeners) {
			for (final RefreshEventListener listener : contactListeners) {
				// open new thread
				new Thread() {
					public void run() {
						listener.onRefreshed( refreshType);
					}
				}.start();
			}
		}
	}

	public static interface RefreshEventListener {
		public void onRefreshed(RefreshType refreshType);
	}
	
	/**
	 * refresh task type
	 *
	 */
	public enum RefreshType {
		DATA_RESOURCE,	// reloading resource first
		RELOAD_VIEW;	// notify
	}
}
