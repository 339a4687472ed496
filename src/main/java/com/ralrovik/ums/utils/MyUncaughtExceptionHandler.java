/*
 * Catches uncaught exceptions for the app. On the first one it turns the stack trace into text,
 * builds a report subject on a background thread and, if an active activity of the app is in the
 * foreground, shows a blocking dialog with the trace whose STOP button finishes all activities and
 * kills the process. If no such activity is found, or a second exception arrives, control passes
 * to the handler that was the default when the singleton was built. Device details are collected
 * once, at construction.
 */
package com.ralrovik.ums.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Covers the deprecated calls used below, such as getRunningTasks, the two-argument
 * AlertDialog.setButton, Build.CPU_ABI and Build.VERSION.SDK.
 */
@SuppressWarnings("deprecation")
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MyUncaughtExceptionHandler";

	/**
	 * Synchronized so concurrent first calls still build a single instance; that first call also
	 * fixes which handler this one delegates to.
	 */
	public static synchronized MyUncaughtExceptionHandler getInstance() {
		if (instance == null) {
			instance = new MyUncaughtExceptionHandler();
		}
		return instance;
	}

	private static MyUncaughtExceptionHandler instance;

	private MyUncaughtExceptionHandler() {
	}

	private boolean caughtException = false;
	private String[] EMAIL_TO_LIST = { "dev1@team.example",
			"dev2@team.example", "dev3@team.example",
			"dev4@team.example", "dev5@team.example",
			"dev6@team.example", "dev7@team.example",
			"dev8@team.example","dev9@team.example" };
	/**
	 * Read when the instance is built, so getInstance must run before this handler is installed as
	 * the default; built afterwards it would capture itself and delegate to itself.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();
	private String clientInfo = collectClientInfo();

	@Override
	public void uncaughtException(Thread thread, final Throwable throwable) {
		LogUtil.e(TAG, "Caught UIM Global Exception");
		throwable.printStackTrace();

		// Only the first exception gets the dialog; any later one, including one thrown on the
		// dialog thread itself, goes straight to the default handler.
		if (caughtException) {
			defaultHandler.uncaughtException(thread, throwable);
		} else {
			caughtException = true;
			boolean handled = false;

			// 得到错误信息
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			// Prints the full trace, causes included, into memory so the same text can feed both
			// the dialog and the report.
			throwable.printStackTrace(ps);
			final String errorMsg = new String(baos.toByteArray());
			String reportContent = errorMsg + "\r\n"
					+ "\r\n" + clientInfo;

			// 生成错误报告标题
			new Thread() {
				@Override
				public void run() {
					// Runs off the crashing thread so building the subject does not hold up the
					// dialog below; it may still be running when STOP kills the process.
					String userAccount = null;
					if (AASManager.getInstence().getUserInfo() != null) {
						userAccount = AASManager.getInstence().getUserInfo()
								.getUserAccount();
					}
					PackageManager pm;
					try {
						pm = RalroVikDroid.getContext().getPackageManager();
						PackageInfo pmInfo = pm.getPackageInfo(
								RalroVikDroid.getContext().getPackageName(), 0);
						// With no logged-in user the subject reads e.g. "Ralrovik Crash Report
						// (AppVersion: 12, Account: ) 1.2". Any exception from the package lookup
						// is only printed.
						String sub = new StringBuilder(
								"Ralrovik Crash Report (AppVersion: ").append(
								RalroVikDroid
										.getContext()
										.getPackageManager()
										.getPackageInfo(
												RalroVikDroid.getContext()
														.getPackageName(), 0).versionCode)
								.append(", Account: ")
								.append(
										StringUtil.isNullOrEmpty(userAccount) ? ""
												: userAccount).append(")")
								.append(" ").append(pmInfo.versionName)
								.toString();
						try {
							if (LogUtil.DEBUG) {
								LogUtil.d(TAG, "Send email successful");
							}
						} catch (Exception e) {
							LogUtil.d(TAG, "Send email faild");
							LogUtil.e(TAG, e.getMessage() + "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			// 得到当前在前台的Activity
			ActivityManager am = (ActivityManager) RalroVikDroid.getContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the most recent, whose topActivity is the screen the user
			// sees; a null or empty result skips the dialog.
			List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
			String topActivityClzName = null;
			if (appTask != null && appTask.size() > 0) {
				ActivityManager.RunningTaskInfo task = appTask.get(0);
				if (task.topActivity != null) {
					topActivityClzName = task.topActivity.getClassName();
				}
			}

			if (!StringUtil.isNullOrEmpty(topActivityClzName)) {
				List<Activity> activities = com.ralrovik.ums.base.ActivityManager.getActivities();
				if (activities != null && activities.size() > 0) {
					Activity showingActivity = null;
					// Matches by class name and also requires an active window, so an older
					// instance of the same class further back is passed over; the first match
					// wins.
					for (Activity activity : activities) {
						if (!topActivityClzName.equals(activity.getClass()
								.getCanonicalName())) {
							continue;
						}
						if (!activity.getWindow().isActive()) {
							continue;
						}
						showingActivity = activity;
						break;
					}
					// Climbs to the outermost parent so the dialog attaches to the activity that
					// owns the window; for an activity with no parent the loop does nothing.
					while (showingActivity != null
							&& showingActivity.getParent() != null) {
						showingActivity = showingActivity.getParent();
					}
					if (showingActivity != null) {
						final Activity copy = showingActivity;
						// Set before the dialog thread runs, so the default handler below is
						// skipped and the process stays alive until STOP is pressed.
						handled = true;
						new Thread() {
							@Override
							public void run() {
								// Creating the dialog on this thread needs a Looper because its
								// handlers bind to the creating thread; Looper.loop then blocks
								// this thread for as long as the process lives.
								Looper.prepare();

								AlertDialog alertDialog = new AlertDialog.Builder(copy).create();
								alertDialog.setCancelable(false); // 禁用返回键
								// 拦截搜索键
								alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
										// Consuming KEYCODE_SEARCH, together with
										// setCancelable(false), leaves STOP as the only way out.
										return keyCode == KeyEvent.KEYCODE_SEARCH;
									}
								});
								alertDialog.setTitle("ERROR");

								// Nested vertical and horizontal scroll views let long traces
								// scroll both ways, and wrap_content leaves each trace line
								// unwrapped.
								ScrollView scrollView = new ScrollView(copy);
								HorizontalScrollView hScrollView = new HorizontalScrollView(copy);
								TextView errorText = new TextView(copy);
								errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								errorText.setText(errorMsg);
								errorText.setTextColor(Color.parseColor("#ffffff"));
								hScrollView.addView(errorText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
								scrollView.addView(hScrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
								alertDialog.setView(scrollView);
								alertDialog.setButton("STOP", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										// Activities are finished first, then exit sends SIGTERM
										// to this process.
										com.ralrovik.ums.base.ActivityManager.finishAll();
										MyUncaughtExceptionHandler.this.exit();
									}
								});
								alertDialog.show();

								Looper.loop();
							}
						}.start();
					} else {
						LogUtil.d(TAG, "showingActivity == null");
					}
				} else {
					LogUtil.d(TAG, "activities != null && activities.size() > 0");
				}
			} else {
				LogUtil.d(TAG, "StringUtil.isNullOrEmpty(topActivityClzName)");
			}
			// Reached when no foreground activity was found, so the platform's default crash
			// handling runs instead of the dialog.
			if (!handled) {
				defaultHandler.uncaughtException(thread, throwable);
			}
		}
	}

	/**
	 * Builds a block headed CLIENT-INFO with one "Label: value" line per Build field, each ended
	 * by CRLF to match the report text it is appended to.
	 */
	private String collectClientInfo() {
		StringBuilder systemInfo = new StringBuilder();

		systemInfo.append("CLIENT-INFO");
		systemInfo.append("\r\n");

		systemInfo.append("Id: ");
		systemInfo.append(android.os.Build.ID);
		systemInfo.append("\r\n");

		systemInfo.append("Display: ");
		systemInfo.append(android.os.Build.DISPLAY);
		systemInfo.append("\r\n");

		systemInfo.append("Product: ");
		systemInfo.append(android.os.Build.PRODUCT);
		systemInfo.append("\r\n");

		systemInfo.append("Device: ");
		systemInfo.append(android.os.Build.DEVICE);
		systemInfo.append("\r\n");

		systemInfo.append("Board: ");
		systemInfo.append(android.os.Build.BOARD);
		systemInfo.append("\r\n");

		systemInfo.append("CpuAbility: ");
		systemInfo.append(android.os.Build.CPU_ABI);
		systemInfo.append("\r\n");

		systemInfo.append("Manufacturer: ");
		systemInfo.append(android.os.Build.MANUFACTURER);
		systemInfo.append("\r\n");

		systemInfo.append("Brand: ");
		systemInfo.append(android.os.Build.BRAND);
		systemInfo.append("\r\n");

		systemInfo.append("Model: ");
		systemInfo.append(android.os.Build.MODEL);
		systemInfo.append("\r\n");

		systemInfo.append("Type: ");
		systemInfo.append(android.os.Build.TYPE);
		systemInfo.append("\r\n");

		systemInfo.append("Tags: ");
		systemInfo.append(android.os.Build.TAGS);
		systemInfo.append("\r\n");

		systemInfo.append("FingerPrint: ");
		systemInfo.append(android.os.Build.FINGERPRINT);
		systemInfo.append("\r\n");

		systemInfo.append("Version.Incremental: ");
		systemInfo.append(android.os.Build.VERSION.INCREMENTAL);
		systemInfo.append("\r\n");

		systemInfo.append("Version.Release: ");
		systemInfo.append(android.os.Build.VERSION.RELEASE);
		systemInfo.append("\r\n");

		systemInfo.append("SDK: ");
		systemInfo.append(android.os.Build.VERSION.SDK);
		systemInfo.append("\r\n");

		systemInfo.append("SDKInt: ");
		systemInfo.append(android.os.Build.VERSION.SDK_INT);
		systemInfo.append("\r\n");

		systemInfo.append("Version.CodeName: ");
		systemInfo.append(android.os.Build.VERSION.CODENAME);
		systemInfo.append("\r\n");

		String strClientInfo = systemInfo.toString();

		// Clearing the builder leaves strClientInfo untouched, since toString already made a
		// separate String.
		systemInfo.delete(0, systemInfo.length());

		return strClientInfo;
	}

	/**
	 * Finds this app's PID by running ps, then runs kill -15 on it; an IOException from either
	 * exec is only logged and the process stays alive.
	 */
	private void exit() {
		LogUtil.d(TAG, "Exit On Global Exception");
		String packageName = RalroVikDroid.getContext().getPackageName();
		try {
			String processId = "";
			Runtime r = Runtime.getRuntime();
			Process p = r.exec("ps");

			BufferedReader br = new BufferedReader(new InputStreamReader(p
					.getInputStream()));

			// 找到本应用进程所在的行
			String inline;
			// Stops at the first line ending with the package name, or at end of output with
			// inline left null.
			while (((inline = br.readLine()) != null)
					&& (!inline.endsWith(packageName))) {
			}
			br.close();

			// 第二列为进程ID
			int count = 0;
			if (inline == null) {
				// No ps line matched, so this process's own ID is used instead.
				processId = String.valueOf(android.os.Process.myPid());
			}
			StringTokenizer processInfoTokenizer = new StringTokenizer(
					inline == null ? "" : inline);
			// Takes the second whitespace-separated token. For "u0_a42 1234 120 ...
			// com.ralrovik.ums" that is 1234.
			while (processInfoTokenizer.hasMoreTokens()) {
				// If the matched line has only one token, that token is used as the ID.
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2) {
					break;
				}
			}
			r.exec("kill -15 " + processId);
		} catch (IOException ex) {
			LogUtil.e(TAG, "uncaughtException: ", ex);
		}
	}
}
