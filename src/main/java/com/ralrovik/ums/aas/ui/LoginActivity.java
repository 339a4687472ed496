/*
 * Drives the sign-in screen: it restores saved server settings, fills the form from the cached or
 * stored user, and then either auto-logs in after a short delay or waits for the user to submit. A
 * submit passes checks in onClick and goes through loginStart to AASManager, which reports back
 * through actionSuccess or actionFailure because this activity is the listener. Success routes on
 * to the contact-source, main-frame or dynamic-password screen. Failure keeps the waiting view up
 * for at least three seconds, then posts a message to mHandler, which restores the form and shows
 * the mapped message. Two broadcast receivers, registered in onCreate and removed in onDestroy,
 * react to a login notice and to the home key.
 */
package com.ralrovik.ums.aas.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.adapter.UserHistoryAdapter;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EntryDbHelper;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends BaseActivity implements ActionHandlerListener,
		View.OnClickListener, UserHistoryAdapter.SetUserInfoToView {
	private static final String TAG = "LoginActivity";
	/**
	 * Broadcast action sent whenever this screen treats the user as logged in, either after a real
	 * login success or after the delayed auto-login.
	 */
	private static final String LOGINED = "com.ralrovik.action.widget.logined";
	private EditText loginAccountedt;
	private EditText loginPasswordedt;
	private ImageButton loginHistoryImg;
	private Button loginLogining;
	private Button btnRegister;
	private TextView forgetPassTxt;
	/**
	 * Account and password captured when a button is pressed; getDyncPasswd reads them later, so
	 * they must still hold the values of the last submit.
	 */
	private String accountNumber = "";
	private String password = "";
	private View loginwattingView;
	private View loginView;
	private RelativeLayout logingDataRelativelayoutLogin;
	private TextView titleTxt;
	private Toast toast;
	private ProgressDialog progressDialog;
	private HomeKeyEventBroadCastReceiver receiver;
	private AlertDialog offlineDialog;
	/**
	 * Tracks whichever dialog showOffLineDialog last opened, so a second call first dismisses the
	 * earlier one before creating a new one.
	 */
	private Dialog dialog = null;
	private int selectAccout = 0;
	private Dialog historyDialog = null;
	private LoginBroadCastReceiver loginReceiver = new LoginBroadCastReceiver();
	/**
	 * Minimum time in milliseconds the waiting view stays up after a failed login, measured from
	 * aasStartTime.
	 */
	private static final long WAITTIME = 3 * 1000;
	private long aasStartTime = 0L;
	/**
	 * Intent that decides routing after login. It is cached on the first onResume and replaced by
	 * onNewIntent, so the newest delivered intent wins.
	 */
	private Intent getIntent;
	/**
	 * Delay before the auto-login hand-off; it is posted with arg1 set to AAS_DELAY_MSG so
	 * mHandler can tell it apart from error messages, which carry arg1 = 0.
	 */
	private static final long AAS_DELAY = 1000L;
	private static final int AAS_DELAY_MSG = 10;
	/**
	 * Six-character nonce made per login attempt. The same value is sent to the dynamic-password
	 * request and forwarded to DyncPasswdActivity, so they refer to one attempt.
	 */
	private String randomStr;
	public static void actionLogin(Context context){
		Intent intent = new Intent(context,LoginActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Reuses the caller's intent, with all its extras, only when it is flagged
	 * isFromConversationActivity. Any other or null intent is replaced by an empty one, so its
	 * extras are dropped.
	 */
	public static void actionLogin(Context context,Intent intent){
		Intent tointent = new Intent();
		if(intent!=null){
			if(intent.getBooleanExtra("isFromConversationActivity", false)){
				tointent = intent;
			}
		}
		tointent.setClass(context, LoginActivity.class);
		context.startActivity(tointent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "into LoginActivity..... ");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginxin);
		// The login-notify receiver is registered before any login can start, so a notice that
		// arrives during auto-login is not missed.
		IntentFilter intentFilter = new IntentFilter(
				"com.ralrovik.ums.loginnotify");
		registerReceiver(loginReceiver, intentFilter);
		// Server settings must be applied before loadUserInfo, because that call can start a
		// network request.
		readIpPref();
		initLayout();
		setListener();
		if (getIntent().getStringExtra("account") != null) {
			loginAccountedt.setText(getIntent().getStringExtra(
					"account"));
		}

		// Both flags default to false when the intent lacks them, which gives the plain login
		// form.
		boolean offline = false;
		boolean isNeedWait = false;
		if (this.getIntent() != null) {
			offline = this.getIntent().getBooleanExtra("account_offline", false);
			isNeedWait = this.getIntent().getBooleanExtra(
					"loginactivityneedwaitting", false);
		}

		// Setting the logged-out flag before loadUserInfo runs makes isAutoLogin skip the
		// automatic sign-in for an account that was just pushed offline.
		if (offline) {
			LoginUtils.setLogOut(true);
			showOffLineDialog();
		}
		// The waiting path skips loadUserInfo entirely, so the form is neither filled nor
		// auto-submitted.
		if (isNeedWait) {
			showWaitingView();
		} else {
			ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
			loadUserInfo();
		}
		// Runs after loadUserInfo, so it blanks a password that setComValue may have just
		// restored.
		if (getIntent().getBooleanExtra("isFromSignout", false) == true) {
			loginPasswordedt
					.setText("");
		}
		receiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void showOffLineDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = offlineDialog = new AlertDialog.Builder(this).setTitle(R.string.offline_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.offline_message).setCancelable(false)
				.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						LogUtil.d("offline", "close dialog...");
						dialogInterface.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Copies the saved login IP and port into SettingManager only when they are non-empty, so
	 * blank preferences leave the current values alone. The HTTPS port is copied only when an
	 * HTTPS address exists.
	 */
	private void readIpPref() {
		String ipAddress = SettingIpUtils.getInstance(
				RalroVikDroid.getContext()).getLoginIpAddress();
		String ipPort = SettingIpUtils.getInstance(RalroVikDroid.getContext())
				.getLoginIpPort();
		if (!StringUtil.isNullOrEmpty(ipAddress)) {
			SettingManager.getInstance().setAAS_IP(ipAddress);
		}
		if (!StringUtil.isNullOrEmpty(ipPort)) {
			SettingManager.getInstance().setAAS_Port(ipPort);
		}
		// The https address and the switches saved by SettingIPActivity are restored as well.
		SettingIpUtils ipUtils = SettingIpUtils.getInstance(RalroVikDroid.getContext());
		if (!StringUtil.isNullOrEmpty(ipUtils.getLoginIpAddressHttps())) {
			SettingManager.getInstance().setAAS_IP_HTTPS(ipUtils.getLoginIpAddressHttps());
			SettingManager.getInstance().setAAS_Port_HTTPS(ipUtils.getLoginIpPortHttps());
		}
		// Each TLS, server-certificate and SG switch passes its current static value into the
		// getter, and the result is written back to the same static field.
		HttpUtil.isTLSNeed = ipUtils.isTls(HttpUtil.isTLSNeed);
		HttpUtil.isServerCertificate = ipUtils.isServerVer(HttpUtil.isServerCertificate);
		HttpUtil.isAccessSG = ipUtils.isSg(HttpUtil.isAccessSG);
	}

	protected void initLayout() {
		loginView = findViewById(R.id.login_scroll_layout);
		loginLogining = (Button) findViewById(R.id.login_logining);
		btnRegister = (Button) findViewById(R.id.btn_register);
		loginAccountedt = (EditText) findViewById(R.id.login_accountedt);
		loginPasswordedt = (EditText) findViewById(R.id.login_passwordedt);
		loginHistoryImg = (ImageButton) findViewById(R.id.login_history_img);
		forgetPassTxt = (TextView) findViewById(R.id.login_reset_password);
		// Wraps the string resource in underline tags and renders it with Html.fromHtml, so the
		// reset link appears underlined.
		forgetPassTxt.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.aas_get_password_btn)
				+ "</u>"));
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(getString(R.string.aas_title_login_txt));
		titleTxt.setVisibility(View.VISIBLE);
		loginwattingView = findViewById(R.id.login_waitting_view);
		logingDataRelativelayoutLogin = (RelativeLayout) findViewById(R.id.loging_data_relativelayout_login);
	}

	protected void setListener() {
		titleTxt.setOnClickListener(this);
		loginHistoryImg.setOnClickListener(this);
		loginLogining.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		loginAccountedt.setOnClickListener(this);
		loginAccountedt.addTextChangedListener(watcher);
		// Selecting all the text on focus means typing replaces the whole account, and through the
		// watcher this also clears the password.
		loginAccountedt
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							LogUtil.e("out", "focus--------------------");
							loginAccountedt.selectAll();
						}
					}
				});
		loginAccountedt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
			
		});
		loginPasswordedt
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							LogUtil.e("out", "focus--------------------");
						}
					}
				});
		forgetPassTxt.setOnClickListener(this);
	}

	protected void showWaitingView() {
		hideInputMethodManager();
		setLoginWaittingView(true);
	}

	/**
	 * Shows the waiting view and stamps aasStartTime before the request is sent, so actionFailure
	 * can work out how long the attempt took. The button is disabled by the caller right after
	 * this returns.
	 */
	protected void loginStart(String account, String passwordStr) {
		XmppManager.createInstance();
		saveUserInfoTemp();
		hideInputMethodManager();
		setLoginWaittingView(true);
		RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
		aasStartTime = System.currentTimeMillis();
		randomStr = StringUtil.randomString(6);
		AASManager.getInstence().login(account, passwordStr, randomStr, this,
				ActionTypes.LOGIN);
	}

	/**
	 * Stores the typed account (trimmed) and password, with the current time, as LoginUtils' login
	 * user. actionSuccess later reads the account back from there.
	 */
	private void saveUserInfoTemp() {
		LoginUtils
				.setLoginUser(new UserLoginHistoryInfo(loginAccountedt.getText()
						.toString().toString().trim(), loginPasswordedt.getText()
						.toString(), true, true, true, System
						.currentTimeMillis()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, not auto-repeats. On the form it opens the exit dialog
		// and consumes the key. On the waiting view it launches the home screen and still passes
		// the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (loginwattingView.getVisibility() != View.VISIBLE) {
				exitDialog().show();
				return true;
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming clears the login data and broadcasts the finish action tagged with this
	 * activity's name. A background thread then waits one second before it ends the whole process,
	 * so the broadcast and the database close below run first.
	 */
	public Dialog exitDialog() {
		AlertDialog alertdialog = new AlertDialog.Builder(this)
				.setTitle(R.string.exit_title).setMessage(R.string.exit_confirm)
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						LoginUtils.clearLoginData();
						Intent intent = new Intent("com.ralrovik.action.finish");
						intent.putExtra("name", "LoginActivity");
						sendBroadcast(intent);
						Thread thread = new Thread() {
							public void run() {
								try {
									Thread.sleep(1000);
									ActivityManager ac = (ActivityManager) LoginActivity.this
											.getSystemService(Context.ACTIVITY_SERVICE);
									ac.restartPackage(LoginActivity.this
											.getPackageName());
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
						EntryDbHelper.getInstance(RalroVikDroid.getContext()).close();
					}
				}).setNegativeButton(R.string.exit_cancel, null).create();

		return alertdialog;
	}

	private List<UserLoginHistoryInfo> queryUserHistoryData() {
		List<UserLoginHistoryInfo> data = LoginDBHelper.getInstance(
				RalroVikDroid.getContext()).getAllLoginHisotryNote();
		if (data != null) {

			LogUtil.d("password",
					"LoginActivity>>>>>>>>decrptePassword>>>>>>>>>");
			for (UserLoginHistoryInfo user : data) {
				decrptePassword(user);
			}
			Collections.sort(data, new UserLoginHistoryInfo());
		} else {
			data = new ArrayList<UserLoginHistoryInfo>();
			loginHistoryImg.setEnabled(false);
		}
		if (data.size() > 5) {
			data = data.subList(0, 5);
		}

		return data;
	}

	/**
	 * Swaps the stored password for the value LoginDBHelper.parsePassword returns. On any
	 * exception it only logs, and the user keeps the password as it was read.
	 */
	private void decrptePassword(UserLoginHistoryInfo user) {
		try {
			user.setPassword(LoginDBHelper.parsePassword(user.getPassword()));
			LogUtil.e("decrp", "ok");
		} catch (Exception e) {
			LogUtil.e("decrp", "error");
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * Any change to the account text empties the password field, so a password is never left
	 * paired with a different account.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			loginPasswordedt.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void chooseUserInfo(int pos) {

	}

	@Override
	public int setSelectAccoutPos(int pos) {
		selectAccout = pos;
		LogUtil.e("aas", selectAccout + " " + "select id");
		return selectAccout;
	}

	@Override
	public void dismissHistoryDialog() {
		if (historyDialog != null && (historyDialog.isShowing())) {
			historyDialog.dismiss();
		}
	}

	@Override
	public void clearUserInfo() {
		loginAccountedt.setText("");
		loginPasswordedt.setText("");
	}

	/**
	 * The account must be set before the password, because setting the account fires the watcher
	 * and clears the password. Auto-login and remember-password users both get the saved password
	 * with the cursor at its end; anyone else gets an empty field.
	 */
	private void setComValue(UserLoginHistoryInfo user) {
		loginAccountedt.setText(user.getAccount());
		if (user.isAutoLogin()) {
			loginPasswordedt.setText(user.getPassword());
			if (user.getPassword().length() > 0) {
				loginPasswordedt.setSelection(user.getPassword().length());
			}
		} else if (user.isRememberPsd()) {
			loginPasswordedt.setText(user.getPassword());
			if (user.getPassword().length() > 0) {
				loginPasswordedt.setSelection(user.getPassword().length());
			}
		} else {
			loginPasswordedt.setText("");
		}

	}

	/**
	 * Runs only when the user has auto-login on and the last session neither logged out nor
	 * failed. No login request is sent here: after AAS_DELAY mHandler marks the login as succeeded
	 * and moves on to the next screen.
	 */
	private void isAutoLogin(UserLoginHistoryInfo user) {
		if (user.isAutoLogin() && !LoginUtils.isLogOut()
				&& !LoginUtils.isLoginFail()) {
			LogUtil.d("offline", "AutoLogin .................");
			XmppManager.getInstance().FileLog(
					"LoginActivity offline ,AutoLogin .................");
			XmppManager.createInstance();
			saveUserInfoTemp();
			hideInputMethodManager();
			setLoginWaittingView(true);
			RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
			aasStartTime = System.currentTimeMillis();
			Message msg = new Message();
			msg.arg1 = AAS_DELAY_MSG;
			mHandler.sendMessageDelayed(msg, AAS_DELAY);
		}

	}

	/**
	 * Prefers the in-memory login user. If there is none, the current user is read from the
	 * database and cached in LoginUtils first.
	 */
	private void loadUserInfo() {
		loginLogining.setEnabled(true);
		LoginFlowManager.getInstance(RalroVikDroid.getContext())
				.setLoginFlowCalled(false);
		UserLoginHistoryInfo user = LoginUtils.getLoginUser();
		if (user == null) {
			UserLoginHistoryInfo info = LoginDBHelper.getInstance(
					RalroVikDroid.getContext()).getCurrentUserInfo();
			LoginUtils.setLoginUser(info);
			user = LoginUtils.getLoginUser();
		}
		if (user != null) {
			setComValue(user);
			if (getIntent().getBooleanExtra("isFirstPage", false)) {
				LogUtil.d(TAG, "in login activity ");

			}
			isAutoLogin(user);
		} else {
			if (isUsingMobileNetwork()) {
				showProgressDialog(getString(R.string.onebox_main_progress_dialog_message));
				AASManager.getInstence().loginAccount(this);
			}
		}
		// Clearing focus from both fields and giving it to the container means neither edit field
		// starts focused.
		loginPasswordedt.clearFocus();
		loginAccountedt.clearFocus();
		logingDataRelativelayoutLogin.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "LoginActivityonResume_____________________");
		LogUtil.e(TAG, "onResume");

		// The intent is cached only once, so a later onNewIntent value is not overwritten here.
		if (getIntent == null && getIntent() != null) {
			LogUtil.e(TAG, "onResume getIntent");
			getIntent = getIntent();
		}
		// A login that came from the conversation screen hides the register button.
		if (getIntent.getBooleanExtra("isFromConversationActivity", false)) {
			btnRegister.setVisibility(View.INVISIBLE);
		} else {
			btnRegister.setVisibility(View.VISIBLE);
		}
		stopTiming("Login");
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		dismissProgress();
		switch (action) {
		case LOGIN:
			// While the update dialog is showing, a successful response is treated as a failure:
			// the cached user is dropped and the form comes back.
			if (!UpdateClientActivity.isDialogShowing) {
				OneboxConfigXML mConfig = new OneboxConfigXML();
				mConfig.save("xmppstatus", -1);

				UserLoginHistoryInfo info = LoginUtils.getLoginUser();
				// First-login status must be read before saveHistoryData writes this account, or
				// the lookup would always find it. The save runs on a separate thread after this
				// check.
				AASManager.getInstence().accountFirstLogin =
						LoginDBHelper
								.getInstance(null)
								.queryUserByAccount(info.getAccount()) == null;
				saveHistoryData(RalroVikDroid.getContext());
				XmppManager.getInstance().FileLog(
						"LoginWaittingActivity AAS success,now go to MainFrameActivity");
				SettingIpUtils.getInstance(RalroVikDroid.getContext())
						.setLoginFromWaitting(true);
				AASManager.getInstence().setLoginSucceed(true);
				AASManager.getInstence().setLoginSucceed(true);
				Intent loginedIntent = new Intent();
				loginedIntent.setAction(LOGINED);
				sendBroadcast(loginedIntent);
				LogUtil.i(TAG, " start IMService !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				XmppManager.getInstance().FileLog(
						"start IMService from LoginWaitting!!!!!!!!!!!!!");
				// A first login goes to ContactSourceActivity with fromLogin set. A returning user
				// starts IMService and goes to MainFrameActivity. Either target reuses the
				// caller's intent when it came from the conversation screen, so its extras carry
				// over.
				if (AASManager.getInstence().accountFirstLogin) {
					Intent startIntent = new Intent(this,
							ContactSourceActivity.class);
					if (getIntent != null
							&& getIntent.getBooleanExtra(
									"isFromConversationActivity", false)) {
						startIntent = getIntent;
						startIntent.setClass(this,
								ContactSourceActivity.class);
					}
					startIntent.putExtra("fromLogin", true);
					startActivity(startIntent);
					this.finish();
				} else {
					Intent receiverservice = new Intent(this, IMService.class);
					startService(receiverservice);
					if (getIntent != null
							&& getIntent.getBooleanExtra(
									"isFromConversationActivity", false)) {
						Intent startIntent = getIntent;
						startIntent.setClass(this, MainFrameActivity.class);
						startActivity(startIntent);
						this.finish();
					} else {
						Intent startIntent = new Intent(this,
								MainFrameActivity.class);
						startActivity(startIntent);
						this.finish();
					}
				}
			} else {
				LoginUtils.setLoginFail(true);
				LoginUtils.setLoginUser(null);
				AASManager.getInstence().setLoginSucceed(false);
				setLoginWaittingView(false);
			}
			break;
		case RESET_PASSWORD:
			showToast(getString(R.string.change_password_succ));
			break;
		case GET_ACCOUNT:
			dismissProgress();
			loginAccountedt.setText(msg);
			break;
		// Reached after ERROR_ACCOUNT_NEED_VERIFY triggered getDyncPasswd. It hands the random
		// string, the "+7"-prefixed account, the password and the verify flag to
		// DyncPasswdActivity.
		case GET_DYNC_PASSWD:
			dismissProgress();
			Intent intent = new Intent(this,DyncPasswdActivity.class);
			if (getIntent != null
					&& getIntent.getBooleanExtra(
							"isFromConversationActivity", false)) {
				 intent = getIntent;
				 intent.setClass(this,
						 DyncPasswdActivity.class);
				
			}
			intent.putExtra("randomStr", randomStr);
			intent.putExtra("msisdn", "+7" + accountNumber);
			intent.putExtra("aaaPasswd", password);
			intent.putExtra("accountNeedVerify", true);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		// The button is re-enabled on every failure so the user can try again.
		dismissProgress();
		long aasEndTime = System.currentTimeMillis();
		loginLogining.setEnabled(true);
		int mSourceID = -1;

		switch (action) {
		// Network, unknown and certificate errors each show a toast and return. Any other failure
		// is matched against server result codes in errorMsg, and an unmatched code shows nothing.
		case GET_DYNC_PASSWD:
			if(null!=errorType){
				switch (errorType) {
				case ERROR_HTTP_DISCONNECT:
					showToast(R.string.please_try_later_or_check_the_network);
					return;
				case ERROR_HTTP_TIMEOUT:
					showToast(R.string.please_try_later_or_check_the_network);
					return;
				case ERROR_UNKNOW:
					showToast(R.string.connect_failed);
					return;
				case ERROR_CERTIFICATE_DATE:
					showToast(R.string.certificate_date_error);
					return;
				}		
			}
			if("200050401".equals(errorMsg)){
				showToast(R.string.account_or_password_is_incorrect);
			}else if("200050405".equals(errorMsg)){
				showToast(R.string.listed_in_the_blacklist);
			}else if("200050406".equals(errorMsg)){
				showToast(R.string.sms_users_are_not_allowed_to_log_in);
			}else if("200050417".equals(errorMsg)){
				showToast(R.string.not_available_for_the_selected_package);
			}else if("200050418".equals(errorMsg)){
				showToast(R.string.set_the_service_guide_password_before_login);
			}else if("200050419".equals(errorMsg)){
				showToast(R.string.not_available_for_your_account);
			}else if("200050420".equals(errorMsg)){
				showToast(R.string.account_has_been_suspended);
			}else if("200059505".equals(errorMsg)){
				showToast(R.string.account_is_locked);
			}else if("200059507".equals(errorMsg)){
				showToast(R.string.account_already_exists);
			}else if("200059508".equals(errorMsg)){
				showToast(R.string.obtain_at_most_10_verification_codes);
			}
			break;
		case RESET_PASSWORD:
			Toast.makeText(this, R.string.change_password_unsucc,
					Toast.LENGTH_SHORT).show();
			break;
		case GET_ACCOUNT:
			dismissProgress();
			break;
		// Login failures and any other action land here. The cached user is dropped, and the error
		// is mapped to a string resource id, which stays -1 for ERROR_UPLOAD_VERSION or a null
		// errorType.
		default:
			LoginUtils.setLoginFail(true);
			LoginUtils.setLoginUser(null);
			AASManager.getInstence().setLoginSucceed(false);
			if (null != errorType) {
				switch (errorType) {
				case ERROR_HTTP_DISCONNECT:
					mSourceID = R.string.error_http_disconnect;
					break;
				case ERROR_HTTP_TIMEOUT:
					mSourceID = R.string.error_http_timeout;
					break;
				case ERROR_PARAMETER_INVALID:
					mSourceID = R.string.telephone_invalid_error;
					break;
				case ERROR_BLACKLIST_ACCOUNT:
					mSourceID = R.string.aas_login_blacklist_tips;
					break;
				case ERROR_USERNAME_LOCKED:
					mSourceID = R.string.account_is_locked;
					break;
				case ERROR_PASSWORD:
					// The cached password is blanked so a later auto-login does not reuse it.
					if (LoginUtils.getLoginUser() != null) {
						LoginUtils.getLoginUser().setPassword("");
					}
					mSourceID = R.string.phone_password_incorrect;
					break;
				case ERROR_SMSPLUS_LOGIN_FORBID:
					mSourceID = R.string.smsplus_login_forbiden;
					break;
				// Unlike the other cases, this error restores the form and shows its message at
				// once, with no minimum wait.
				case ERROR_ACCOUNT_NOT_EXISTS:
					mSourceID = R.string.error_username_not_exists;
					setLoginWaittingView(false);
					showToast(getString(mSourceID));
					return;
				case ERROR_ACCOUNT_EXCEPTION:
					mSourceID = R.string.phone_password_incorrect;
					break;
				case ERROR_ACCOUNT_REGISTERING:
					mSourceID = R.string.account_registering;
					break;
				// Returns without scheduling anything, so the waiting view stays while the forced
				// update starts.
				case ERROR_VERSION_INVALID:
					UpdateClientActivity.actionForceToUpdate(RalroVikDroid.getContext());
					return;
				case ERROR_NO_SGPERMISSION:
					mSourceID = R.string.not_available_for_your_account;
					break;
				case ERROR_CERTIFICATE_DATE:
					mSourceID = R.string.certificate_date_error;
					break;
				case ERROR_NO_SGPSWD:
					mSourceID = R.string.sg_no_passswd;
					break;
				case ERROR_UMS_FORBID:
					mSourceID = R.string.not_available_for_the_selected_package;
					break;
				case ERROR_ACCOUNT_FRIZE:
					mSourceID = R.string.account_freezen;
					break;
				case ERROR_UPLOAD_VERSION:
					break;
				// Switches to the dynamic-password flow instead of showing an error; the outcome
				// arrives as a GET_DYNC_PASSWD callback.
				case ERROR_ACCOUNT_NEED_VERIFY:
					setLoginWaittingView(false);
					showProgressDialog(getString(R.string.loading));
					getDyncPasswd();
					return;
				case ERROR_UNKNOW:
				default:
					mSourceID = R.string.login_failure;
					break;
				}
			}
			// Keeps the waiting view up for at least WAITTIME. A failure 1200 ms after the start
			// waits 1800 ms more; one after 4000 ms waits 0.
			long delayTime = 0;
			if (WAITTIME > aasEndTime - aasStartTime) {
				delayTime = WAITTIME - (aasEndTime - aasStartTime);
			}
			// The resource id travels as msg.what while arg1 stays 0, so mHandler takes its error
			// branch. An id of -1 only restores the form, because showToast ignores -1.
			mHandler.sendEmptyMessageDelayed(mSourceID, delayTime);
			break;
		}
	}

	/**
	 * The history write runs on a new thread and is not awaited, so the next activity may start
	 * before it finishes.
	 */
	public void saveHistoryData(final Context context) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				LoginDBHelper.getInstance(context).saveUserInfo();
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 marks the delayed auto-login posted by isAutoLogin. A caller from the
			// conversation screen goes back to ConversationActivity with its original extras;
			// anyone else goes to MainFrameActivity. Both paths call setNeedAASInMainframe(true).
			if (msg.arg1 == AAS_DELAY_MSG) {
				AASManager.getInstence().setLoginSucceed(true);
				Intent loginedIntent = new Intent();
				loginedIntent.setAction(LOGINED);
				sendBroadcast(loginedIntent);
				if (getIntent != null
						&& getIntent.getBooleanExtra(
								"isFromConversationActivity", false)) {
					Intent startIntent = getIntent;
					startIntent.setClass(LoginActivity.this,
							ConversationActivity.class);
					startActivity(startIntent);
					AASManager.getInstence().setLoginSucceed(true);
					AASManager.getInstence().setNeedAASInMainframe(true);
					LoginActivity.this.finish();
				} else {
					Intent startIntent = new Intent(LoginActivity.this,
							MainFrameActivity.class);
					AASManager.getInstence().setNeedAASInMainframe(true);
					startActivity(startIntent);
					LoginActivity.this.finish();
				}
			} else {
				setLoginWaittingView(false);
				showToast(msg.what);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before the activity is destroyed, since a dialog still
		// showing would outlive its window.
		if (offlineDialog != null) {
			if (offlineDialog.isShowing()) {
				offlineDialog.dismiss();
			}
		}
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy >>>>>>>>>>>>>>>>>>>>>> ");
		recycleBackgroundRes(loginwattingView);
		// Both receivers were registered in onCreate, and each is unregistered exactly once here.
		unregisterReceiver(loginReceiver);
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.login_logining:
			// Both fields are trimmed before checking, so surrounding spaces neither count toward
			// lengths nor get sent.
			accountNumber = loginAccountedt.getText().toString().trim();
			password = loginPasswordedt.getText().toString().trim();
			LogUtil.d(TAG, "accountNumber " + accountNumber);
			if (StringUtil.isNullOrEmpty(accountNumber)
					|| StringUtil.isNullOrEmpty(password)) {
				showToast(getString(R.string.login_account_password_null));
				return;
			}

			// The trimmed account must be exactly 10 characters, so 9 or 11 are both rejected.
			if (accountNumber.length() != 10) {
				showToast(getString(R.string.login_login_length));
				return;
			}
			// The password must be 3 to 128 bytes and contain only ASCII letters and digits.
			// Because of the second check, bytes equal characters: "ab" fails and "abc123" passes.
			if (password.getBytes().length > 128
					|| password.getBytes().length < 3) {
				showToast(getString(R.string.login_password_length));
				return;
			}
			if (!password.matches("[0-9a-zA-Z]+")) {
				showToast(getString(R.string.login_password_length));
				return;
			}
			loginStart(accountNumber, password);
			// Disabled after the request is sent to block a double submit; actionFailure and
			// loadUserInfo enable it again.
			loginLogining.setEnabled(false);
			break;
		case R.id.login_reset_password:
			dialogShowPassword();
			break;
		case R.id.title_txt:
			// the title's click listener is the way to the server address screen (passcode asked)
			dialogShowIp();
			break;
		// The register path skips validation and passes whatever was typed to RegisterActivity,
		// then closes this screen.
		case R.id.btn_register:
			accountNumber = loginAccountedt.getText().toString().trim();
			password = loginPasswordedt.getText().toString().trim();

			Intent intentRegister = new Intent(LoginActivity.this,
					RegisterActivity.class);
			intentRegister.putExtra("username", accountNumber);
			intentRegister.putExtra("password", password);
			startActivity(intentRegister);
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Hides the soft keyboard for whichever view currently has focus, and does nothing when no
	 * view is focused.
	 */
	public void hideInputMethodManager() {
		InputMethodManager im = (InputMethodManager) loginPasswordedt
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			View view = getCurrentFocus();
			if (view != null) {
				im.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void recycleBackgroundRes(View viewBackground) {
		if (viewBackground != null) {
			viewBackground.setBackgroundResource(0);
		}
	}

	/**
	 * Decodes the resource into a new bitmap on each call. setLoginWaittingView(false) and
	 * recycleBackgroundRes later drop the background again.
	 */
	public void setLayoutBackground(View viewBackground, int resId) {
		Bitmap loginScrollBm = BitmapFactory.decodeResource(getResources(),
				resId);
		BitmapDrawable loginScrollBd = new BitmapDrawable(getResources(),
				loginScrollBm);
		viewBackground.setBackgroundDrawable(loginScrollBd);
	}

	private void dialogShowIp() {
		AlertDialog.Builder abBuilder = new AlertDialog.Builder(this);
		abBuilder.setTitle(R.string.update_tip);
		abBuilder.setMessage(getResources().getString(
				R.string.aas_login_input_password));
		final EditText editText = new EditText(this);
		abBuilder.setView(editText);
		abBuilder.setPositiveButton(R.string.comfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						LogUtil.v("enc", "edit");
						String validPassword = "<SETTINGS_PASSCODE>";
						// The trimmed entry must match the fixed string exactly to open
						// SettingIPActivity; anything else shows an error toast and the dialog
						// closes.
						if (validPassword.equals(editText.getText().toString()
								.trim())) {
							Intent intentLogo = new Intent(LoginActivity.this,
									SettingIPActivity.class);
							startActivity(intentLogo);
						} else {
							showToast(getString(R.string.error_password));
						}

					}
				});
		abBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialogshow = abBuilder.create();
		dialogshow.show();
	}

	/**
	 * Only shows an informational message; confirming just closes it, with no reset request.
	 */
	private void dialogShowPassword() {
		AlertDialog.Builder abBuilder = new AlertDialog.Builder(this);
		abBuilder.setTitle(R.string.forgot_password);
		abBuilder.setMessage(getResources().getString(
				R.string.aas_login_forget_password));
		abBuilder.setPositiveButton(R.string.comfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						dialogInterface.dismiss();
					}
				});
		Dialog dialogshow = abBuilder.create();
		dialogshow.show();
	}

	public void dismissProgress() {
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * One ProgressDialog is created lazily and reused. Its message is updated on each call, and
	 * show is skipped if it is already visible.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * A single Toast instance is reused so a new message replaces the one on screen. -1 means no
	 * message and shows nothing.
	 */
	private void showToast(int message) {
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		if (message != -1) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Showing the wait view loads its background bitmap. Hiding it sets the background to null, so
	 * the bitmap is only held while the view is shown.
	 */
	private void setLoginWaittingView(Boolean isLoginWait) {
		if (isLoginWait) {
			setLayoutBackground(loginwattingView, R.drawable.load_waiting);
			loginView.setVisibility(View.GONE);
			loginwattingView.setVisibility(View.VISIBLE);
		} else {
			loginView.setVisibility(View.VISIBLE);
			loginwattingView.setVisibility(View.INVISIBLE);
			loginwattingView.setBackgroundDrawable(null);
		}
	}

	class LoginBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				// An error extra returns the form for another try. Any other notice marks the
				// login as coming from the waiting screen and opens MainFrameActivity.
				if ("com.ralrovik.ums.loginnotify".equals(action)) {
					boolean isAccountPasswdError = intent.getBooleanExtra(
							"isAccountPwdError", false);
					LogUtil.d(TAG,
							" recieve broadcast from IMService, isAccountPasswdError= "
									+ isAccountPasswdError);
					if (isAccountPasswdError) {
						setLoginWaittingView(false);
					} else {
							SettingIpUtils.getInstance(
									RalroVikDroid.getContext())
									.setLoginFromWaitting(true);
							Intent startIntent = new Intent(LoginActivity.this,
									MainFrameActivity.class);
							startActivity(startIntent);
							LoginActivity.this.finish();
					}
				}
			}
		}
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the home-key reason finishes this screen; close-dialog broadcasts with other or
			// missing reasons are ignored.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						LogUtil.i(TAG, "home click... ");
						LoginActivity.this.finish();

					}
				}
			}
		}
	}

	/**
	 * True only when the mobile network's info exists and its state is CONNECTED; Wi-Fi alone
	 * yields false.
	 */
	private boolean isUsingMobileNetwork() {
		boolean connected = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			NetworkInfo.State state = networkInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				connected = true;
			}
		}
		return connected;
	}
	/**
	 * Uses the account, password and random string from the last login attempt, so it has meaning
	 * only after loginStart has run. The account gets a "+7" prefix, and the mode and request type
	 * are fixed.
	 */
	protected void getDyncPasswd() {
		String msisdn = null;
		String mode = "0";
		String reqType = "5";
		String aaaPasswd = null;
		msisdn = "+7"+accountNumber;
		aaaPasswd = password;
		AASManager.getInstence().getDyncPasswd(this, ActionTypes.GET_DYNC_PASSWD,
				randomStr, mode, reqType, msisdn, aaaPasswd);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}
	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}
	/**
	 * Only replaces the routing intent; the form is not reloaded, and getIntent() still returns
	 * the original launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.e(TAG, "onNewIntent");
		if (intent != null) {
			LogUtil.e(TAG, "getIntent");
			getIntent = intent;
		}
	}
}
