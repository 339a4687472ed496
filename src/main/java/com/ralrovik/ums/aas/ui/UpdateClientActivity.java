/*
 * Prompts the user to update the client, either optionally or as a forced update. The static entry
 * points start this activity in a new task, and the isDialogShowing flag, cleared in onDestroy,
 * allows only one prompt at a time. An optional prompt is skipped if the user dismissed one less
 * than 24 hours earlier, based on a time stored in the default shared preferences. The update
 * button opens the Play Store listing. A forced prompt then shuts the app down whether the user
 * updates or cancels, while an optional cancel records the time and closes the screen.
 */
package com.ralrovik.ums.aas.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.EntryDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

public class UpdateClientActivity extends BaseActivity {

	public static final String TAG = "UpdateClientActivity";

	public static final String IS_FORCE = "is_force";

	public static final String LAST_REMIND_TIME = "last_remind_time";
	/**
	 * Set to true when the activity is launched and back to false in onDestroy; requests made in
	 * between are dropped.
	 */
	public static boolean isDialogShowing = false;
	private boolean isForce;

	/**
	 * Delays in milliseconds used before showing the dialog, finishing, and killing the process.
	 */
	private int dialogDelayTime = 100;

	private int killProcessDelayTime = 1000;
	/**
	 * Static time set by the optional entry point and saved by doIgnoreLogic; the forced path
	 * never sets it.
	 */
	private static long currentTime;

	/**
	 * Example: time = 100,000,000 and saved time = 50,000,000 → difference 50,000,000 <
	 * 86,400,000, so no prompt. With nothing saved, the default is 0, and the difference is the
	 * whole time value.
	 */
	public static void actionOptionalToUpdate(Context context,long time) {
		LogUtil.d(TAG, "current time is "+time);
		currentTime = time;
		if (!checkIsIn24Hours()) {
			startActivity(context, false);
		}
	}

	public static void actionForceToUpdate(Context context) {
		startActivity(context, true);
	}

	private static void startActivity(Context context, boolean isForceUpdate) {
		// only one update dialog at a time
		if (!isDialogShowing) {
			Intent intent = new Intent(context, UpdateClientActivity.class);
			intent.putExtra(IS_FORCE, isForceUpdate);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			isDialogShowing = true;
		}
	}

	private static boolean checkIsIn24Hours() {
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(RalroVikDroid.getContext());
		long lastRemindTime = defaultSharedPreferences.getLong(
				LAST_REMIND_TIME, 0);
		// 24 hours in milliseconds
		return currentTime - lastRemindTime < 86400000;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_client);
		initValues();
		initViews();
	}

	private void initValues() {
		isForce = getIntent().getBooleanExtra(IS_FORCE, false);
	}

	private void initViews() {
		showUpdateDialog();
	}

	/**
	 * Waits 100 ms on a worker thread, then builds the dialog on the UI thread, because the dialog
	 * must be created there.
	 */
	private void showUpdateDialog() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				delay(dialogDelayTime); // delay to process UI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						createDialog();
					}
				});
			}
		}).start();
	}

	private void createDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.update_title));
		dialog.setMessage(getString(R.string.force_update_tip));
		// Not cancelable, so the user must press one of the two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.update_title),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						onUpdate();
					}
				});

		dialog.setNegativeButton(getString(R.string.cacel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						onCancel();
					}
				});
		dialog.show();
	}

	private void onCancel() {
		if (isForce) {
			doExitLogic();
		} else {
			doIgnoreLogic();
			finishSelf();
		}
	}

	/**
	 * Both paths open the store; a forced update then exits the app, so the old version does not
	 * keep running.
	 */
	private void onUpdate() {
		if (isForce) {
			openGooglePlayStore();
			doExitLogic();
		} else {
			openGooglePlayStore();
			finishSelf();
		}
	}

	private void stopAllServices(){
	   Intent stopreceiverservice = new Intent (this, IMService.class);
	   stopService(stopreceiverservice);
	   Intent stopAutoSync = new Intent(this, AutoSyncService.class);
	   stopService(stopAutoSync);
	   OneboxAlarmManager.getInstence().cancelAllAlarm();
	   LoginFlowManager.getInstance(RalroVikDroid.getContext()).cancelListen();

	}

	/**
	 * Order: mark third-party accounts disconnected, stop services and alarms, clear login data,
	 * close the database, broadcast the finish action, and only then kill the process.
	 */
	private void doExitLogic() {
	    ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
		stopAllServices();
		LoginUtils.clearLoginData();
		EntryDbHelper.getInstance(RalroVikDroid.getContext()).close();
		Intent intentbroadcast = new Intent();
		intentbroadcast.setAction("com.ralrovik.action.finish");
		sendBroadcast(intentbroadcast);
		killProcess();
	}

	private void doIgnoreLogic() {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(RalroVikDroid.getContext());
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putLong(LAST_REMIND_TIME, currentTime);
		editor.commit();
		LogUtil.d(TAG, "save last remind time successfully");
	}

	/**
	 * The 1 s delay lets the UI and the broadcast run before the process is killed; System.exit
	 * follows the kill call.
	 */
	private void killProcess() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				delay(killProcessDelayTime); // delay to process UI
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}).start();
	}

	/**
	 * If starting the market intent fails (for example, when no app handles the market scheme),
	 * the error is logged and a toast asks the user to install the store.
	 */
	private void openGooglePlayStore() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getGooglePlayUri()));
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
			Toast.makeText(RalroVikDroid.getContext(),"Please install Google Play Store first.", Toast.LENGTH_SHORT).show();

		}
	}

	private String getGooglePlayUri() {
		return "market://details?id=" + getApplication().getPackageName();
	}

	/**
	 * Finishes after the same 100 ms delay, on the UI thread.
	 */
	private void finishSelf() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				delay(dialogDelayTime); // delay to process UI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * If interrupted, it logs the trace and returns early, shortening the wait.
	 */
	private void delay(long delayTime) {
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting here lets a later request open a new prompt.
		isDialogShowing = false;
		LogUtil.d(TAG, "onDestroy finished");
	}
}
