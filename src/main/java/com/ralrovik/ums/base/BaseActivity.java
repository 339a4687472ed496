/*
 * Common base for the app's activities. onCreate registers a receiver for a finish broadcast that
 * closes each registered subclass instance, prepares a reusable toast, starts a load timer and
 * records the orientation. onStart calls the startGA hook. onStop acts only when OneboxController
 * reports the app is no longer on top: it sends a widget-update broadcast, may post an ongoing
 * status notification and calls stopGA. onResume cancels that notification. onDestroy dismisses
 * the dialogs the class tracks and unregisters the receiver, so subclasses must call super in
 * these lifecycle methods.
 */
package com.ralrovik.ums.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.ui.StartAvtivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

import java.util.Date;

public abstract class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";

	/** broadcast sent when the app leaves the foreground, so widgets refresh */
	private static final String UPDATE = "com.ralrovik.action.widget.update";

	/**
	 * Created with empty text in onCreate and reused, so a new message replaces the text instead
	 * of queuing another toast.
	 */
	protected Toast toast;

	private ProgressDialog progressDialog;

	private AlertDialog mExitDialog;

	protected long mStartTime;
	protected long mStopTime;
	/**
	 * Guards stopTiming so each startTiming yields at most one load-time report.
	 */
	protected boolean mBIsTime = false;

	/**
	 * Each instance registers its own receiver, so one broadcast finishes every live activity
	 * derived from this class; the "name" extra is only logged.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			LogUtil.d(TAG, "I will finish all activities:" + name);
			finish();
		}
	};
	protected boolean isLandScape = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.ralrovik.action.finish");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(finishReceiver, filter);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		startTiming();
		configChanged();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		configChanged();
	}

	protected void configChanged() {
		// An orientation that is neither landscape nor portrait leaves isLandScape unchanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandScape = true;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandScape = false;
		}
	}

	public void startTiming() {
		mBIsTime = true;
		mStartTime = new Date().getTime();
	}

	/**
	 * Sends the elapsed milliseconds since startTiming; for example, a start at 1000 and a stop at
	 * 1350 report 350. Later calls do nothing until the timer is started again.
	 */
	public void stopTiming(String screenName) {
		if (mBIsTime) {
			mBIsTime = false;
			mStopTime = new Date().getTime();
			GAHelper.getInstance().sendLoadTime(
					"AppElementLoading",
					mStopTime - mStartTime,
					screenName, null);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the timer so a return from the background is measured as well.
		startTiming();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startGA();
	}

	protected void startGA() {
	}

	protected void stopGA() {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs only when OneboxController reports the app is not on top; startGA runs on every
		// onStart, but stopGA is called only here.
		if (!OneboxController.getInstance().isTopActivity()) {
			LogUtil.e(TAG, "Intent intent = new Intent(UPDATE)");
			Intent intent = new Intent(UPDATE);
			sendBroadcast(intent);
			// The status icon needs both the user setting and a successful login.
			if (SettingConfig.getInstance().getShowStatusIcon()
					&& AASManager.getInstence().isLoginSucceed()) {
				showStatusIcon();
			}
			stopGA();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		cancelNotify();

	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog's window does not outlive its activity.
		if (mExitDialog != null && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}
		dismissProbar();
		dismissBaseProgDialog();
		unregisterReceiver(finishReceiver);
		ImageLoader.getInstance().removeAllViews(this);
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the search key is swallowed
		return keyCode == KeyEvent.KEYCODE_SEARCH ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the non-cancelable exit dialog first, then signs out of XMPP and AAS and sets the Pisa
	 * cancel and stop flags; the dialog is dismissed in onDestroy.
	 */
	protected void logout(Context context) {
		createExitRunning(context).show();
		XmppManager.getInstance().setSignOutFlag(true);
		XmppManager.getInstance().logoutXmppServer(null);
		AASManager.getInstence().logout(null);
		PisaController.getInstance().setBIsCancal(true);
		PisaController.getInstance().setBStopCompare(true);
	}

	/**
	 * Each call replaces mExitDialog, so onDestroy can dismiss only the latest one.
	 */
	protected Dialog createExitRunning(Context context) {
		mExitDialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setView(
						LayoutInflater.from(context).inflate(
								R.layout.exit_dialog, null)).create();
		return mExitDialog;
	}

	private Dialog probar;

	/**
	 * Built once with the given context and reused afterwards. It is shown only while that context
	 * is not finishing, but it is returned either way.
	 */
	public Dialog showProbar(Activity context) {
		if (probar == null) {
			probar = new Dialog(context, R.style.MyDialog);
			View view = getLayoutInflater().inflate(R.layout.progressbar, null);
			probar.setContentView(view);
		}
		if (!context.isFinishing()) {
			probar.show();
		}
		return probar;
	}

	/**
	 * Reuses the short toast made in onCreate; a long one is created only if that field is null.
	 */
	public void showToast(String message) {
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		toast.setText(message);
		toast.show();
	}

	public void dismissProbar() {
		if (probar != null && probar.isShowing()) {
			probar.dismiss();
		}
	}

	/**
	 * Posts an ongoing notification whose tap starts StartAvtivity as a launcher entry in a new
	 * task. Its ID comes from SettingConfig, the same ID cancelNotify removes.
	 */
	public void showStatusIcon() {
		String uMString = getResources().getString(R.string.app_name);
		String appIsRunningString = getResources().getString(
				R.string.AppIsRunning);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.notification_nomessage)
				.setContentTitle(uMString).setContentText(appIsRunningString);

		Intent resultIntent = new Intent(Intent.ACTION_MAIN);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setComponent(new ComponentName(getApplicationContext(),
				StartAvtivity.class));

		PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
				R.string.app_name, resultIntent, 0);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		Notification notifyInst = mBuilder.build();
		// Assigning, not OR-ing, replaces any flags the builder set with the ongoing flag alone.
		notifyInst.flags = Notification.FLAG_ONGOING_EVENT;
		mNotifyManager.notify(SettingConfig.getInstance().getNotifyID(),
				notifyInst);
	}

	public void cancelNotify() {
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyManager.cancel(SettingConfig.getInstance().getNotifyID());
		SettingConfig.getInstance().setNotifyNum(0);
	}

	/**
	 * Reuses an existing dialog and falls back to the default message for a null or empty one.
	 * Calling it while the dialog is showing only updates the text.
	 */
	public ProgressDialog showBaseProgDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle(R.string.operate_wait);
		if (StringUtil.isNullOrEmpty(message)) {
			progressDialog.setMessage(getString(R.string.operate_wait_msg));
		} else {
			progressDialog.setMessage(message);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		return progressDialog;
	}

	public ProgressDialog showBaseProgDialog() {
		return showBaseProgDialog(null);
	}

	/**
	 * Nulling the field after dismissing makes the next show build a new dialog; a dialog that is
	 * not showing is kept.
	 */
	public void dismissBaseProgDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Records the user in LoginUtils along with the current time in milliseconds.
	 */
	public void saveUserInfoTemp(String loginname, String password) {
		LoginUtils.setLoginUser(new UserLoginHistoryInfo(loginname, password,
				true, true, true, System.currentTimeMillis()));

	}


	/**
	 * Hook for subclasses to reload with the given intent; does nothing by
	 * default.
	 * */
	public void reLoad(Intent functionIntent) {

	}

}
