/*
 * Edits the account and password of a third-party IM service, using values passed in as intent
 * extras. handSave checks the input against rules for the service type. If only the password
 * changed, it stores the new password locally and closes. If the account changed, it asks
 * XmppManager to bind the new account, and the reply arrives in actionSuccess or actionFailure. A
 * successful bind saves the account, marks the service connected and online, then requests a
 * presence update, and the IM_UPDATE_PRESENCE reply, success or failure, closes the screen. A
 * failed bind shows an error, marks the service offline and leaves the screen open for another
 * try.
 */
package com.ralrovik.ums.aas.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.SubXMPPConnection;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.packet.Presence;

/**
 * The used for modify the password of the im account
 *
 */
public class ModifyIMAccountActivity extends BaseActivity implements
        ActionHandlerListener, View.OnClickListener {
    public static final String TAG = "ModifyIMAccountActivity";
    private ProgressDialog progressDialog;
    private EditText accountEV;
    private EditText passET;
    /**
     * srcaccount and srcpassword are set to "" when missing, so the equals checks in handSave
     * never see null.
     */
    private String srcaccount;
    private String srcpassword;
    private String serviceType;
    private String imSuffix;
    private boolean isConnected;
    private boolean isAutoSignIn;
    private TextView textBottom;

    // 去掉标题栏
    protected void onCreate(Bundle savedInstanceState) {
        // isAutoSignIn defaults to true when the extra is absent, and that value is saved with the
        // account after a successful bind.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_modify);
        isConnected = getIntent().getBooleanExtra("isConnected", false);
        serviceType = getIntent().getStringExtra("serviceType");
        imSuffix = getIntent().getStringExtra("imSuffix");
        srcaccount = getIntent().getStringExtra("account");
        srcpassword = getIntent().getStringExtra("password");
        if (StringUtil.isNullOrEmpty(srcaccount)) {
            srcaccount = "";
        }
        if (StringUtil.isNullOrEmpty(srcpassword)) {
            srcpassword = "";
        }
        isAutoSignIn = getIntent().getBooleanExtra("isAutoSignIn", true);

        init();
        setListner();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private TextView titleTxt;
    private Button titleBackBtn;
    private Button titleRightBtn;

    private void init() {
        progressDialog = new ProgressDialog(this);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(R.string.account);
        titleTxt.setVisibility(View.VISIBLE);
        titleBackBtn = (Button) findViewById(R.id.title_left_btn);
        titleBackBtn.setVisibility(View.VISIBLE);
        titleBackBtn.setText(R.string.cancel);
        titleBackBtn.setBackgroundResource(R.drawable.button_white);
        titleRightBtn = (Button) findViewById(R.id.title_right_btn);
        titleRightBtn.setVisibility(View.VISIBLE);
        textBottom = (TextView) findViewById(R.id.text_bottom);
        titleRightBtn.setText(R.string.done);
        accountEV = (EditText) findViewById(R.id.accountEV);
        passET = (EditText) findViewById(R.id.passET);
        accountEV.setText(srcaccount);
        // For this service type, the account field is locked and a prompt is shown, so only the
        // password can be changed.
        if ("odnoklassniki.im".equals(serviceType)) {
            accountEV.setEnabled(false);
            textBottom.setText(R.string.od_prompt_info);
        }
        passET.setText(srcpassword);

    }

    public void setListner() {
        titleBackBtn.setOnClickListener(this);
        titleRightBtn.setOnClickListener(this);
    }

    /***
     * Encryption password, write in the local database
     */
    private String encryptPass(String pass) {
        // The obscured value depends on the text in the account field when this runs, so the
        // account and password must be read at the same moment.
        try {
            pass = LoginDBHelper.obscurePassword(accountEV.getText().toString(), pass);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        return pass;
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                handSave();
                break;
            default:
                break;
        }
    }

    public void handSave() {

        // Both values are trimmed, so input made only of spaces counts as empty.
        String newaccount = accountEV.getText().toString().trim();
        String newpass = passET.getText().toString().trim();
        if ("".equals(newaccount) || "".equals(newpass)) {
            Toast.makeText(this, R.string.empty_msg, Toast.LENGTH_LONG).show();
            return;
        } else {
            // Format rules: one type needs an email, two types need an ID, and three types take
            // either an ID or an email. Any other service type is saved with no format check.
            if (serviceType.equals("googletalk")) {
                if (!StringUtil.isEmail(newaccount)) {
                    Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notemail,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (serviceType.equals("vkontakte.im")
                    || serviceType.equals("odnoklassniki.im")) {
                if (!StringUtil.isID(newaccount)) {
                    Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notid,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (serviceType.equals("multifon.im") ||
                    serviceType.equals("icq.im") ||
                    serviceType.equals("mail.ru.im")) {
                if (!StringUtil.isID(newaccount) && !StringUtil.isEmail(newaccount)) {
                    Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notemailandid,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Example with srcaccount "a" and srcpassword "p": entering "a"/"p" only shows a toast,
        // "a"/"q" stores the new password locally and closes, and "b" with any password goes to a
        // network bind.
        if ((srcaccount.equals(newaccount)) && (srcpassword.equals(newpass))) {
            Toast.makeText(this, R.string.account_pass_is_not_modify,
                    Toast.LENGTH_LONG).show();
            return;
        } else if ((srcaccount.equals(newaccount))) {
            // This path runs synchronously, so the dialog is shown and dismissed at once and the
            // screen closes without waiting for a callback.
            showProgressDialog();
            ThirdServiceUserAccountDbHelper.getInstance(null)
                    .updateThirdPassword(newpass, serviceType);
            dismissProgressDialog();
            finish();
        } else {
            if (XmppManager.getInstance().isNetworkConnected()) {
                /**
                 * Get the new account and password, to perform account
                 * binding, bind success to update the local
                 */
                showProgressDialog();
                XmppManager.getInstance().bind3rdAccount(this, newaccount, newpass,
                        imSuffix);
            } else {
                Toast.makeText(this, R.string.im_bind_nework_error,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    private void showProgressDialog() {
        progressDialog.setTitle(R.string.operate_wait);
        progressDialog.setMessage(getResources().getString(
                R.string.operate_wait_msg));
        // Not cancellable, so the user cannot leave the bind while it is still waiting.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void actionSuccess(ActionTypes action, String data) {
        if (action == ActionTypes.IM_BIND_THIRD_ACCOUNT) {
            // Toasts are posted to the UI thread, while the database and status updates below run
            // on whatever thread made the callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(RalroVikDroid.getContext(), R.string.sns_bind_ok,
                            Toast.LENGTH_LONG).show();
                }
            });
            ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateContactLinkInfos(serviceType);
            UserImAccountInfo info = new UserImAccountInfo();
            // The account and password are read from the fields at callback time, not copied when
            // save was pressed.
            info.setImAccount(accountEV.getText().toString());
            info.setImPassword(encryptPass(passET.getText().toString()));
            info.setAutoSignIn(isAutoSignIn);
            info.setImType(serviceType);
            info.setConnectService(true);
            ThirdServiceUserAccountDbHelper.getInstance(null)
                    .insertOrUpdateThirdAccount(info);
            // The connect flag is set after the insert or update, so it lands on the account row
            // that was just written.
            ThirdServiceUserAccountDbHelper.getInstance(this)
                    .updateThirdAccountConnectServiceInfo(true, serviceType);
            NotifyActionManager.getInstence().changStatus(
                    serviceType, SnsStatusUtils.getOnlinePresence());
            // The screen stays open until the presence reply comes back through
            // IM_UPDATE_PRESENCE.
            publicPresence(SnsStatusUtils.getOnlinePresence());
        } else if (action == ActionTypes.IM_UPDATE_PRESENCE) {
            dismissProgressDialog();
            finish();
        }
    }

    /**
     * Sends the type and mode of the given presence on the shared XMPP connection, with empty
     * status strings. The reply comes back to this activity as IM_UPDATE_PRESENCE.
     */
    public void publicPresence(Presence newPresence) {
        SubXMPPConnection con = XmppManager.getInstance().mConnection;
        XmppManager.getInstance().updatePresence(this, con,
                newPresence.getType(), newPresence.getMode(), "", "",
                imSuffix, serviceType);
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType,
                              String errorText) {
        if (action == ActionTypes.IM_BIND_THIRD_ACCOUNT) {

            int resId;
            // A password error and an HTTP timeout get their own messages, and every other error
            // type falls back to the default bind message.
            if (errorType == ErrorTypes.ERROR_PASSWORD) {
                resId = R.string.error_code_password_error;
            } else if (errorType == ErrorTypes.ERROR_HTTP_TIMEOUT) {
                resId = R.string.im_bind_nework_error;
            } else {
                resId = R.string.im_bind_default_error;
            }
            final int stringId = resId;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(RalroVikDroid.getContext(), stringId, Toast.LENGTH_LONG)
                            .show();
                }
            });
            NotifyActionManager.getInstence().changStatus(serviceType,
                    SnsStatusUtils.getOfflinePresence());
            // The service is marked offline and not connected, and the dialog is dismissed, but
            // the screen stays open so the user can correct the input.
            ThirdServiceUserAccountDbHelper.getInstance(null)
                    .updateThirdAccountConnectServiceInfo(false, serviceType);

            dismissProgressDialog();
        } else if (action == ActionTypes.IM_UPDATE_PRESENCE) {
            // A failed presence update still closes the screen, because the bind and the local
            // save are already done by then.
            dismissProgressDialog();
            finish();
        }
    }
}
