/*
 * Runs the steps that follow a successful login on a LoginFolw thread, then reports LOGIN_FLOW
 * success to the listener. The steps are XMPP login with contact monitoring, the user's own
 * profile and a profile-change broadcast, contact groups, SNS bind info, e-mail accounts, and
 * offline Onebox data. stopLoginFolw only sets a flag that the thread checks between steps, so a
 * stop takes effect at the next checkpoint. hasGetSnsBindInfo tracks the bind-info fetch as
 * GET_SNS_LOGIN, GET_SNS_SUCESS or GET_SNS_FAIL, and myprofileGetBindinfo retries after a failure.
 * setBindList rebuilds SNSManager's linked services from a BindResult, and delNotBindFriend
 * removes local data for services that are gone.
 */
package com.ralrovik.ums.aas.logic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.logic.ContactGroupManager;
import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.contact.service.AutoSyncServiceHandler;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.action.QueryEmailAccountAction;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SharePerforenceUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.BindInfo;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the post-login steps (XMPP login, own profile, contact groups, SNS bind info, offline Onebox data) on a
 * low-priority thread and tracks the SNS bind-info state.
 */
public class LoginFlowManager extends BaseAction {

	private static final String TAG = "LoginFlowManager";
	/**
	 * Created lazily inside the synchronized getInstance, so every caller shares one instance.
	 */
	private static LoginFlowManager singleton;
	/**
	 * The current flow thread. initLoginFlow replaces it, stopLoginFolw clears it, and the thread
	 * clears it itself once a run completes.
	 */
	private LoginFolw loginFolw;

	/**
	 * <p>
	 * 正在获取服务器的bindinfo
	 */
	public static final int GET_SNS_LOGIN = 0;
	/**
	 * <p>
	 * 获取服务器的bindinfo成功
	 * */
	public static final int GET_SNS_SUCESS = 1;
	/**
	 * <p>
	 * 获取服务器的bindinfo失败
	 * */
	public static final int GET_SNS_FAIL = 2;
	/**
	 * <p>
	 * 开启线程完成后getbindinfo方法立即退出 */

	private Thread querySNSThread;

	/**
	 * Only written and read through its accessors in this class; the login flow itself never sets
	 * it.
	 */
	private boolean isSyncContactOver = false;

	/**
	 * Set to true by initLoginFlow and only reset through setLoginFlowCalled.
	 */
	private boolean isLoginFlowCalled = false;

	/**
	 * Starts at 0, which equals GET_SNS_LOGIN. Both the flow thread and a retry thread write it.
	 */
	private int hasGetSnsBindInfo = 0;

	/**
	 * The same holder is passed to every getBindSnsInfo call, including retries, and is then read
	 * by setBindList.
	 */
	private BindResult bindResult = new BindResult();

	/**
	 * Guards only setBindList and getDelList against each other; loginGetSnsInfo and
	 * delNotBindFriend run without it.
	 */
	private Object lock = new Object();

	public void setSyncContactOver(boolean isSyncContactOverBoolean) {
		this.isSyncContactOver = isSyncContactOverBoolean;
	}

	public int getHasGetSnsBindInfo() {
		return hasGetSnsBindInfo;
	}

	public void setHasGetSnsBindInfo(int hasGetSnsBindInfo) {
		this.hasGetSnsBindInfo = hasGetSnsBindInfo;
	}

	public boolean isLoginFlowCalled() {
		return isLoginFlowCalled;
	}

	public void setLoginFlowCalled(boolean isLoginFlowCalled) {
		this.isLoginFlowCalled = isLoginFlowCalled;
	}

	/**
	 * The thread is flagged, not interrupted, so a step already running, such as the XMPP login,
	 * finishes first. Dropping the reference makes isLogingStart report false at once.
	 */
	public void stopLoginFolw() {
		if (loginFolw != null) {
			loginFolw.stopTask();
			loginFolw = null;
		}
	}

	/**
	 * True from the first step of run until just before success is reported. If the thread returns
	 * at a checkpoint, isStart stays true, but stopLoginFolw has already nulled the reference.
	 */
	public boolean isLogingStart() {
		if (loginFolw != null && loginFolw.isStarted()) {
			return true;
		}
		return false;
	}

	/**
	 * Always the application context from RalroVikDroid, set by getInstance.
	 */
	private Context context;

	private LoginFlowManager(Context context) {
		this.context = context;
	}

	/**
	 * The argument is ignored; the singleton always holds the application context from
	 * RalroVikDroid.
	 */
	public static synchronized LoginFlowManager getInstance(Context context) {
		if (singleton == null) {
			singleton = new LoginFlowManager(RalroVikDroid.getContext());
		}
		return singleton;
	}

	/**
	 * Each call starts a fresh thread at minimum priority. The listener receives any per-step
	 * failures and the final success.
	 */
	public void initLoginFlow(final ActionHandlerListener listener) {
		isLoginFlowCalled = true;
		loginFolw = new LoginFolw(listener);
		loginFolw.setPriority(Thread.MIN_PRIORITY);
		loginFolw.start();
	}

	class LoginFolw extends Thread {
		private ActionHandlerListener listener;
		/**
		 * Every per-step failure and the final success are reported under this one LOGIN_FLOW
		 * type.
		 */
		private ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.LOGIN_FLOW;
		private boolean isLogout = false;
		private boolean isStart = false;

		LoginFolw(ActionHandlerListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			// A stop requested before run begins returns here before any work, leaving isStart
			// false.
			if (isLogout) {
				LogUtil.i(TAG, "stop loginXmpp");
				return;
			}
			isStart = true;
			LogUtil.i(TAG, "start loginXmpp");
			long time = System.currentTimeMillis();
			RalroVikDroid.printCurrentActionTime("LOGIN end:",
					System.currentTimeMillis());
			// 设置为登录状态成功
			LoginUtils.setLoginFail(false);
			SNSManager.getInstence().initServiceList();
			NotifyActionManager.getInstence().initLoadMyState();
			// Any exception from the XMPP login or the monitoring setup is only logged, and the
			// flow continues to the profile step.
			try {
				RalroVikDroid
						.setCurrentAcionTime(System.currentTimeMillis());
				// A new XMPP login is skipped while XmppManager reports a reconnect in progress;
				// the setup after it runs either way.
				if (!XmppManager.getInstance().isReconning()) {
					XmppManager.getInstance().loginXmppServer(listener);
				}
				XmppManager.getInstance().FileLog(
						"IMService AAS success,start AutoSyncService now >>>>>>");
				PisaController.getInstance().setBNeedAnalysis(true);

				// 开启通信录数据变化监听
				AutoSyncServiceHandler
						.getInstence(RalroVikDroid.getContext())
						.startMonitoringUri(
								ContactsContract.Contacts.CONTENT_URI.toString());
				// The contact upload alarm, as SynchronizationTask re-schedules it.
				AutoSyncServiceHandler.getInstence(RalroVikDroid.getContext())
						.programScheduledSync();
			} catch (Exception e) {
				LogUtil.e(TAG, "xmpp login exception: ", e);
			}
			if (isLogout) {
				LogUtil.i(TAG, "stop getMyprofile");
				return;
			}
			boolean success = ContactManager.getInstence().getMyProfile(null,
					ActionHandlerListener.ActionTypes.GetMyProfile);
			// Profile and group failures are reported to the listener but do not end the flow. The
			// profile-change broadcast is sent even when the fetch failed.
			if (!success) {
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.LOGIN_FLOW_ERROR_GET_MY_PROFILE, null, listener);
			}
			// 通知个人资料变化
			Intent intentt = new Intent("com.ralrovik.action.ums_profilechange");
			context.sendBroadcast(intentt);
			if (isLogout) {
				LogUtil.i(TAG, "stop getAllContactGroups");
				return;
			}
			if (!ContactGroupManager.getInstence().getAllContactGroups(null,
					ActionHandlerListener.ActionTypes.GET_ALL_CONTACT_GROUPS)) {
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.LOGIN_FLOW_ERROR_GET_ALL_CONTACT_GROUPS, null, listener);
			}
			if (isLogout) {
				LogUtil.i(TAG, "stop getSnsBingInfo");
				return;
			}
			loginGetSnsInfo();
			if (isLogout) {
				LogUtil.i(TAG, "stop get Email and SMS info");
				return;
			}
			// Messages still marked as sending are set to failed before e-mail info and offline
			// Onebox data are loaded.
			OneboxController.getInstance().getMessageDao()
					.setSendingMsgToFaild();
			loginGetEmailInfo();
			if (isLogout) {
				LogUtil.i(TAG, "stop Emailinfo");
				return;
			}
			OneboxController.getInstance().loadOfflineData();
			if (isLogout) {
				LogUtil.i(TAG, "stop start AutoSyncService ");
				return;
			}
			LogUtil.i(TAG,
					"success login!, before time : "
							+ (System.currentTimeMillis() - time));
			// Success is reported and loginFolw is nulled before the first-run presence pass
			// below. The listener therefore sees success while that pass is still running.
			isStart = false;
			handleActionSuccess(action, null, listener);
			loginFolw = null;
            // Runs only when the version check passes and the first-time preference is still set.
            // It processes Onebox presence for each stored UMS contact number, then clears the
            // preference so later logins skip it.
            if (isVersionBigThan1015() && SharePerforenceUtil.getFirstTime(context)) {
                ArrayList<String> myUmsNumbersList = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getUmsContactsNumbers();
                ArrayList<String> myUmsFriendsNumbers = myUmsNumbersList;

                for (int i = 0; i < myUmsFriendsNumbers.size(); i++) {
                    String number = myUmsFriendsNumbers.get(i);
                    OneboxController.getInstance().processUmsPresence(number);
                }
                SharePerforenceUtil.setFirstTime(context, false);
            }

		}

        /**
         * Removes the dots from versionName and compares the result as an integer. For example,
         * "1.0.16" becomes 1016, which is above 1015, so the result is true; "1.0.15" gives false.
         * A missing package or a name with non-digits, such as "1.0.16-beta", parses to 0 and
         * gives false, and "1.1" becomes 11, also false.
         */
        private boolean isVersionBigThan1015(){
            String versionName;
            int version;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "0";
            }
            versionName = versionName.replace(".", "");

            try {
                version = Integer.parseInt(versionName);
            } catch (NumberFormatException e) {
                version = 0;
                e.printStackTrace();
            }
            Log.i("LoginFlowManager", versionName);
            return version > 1015;
        }

		/**
		 * Sets only the flag that run checks between steps.
		 */
		public void stopTask() {
			isLogout = true;
			LogUtil.i(TAG, "login folw has been stoped!");
		}

		public boolean isStarted() {
			return isStart;
		}

	}

	/**
	 * Clears the listener field inherited from BaseAction. It does not affect the listener that a
	 * running LoginFolw holds in its own field.
	 */
	public void cancelListen() {
		listener = null;
	}

	public boolean isSyncContactOver() {
		return isSyncContactOver;
	}

	/**
	 * The user's e-mail accounts from the e-mail service, kept for the e-mail screens; the side
	 * menu then lists their inboxes. A failed query keeps the stored accounts.
	 */
	private void loginGetEmailInfo() {
		List<EmailAccount> emails = new QueryEmailAccountAction().queryEmailAccount();
		// A null result is treated as failure and keeps the stored accounts. Any non-null list,
		// even an empty one, replaces all of them.
		if (emails != null) {
			EmailConfigDbHelper.getInstance().deleteAllEmail();
			EmailConfigDbHelper.getInstance().insertEmailList(emails);
			MixHelper.refreshMenu();
		}
	}

	/**
	 * <p>
	 * 登录成功后刷新sns绑定信息
	 * */
	private void loginGetSnsInfo() {
		// Records the services linked before the fetch, each with the user ID stored under its
		// domain key. delNotBindFriend compares against this record after setBindList has
		// overwritten those values.
		hasGetSnsBindInfo = GET_SNS_LOGIN;
		MixHelper.refreshUnReadNum();
		List<String> lastBindList = new ArrayList<String>();
		lastBindList.addAll(SNSManager.getInstence().getLinkedSNS());
		List<String> lastUseridList = new ArrayList<String>();
		for (int i = 0; i < lastBindList.size(); i++) {
			lastUseridList.add(SnsIcoUtils.getInstance(
					RalroVikDroid.getContext()).getUrlByUserid(
					lastBindList.get(i)));
		}
		// Called with a null listener, so the outcome comes back only through the return value and
		// bindResult.
		boolean success = SNSManager.getInstence().getBindSnsInfo(null,
				bindResult, ActionHandlerListener.ActionTypes.GET_ALL_SNS_INFO);

		SNSManager.getInstence().setHasGetFeeds(false);
		// A failure sets GET_SNS_FAIL, which allows myprofileGetBindinfo to retry. The failure is
		// reported through the three-argument handleActionFailure with the inherited action, not
		// the flow thread's listener.
		if (!success) {
			hasGetSnsBindInfo = GET_SNS_FAIL;
			MixHelper.refreshUnReadNum();
			handleActionFailure(
					action, ActionHandlerListener.ErrorTypes.LOGIN_FLOW_ERROR_GET_ALL_SNS_INFO, null);
		} else {
			setBindList(bindResult);
			delNotBindFriend(true, lastBindList, lastUseridList);
			MixHelper.refreshMenu();
			// Starts AutoSyncService with the GET_FRIENDS operation only when SNSManager reports
			// that its service start method has not already run.
			if (!SNSManager.getInstence().isSnsServiceStartMethod()) {
				Intent intent = new Intent(RalroVikDroid.getContext(),
						AutoSyncService.class);
				intent.putExtra(
						"OPERATION",
						"com.ralrovik.sns.service.GET_FRIENDS");
				RalroVikDroid.getContext().startService(intent);
			}
			NotifyActionManager.getInstence().changStatus("snsloadsuccess",
					null);
		}
	}

	/**
	 * <p>
	 * 获取bindinfo失败时，重新获取
	 * */
	public void myprofileGetBindinfo() {
		// Acts only after a failed fetch. The new thread marks the fetch as in progress, waits two
		// seconds, then runs the whole fetch again.
		if (hasGetSnsBindInfo == GET_SNS_FAIL) {
			querySNSThread = new Thread(new Runnable() {
				@Override
				public void run() {
					hasGetSnsBindInfo = GET_SNS_LOGIN;
					Utils.sleep(2000);
					loginGetSnsInfo();
				}
			});
			querySNSThread.setPriority(Thread.MIN_PRIORITY);
			querySNSThread.start();
		}
	}

	/**
	 * <p>
	 * 根据bindinfo更新sns列表，返回新绑定的domain
	 * */
	public List<String> setBindList(BindResult result) {
		// Always sets GET_SNS_SUCESS and first empties SNSManager's list and the Facebook user ID.
		// A null or failed result therefore leaves no linked services and returns an empty list.
		synchronized (lock) {
			hasGetSnsBindInfo = GET_SNS_SUCESS;
			List<String> resultList = new ArrayList<String>();
			List<String> lastBindList = new ArrayList<String>();
			lastBindList.addAll(SNSManager.getInstence().getSNSService());
			SNSManager.getInstence().clearSnsList();
			AASManager.getInstence().setFacebookUserId(null);
			if (result != null && result.getResultCode() == SNSManager.SCUESS_CODE
					&& result.getBindInfos() != null) {
				List<BindInfo> bindInfoList = result.getBindInfos();
				int size = bindInfoList.size();
				String bindinfoStr = "";
				for (int i = 0; i < size; i++) {
					BindInfo bindInfo = bindInfoList.get(i);
					if (bindInfo != null
							&& !StringUtil
									.isNullOrEmpty(bindInfo.getSnsDomain())) {
						String domain = bindInfo.getSnsDomain();
						LogUtil.i("sns", "domain:" + domain);
						// A domain repeated in bindInfos is handled only the first time, because
						// addLinkedService below adds it to the linked list.
						if (!SNSManager.getInstence().getLinkedSNS()
								.contains(domain)) {
							// A domain counts as newly bound unless it was in the earlier list and
							// its server user ID equals the stored one. For example, a previously
							// linked twitter with a changed user ID is returned. This test must
							// run before setUrlByUserid below overwrites the stored ID.
							if (!(lastBindList.contains(domain) && bindInfo
									.getSnsUserid().equals(
											SnsIcoUtils.getInstance(
													RalroVikDroid.getContext())
													.getUrlByUserid(domain)))) {
								resultList.add(domain);
							}

							// Builds the comma-separated order of linked domains, such as
							// "facebook,twitter", which is stored below under "bindinfo" plus the
							// user ID.
							if (i == 0)
								bindinfoStr += domain;
							else
								bindinfoStr = bindinfoStr + "," + domain;

							// 设置登录facebook的账号ID
							if ("facebook".equals(domain)) {
								// Facebook also gets a paired facebook.im service and an
								// auto-sign-in IM account holding its user ID, added only if
								// facebook.im is not already linked.
								AASManager.getInstence().setFacebookUserId(
										bindInfo.getSnsUserid());
								// 添加facebook.im账号
								if (!SNSManager.getInstence().getLinkedSNS()
										.contains("facebook.im")) {
									SNSManager.getInstence().addLinkedService(
											"facebook.im");
									UserImAccountInfo userAccountInfo = new UserImAccountInfo();
									userAccountInfo
											.setImType("facebook.im");
									userAccountInfo.setImAccount(bindInfo
											.getSnsUserid());
									userAccountInfo.setAutoSignIn(true);
									userAccountInfo.setConnectService(false);
									ThirdServiceUserAccountDbHelper.getInstance(
											null)
											.insertOrUpdateThirdAccount(
													userAccountInfo);
								}
								LogUtil.i("tag",
										"facebook userid =="
												+ bindInfo.getSnsUserid());

							}
							if ("twitter".equals(domain)) {
								AASManager.getInstence().setTwitterUserId(
										bindInfo.getSnsUserid());
							}
							if ("vkontakte".equals(domain)) {
								AASManager.getInstence().setVkUserId(
										bindInfo.getSnsUserid());
							}
							// Odnoklassniki adds odnoklassniki.im and upserts its IM account every
							// time, without a linked check and without setting an IM account ID.
							if ("odnoklassniki".equals(domain)) {
								AASManager.getInstence().setOdUserId(
										bindInfo.getSnsUserid());
								SNSManager.getInstence().addLinkedService(
										"odnoklassniki.im");
								UserImAccountInfo userAccountInfo = new UserImAccountInfo();
								userAccountInfo
										.setImType("odnoklassniki.im");
								userAccountInfo.setAutoSignIn(true);
								userAccountInfo.setConnectService(false);
								ThirdServiceUserAccountDbHelper.getInstance(
										null).insertOrUpdateThirdAccount(
										userAccountInfo);
							}
							SNSManager.getInstence().addLinkedService(domain);
							SNSManager.getInstence().addMySNSID(
									bindInfo.getSnsUserid());
							SnsIcoUtils.getInstance(RalroVikDroid.getContext())
									.setUrlByUserid(domain,
											bindInfo.getSnsUserid());
						}
					}
				}
				// 记录bindinfo顺序
				String userId = AASManager.getInstence().getUserInfo()
						.getUserid();
				SnsIcoUtils.getInstance(context).setUrlByUserid(
						"bindinfo" + userId, bindinfoStr);

			}
			return resultList;
		}
	}

	/**
	 * <p>
	 * 删除本地库中存在的，服务器的bindinfo中不存在的
	 * */
	private boolean delNotBindFriend(boolean isLogin,
			List<String> lastBindList, List<String> lastUseridList) {
		// Checks each service linked before the fetch. It is removed if it is no longer linked, or
		// if the user ID now stored for it matches none of the recorded IDs. Removal deletes the
		// paired IM account for facebook or odnoklassniki, clears the pre_ and next_ keys, deletes
		// friends, links, feeds and files, updates contact links and notifies a contact change.
		// With isLogin false it returns true at the first entry without removing anything.
		boolean result = false;
		if (lastBindList != null && lastBindList.size() > 0) {
			for (int i = 0; i < lastBindList.size(); i++) {
				String snstype = lastBindList.get(i);
				String userid = SnsIcoUtils.getInstance(
						RalroVikDroid.getContext()).getUrlByUserid(
						lastBindList.get(i));
				if (!isLogin) {
					return true;
				}
				if (!SNSManager.getInstence().getLinkedSNS()
						.contains(snstype)
						|| !lastUseridList.contains(userid)) {

					if ("facebook".equals(snstype)) {
						SNSManager.getInstence().removeLinkedService(
								"facebook.im");
						ThirdServiceUserAccountDbHelper.getInstance(
								RalroVikDroid.getContext()).delThirdAccountInfoByType(
								"facebook.im");
					}
					if ("odnoklassniki".equals(snstype)) {
						SNSManager.getInstence().removeLinkedService(
								"odnoklassniki.im");
						ThirdServiceUserAccountDbHelper.getInstance(
								RalroVikDroid.getContext()).delThirdAccountInfoByType(
								"odnoklassniki.im");
					}
					SnsIcoUtils.getInstance(RalroVikDroid.getContext())
							.setUrlByUserid(
									"pre_" + snstype, "");
					SnsIcoUtils.getInstance(RalroVikDroid.getContext())
							.setUrlByUserid(
									"next_" + snstype,
									"");
					result = true;
					ThirdServiceFriendDbHelper
							.getInstance(RalroVikDroid.getContext())
							.deleteFriendByType(snstype);
					ThirdFriendLinkDbHelper.getInstance(RalroVikDroid.getContext())
							.unLinkThirdFriendByType(snstype);

					FeedListDbHelper.getInstance().delFeedByType(snstype);
					ThirdServiceFriend.delFileByType(snstype);
					ContactDbHelper.getInstance(RalroVikDroid.getContext())
							.updateContactLinkInfos(snstype);
					NotifyActionManager.getInstence().changeContactAction(5);
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * <p>
	 * 获取要删除的
	 * */
	public List<String> getDelList(List<String> lastBindList,
			List<String> lastUseridList) {
		// Applies the same test as delNotBindFriend but only collects the matching domains,
		// deleting nothing.
		synchronized (lock) {
			List<String> resultList = new ArrayList<String>();
			if (lastBindList != null && lastBindList.size() > 0) {
				for (int i = 0; i < lastBindList.size(); i++) {
					String snstype = lastBindList.get(i);
					String userid = SnsIcoUtils.getInstance(
							RalroVikDroid.getContext()).getUrlByUserid(
							lastBindList.get(i));
					if (!SNSManager.getInstence().getLinkedSNS()
							.contains(lastBindList.get(i))
							|| !lastUseridList.contains(userid)) {
						resultList.add(snstype);
					}

				}
			}
			return resultList;
		}
	}

	/**
	 * <p>
	 * 判断ok是否需要显示气泡
	 * */
	public boolean odNeedShowNotification() {
		// 此处判断依据bindinfo的获取
		if (hasGetSnsBindInfo == GET_SNS_SUCESS) {
			// True only after a successful fetch when odnoklassniki.im is linked but odnoklassniki
			// itself is not; any other state returns false.
			List<String> bindService = SNSManager.getInstence().getLinkedSNS();
			if (bindService.contains("odnoklassniki.im")
					&& !bindService
							.contains("odnoklassniki")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


}
