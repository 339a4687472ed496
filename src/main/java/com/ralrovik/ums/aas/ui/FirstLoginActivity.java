/*
 * Runs an automatic sign-in with the username and password carried in the launching intent while a
 * waiting layout is shown. onCreate reads the extras and asks AASManager to log in, registering
 * this activity as the listener. On success it normalises the username, records whether the
 * account is new, saves user info, starts IMService, broadcasts a logged-in action and moves on to
 * contact-source setup or the main frame. On failure it maps the error type to a toast message and
 * returns to LoginActivity.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

public class FirstLoginActivity extends BaseActivity implements ActionHandlerListener {
    private static final String LOGINED = "com.ralrovik.action.widget.logined";

    /**
     * Extra keys shared by actionFirstLogin, which writes them, and initializeValues, which reads
     * them; renaming one side leaves the fields null.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    private String mUsername;
    private String mPassword;

    /**
     * Entry point for callers, so the extras are stored under the same keys this activity reads
     * back.
     */
    public static void actionFirstLogin(Context con, String username, String password) {
        Intent intent = new Intent(con, FirstLoginActivity.class);
        intent.putExtra(USERNAME, username);
        intent.putExtra(PASSWORD, password);
        con.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_login);
        // Must run before the login call below, otherwise null credentials are sent.
        initializeValues();
        // A fresh six-character random nonce is generated for each attempt; the outcome arrives
        // through actionSuccess or actionFailure tagged with the LOGIN action type.
        String nonce = StringUtil.randomString(6);
        AASManager.getInstence().login(mUsername, mPassword, nonce, this, ActionHandlerListener.ActionTypes.LOGIN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initializeValues() {
        Intent intent = getIntent();
        mUsername = intent.getStringExtra(USERNAME);
        mPassword = intent.getStringExtra(PASSWORD);
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        switch (action) {
            case LOGIN:
                loginSuccessAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
        switch (action) {
            case LOGIN:
                // -1 means no message was chosen; it stays -1 when errorType is null or is
                // ERROR_UPLOAD_VERSION, and the toast below then falls back to the generic login
                // failure text.
                int mSourceID = -1;

                if (errorType != null) {
                    switch (errorType) {
                        case ERROR_HTTP_DISCONNECT:
                            mSourceID = R.string.error_http_disconnect;
                            break;
                        case ERROR_HTTP_TIMEOUT:
                            mSourceID = R.string.error_http_timeout;
                            break;
                        case ERROR_UNKNOW:
                            mSourceID = R.string.login_failure;
                            break;
                        case ERROR_PARAMETER_INVALID:
                            mSourceID = R.string.telephone_invalid_error;
                            break;
                        case ERROR_PASSWORD:
                            // Clears the remembered password of the current login user, so the
                            // wrong one is not reused.
                            LoginUtils.getLoginUser().setPassword("");
                            mSourceID = R.string.phone_password_incorrect;
                            break;
                        case ERROR_USERNAME_LOCKED:
                            mSourceID = R.string.account_is_locked;
                            break;
                        case ERROR_ACCOUNT_NOT_EXISTS:
                            mSourceID = R.string.error_username_not_exists;
                            break;
                        case ERROR_ACCOUNT_EXCEPTION:
                            mSourceID = R.string.phone_password_incorrect;
                            break;
                        case ERROR_ACCOUNT_REGISTERING:
                            mSourceID = R.string.account_registering;
                            break;
                        // Opens the forced-update screen and returns at once, skipping the toast,
                        // the redirect to LoginActivity and finish().
                        case ERROR_VERSION_INVALID:
                            UpdateClientActivity.actionForceToUpdate(RalroVikDroid.getContext());
                            return;
                        case ERROR_CERTIFICATE_DATE:
                            mSourceID = R.string.certificate_date_error;
                            break;
                        case ERROR_UPLOAD_VERSION:

                            break;
                        case ERROR_BLACKLIST_ACCOUNT:
                            mSourceID = R.string.aas_login_blacklist_tips;
                            break;
                        case ERROR_SMSPLUS_LOGIN_FORBID:
                             mSourceID = R.string.smsplus_login_forbiden;
                            break;
                        case ERROR_NO_SGPERMISSION:
                             mSourceID = R.string.not_available_for_your_account;
                            break;
                        case ERROR_NO_SGPSWD:
                             mSourceID = R.string.sg_no_passswd;
                            break;
                        case ERROR_ACCOUNT_FRIZE:
                             mSourceID = R.string.account_freezen;
                            break;
                        case ERROR_UMS_FORBID:
                             mSourceID = R.string.not_available_for_the_selected_package;
                            break;
                        default:
                            mSourceID = R.string.login_failure;
                            break;
                    }
                }

                // The toast is reused across failures; it is created once with empty text, and its
                // text is replaced each time.
                if (toast == null) {
                    toast = Toast.makeText(FirstLoginActivity.this, "", Toast.LENGTH_LONG);
                }

                if (mSourceID != -1) {
                    toast.setText(mSourceID);
                    toast.show();
                } else {
                    toast.setText(R.string.login_failure);
                    toast.show();
                }

                // Sends the user back to the login screen with isFirstPage set, and finishes so
                // Back does not return to this waiting screen.
                Intent intent1 = new Intent(FirstLoginActivity.this, LoginActivity.class);
                intent1.putExtra("isFirstPage", true);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the user info on a new background thread, so the caller does not wait for the database
     * write.
     */
    public void saveHistoryData(final Context context) {
        new Thread(new Runnable() {
            public void run() {
                LoginDBHelper.getInstance(context).saveUserInfo();
            }
        }).start();//以异步的方式保存数据
    }

    private void loginSuccessAction() {
        // Drops a leading "+7" before the account lookup, e.g. "+79161234567" becomes
        // "9161234567", so the lookup and the save use the number without that prefix.
        if (mUsername.startsWith("+7")) {
            int end = mUsername.length();
            mUsername = mUsername.substring(2, end);
        }
        // True when the local login database has no record for this account; it is checked before
        // the user info is saved below.
        AASManager.getInstence().accountFirstLogin = (LoginDBHelper.getInstance(null)
                .queryUserByAccount(mUsername) == null);
        saveUserInfoTemp(mUsername, mPassword);
        LoginDBHelper ldbh = LoginDBHelper.getInstance(RalroVikDroid.getContext());
        ldbh.saveUserInfo();
        XmppManager.getInstance().FileLog("LoginWaittingActivity AAS success,now go to MainFrameActivity>>>>");
        // Marks that this login came from the waiting screen and flags the AAS login as succeeded
        // before the IM service is started.
        SettingIpUtils.getInstance(RalroVikDroid.getContext()).setLoginFromWaitting(true);
        AASManager.getInstence().setLoginSucceed(true);
        SettingConfig.getInstance().setContactMatch(true);
        XmppManager.getInstance().FileLog("start IMService from LoginWaitting!!!!!!!!!!!!!");
        Intent receiverservice = new Intent(this, IMService.class);
        startService(receiverservice);
        // Clears the first-login setting once, so later launches no longer see it as set.
        if (SettingIpUtils.getInstance(RalroVikDroid.getContext()).isFirstLogin()) {
            if (SettingIpUtils.getInstance(RalroVikDroid.getContext()).isFirstLogin()) {
                SettingIpUtils.getInstance(RalroVikDroid.getContext()).setFirsrLogin(false);
            }
        }
        AASManager.getInstence().setLoginSucceed(true);
        // 登录成功发送广播，桌面更新信息
        Intent loginedIntent = new Intent();
        loginedIntent.setAction(LOGINED);
        sendBroadcast(loginedIntent);

        // New accounts go to ContactSourceActivity with fromLogin set. When the launch came from
        // the conversation screen (isFromConversationActivity), the original intent is reused with
        // its extras and only retargeted. Known accounts go straight to MainFrameActivity. Either
        // way this activity finishes.
        if (AASManager.getInstence().accountFirstLogin) {
            Intent intent2 = new Intent(this, ContactSourceActivity.class);
            if (getIntent() != null && getIntent().getBooleanExtra("isFromConversationActivity", false)) {
                intent2 = getIntent();
                intent2.setClass(this, ContactSourceActivity.class);
            }
            intent2.putExtra("fromLogin", true);
            startActivity(intent2);
            finish();
        } else {
            Intent intent2 = new Intent(this, MainFrameActivity.class);
            startActivity(intent2);
            finish();
        }
    }
}
