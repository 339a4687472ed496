package com.ralrovik.ums;

import android.content.Context;

import com.ralrovik.ums.utils.LogUtil;

/**
 * The app's uncaught-exception handler: it logs the crash and then hands it on to the handler
 * that was installed before (the platform's, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** Installs this handler in front of the current default one (once). */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e(TAG, "Uncaught exception in thread " + thread.getName(),
				ex instanceof Exception ? (Exception) ex : new Exception(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
