/*
 * Reacts to a broadcast, which the class Javadoc describes as boot completed, by waiting two
 * seconds and then checking two things: the boot auto-login setting must be on, and the stored
 * current user must have auto login enabled. When both hold, it starts IMService and records a
 * launch action in AASManager. Both branches clear the login-from-waiting flag and set the
 * boot-completed auto-login flag before starting the service. They differ only in the launch
 * action: LOGINWAITTING when Utils.checkNet returns 103, MAINACTIVITY_OFFLINE for any other value.
 */
package com.ralrovik.ums.aas.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.utils.Constants;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;

/**
 * Boot completed receiver: starts the IM service for auto login.
 */
public class BootupReceiver extends BroadcastReceiver {
	public static final String TAG = "BootupReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			LogUtil.d(TAG,
					" broadcast message action is " + intent.getAction());
		}
		try {
			LogUtil.d(TAG,
					" receive broadcast message from system, now sleep 2s,then start UMS service in backgroup");
			// This blocks onReceive, which runs on the main thread, for two seconds before any
			// check. If the sleep is interrupted, every check is skipped and nothing is started.
			Thread.sleep(2000);
			if (SettingIpUtils.getInstance(RalroVikDroid.getContext())
					.isAutoLoginBootComleted()) {
				UserLoginHistoryInfo loginInfo = LoginDBHelper.getInstance(
						RalroVikDroid.getContext()).getCurrentUserInfo();
				// A null result means no current user is stored. That case and a user with auto
				// login off both only log and start nothing.
				if (loginInfo != null && loginInfo.isAutoLogin()) {
					int netWorkStatus = Utils.checkNet(context);
					// Only this exact return value selects the login-waiting launch action; every
					// other value falls to the offline branch.
					if (netWorkStatus == 103) {
						SettingIpUtils.getInstance(RalroVikDroid.getContext())
								.setLoginFromWaitting(false);
						AASManager.getInstence().setBootCompletedAutoLogin(
								true);
						LogUtil.i(TAG,
								" start IMService when boot completed!!!!");
						Intent receiverservice = new Intent(context,
								IMService.class);
						context.startService(receiverservice);
						AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_LOGINWAITTING);
					} else {
						SettingIpUtils.getInstance(RalroVikDroid.getContext())
								.setLoginFromWaitting(false);
						AASManager.getInstence().setBootCompletedAutoLogin(
								true);
						LogUtil.i(TAG, " start IMService when boot completed!");
						Intent receiverservice = new Intent(context,
								IMService.class);
						context.startService(receiverservice);
						AASManager.getInstence().setLaunchAction(Constants.LAUNCH_ACTION_MAINACTIVITY_OFFLINE);
						LogUtil.d(TAG,
								" receive broadcast message from system,but network is not available");
					}
				} else {
					LogUtil.d(
							TAG,
							" receive broadcast message from system,but user has signouted or donot login success ever");
				}
			} else {
				LogUtil.d(TAG,
						" receive broadcast message from system,but autologin in booting-completed func is closed");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
