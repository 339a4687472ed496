/*
 * Settings screen for message handling. It links to the forward, copy, auto-reply, signature,
 * blacklist, notification and location-type screens, and it toggles a server-side message receive
 * policy and a local status-icon option. onCreate fills the view from local preferences first,
 * then asks MessageReceivePolicyManager for the server policy, with this activity as the
 * ActionHandlerListener. The query and modify results come back through
 * actionSuccess/actionFailure, which pass a code to the inner Handler. That Handler hides the
 * progress dialog and either refreshes the view, commits the new policy or rolls the checkbox
 * back. The isApply and isRequesting fields carry the confirmed policy and the in-flight guard
 * between the click handlers and these callbacks.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.NotifySettingActivity;
import com.ralrovik.ums.more.blackmanag.ui.SettingBlacklistActivity;
import com.ralrovik.ums.more.setting.logic.MessageReceivePolicyManager;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

/**
 * 短信设置类
 * 
 */
public class MessageManagementActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener {

    private static final String TAG = "MessageManagementActivity";

    /**
     * Static, so it is shared by every instance. onClick sets it to true before opening
     * CopyMsgActivity and to false before opening ForwardMsgActivity, and isCopyPage exposes it to
     * whichever page starts.
     */
    private static boolean isMsgCopePage = false;

    public static final boolean OPEN_SHARELOCATION = false;

    public static void setFlag(boolean flag) {
        isMsgCopePage = flag;
    }

    public static boolean isCopyPage() {
        return isMsgCopePage;
    }

    private LinearLayout msgTransferView;

    private LinearLayout msgCopyView;

    private LinearLayout blackLayout;

    private LinearLayout autoReplyView;

    private LinearLayout sigNatureView;

    private Button settingButton;

    private CheckBox settingMsgChk;

    /**
     * Last confirmed receive-policy state, taken from preferences in updateView or flipped on a
     * successful modify. The checkbox is reset to this value whenever a change cannot be sent or
     * fails.
     */
    private boolean isApply;

    /**
     * Set when a modify request is sent and cleared by the success or failure message. While it is
     * true, isAvailable refuses another modify, so only one modify can be outstanding. The initial
     * query does not set it.
     */
    private boolean isRequesting;

    private RelativeLayout settingMsgPolicy;

    private SettingSharedPrefrences prefrences;

    /**
     * Codes routed through sendMessage to the Handler below.
     */
    public static final int QUERY_MSG_RECEIVE_POLICY_SUCCESS = 0;

    public static final int MODIFY_MSG_RECEIVE_POLICY_SUCCESS = 1;

    public static final int MODIFY_MSG_RECEIVE_POLICY_FAILURE = 2;

    /**
     * Request code for the location-type chooser, which onActivityResult matches to read its
     * result.
     */
    public static final int GET_SMS = 3;

    private ProgressDialog dialog;

    /**
     * 发送位置信息短信/彩信设置
     */
    private RelativeLayout settingShareLocation;

    /**
     * Extra key read from the chooser's result intent. The value sent to the chooser goes under a
     * different key, "sharelocationMsgType".
     */
    private String shareLocationType = "msgtype";

    /**
     * TextView
     */
    private TextView msgtypeTxt;

    /**
     * When true, a query success goes through the Handler, which also hides the progress dialog,
     * and a query failure shows a toast. When false, a success only calls updateView.
     */
    private boolean isShowToast = true;

    /**
     * 通知设置
     */
    private LinearLayout mNotifyLayout;

    /** 是否显示状态条图标 */
    private RelativeLayout mStatusIconLayout;

    private CheckBox mStatusIconCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; requesting a window feature after content is set throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_msg_manage);

        // initView must come first because initData and addListener dereference the views it looks
        // up.
        initView();

        initData();

        addListener();
    }

    private void initView() {
        TextView tv = (TextView) findViewById(R.id.title_txt);
        tv.setText(R.string.setting_settings_messages);
        tv.setMaxWidth(500);
        Button btn2 = (Button) findViewById(R.id.title_right_btn);
        btn2.setVisibility(View.GONE);

        msgTransferView = (LinearLayout) findViewById(R.id.msgsetting_main_transfer);
        msgCopyView = (LinearLayout) findViewById(R.id.msgsetting_main_copy);
        autoReplyView = (LinearLayout) findViewById(R.id.msgsetting_auto_reply);
        sigNatureView = (LinearLayout) findViewById(R.id.sig_setting_signature);
        settingButton = (Button) findViewById(R.id.title_left_btn);
        blackLayout = (LinearLayout) findViewById(R.id.setting_black);
        // 更新为返回
        settingButton.setText(R.string.back);
        settingButton.setVisibility(View.VISIBLE);

        settingMsgPolicy = (RelativeLayout) findViewById(R.id.setting_getMsg_is_active);
        settingMsgChk = (CheckBox) findViewById(R.id.setting_getMsg_chk);
        settingShareLocation = (RelativeLayout) findViewById(R.id.shareLocation_Msg_type);
        msgtypeTxt = (TextView) findViewById(R.id.msg_type_txt);

        mNotifyLayout = (LinearLayout) findViewById(R.id.setting_NotifyLayout);
        mStatusIconLayout = (RelativeLayout) findViewById(R.id.StatusIconLayout);
        mStatusIconCheckBox = (CheckBox) findViewById(R.id.StatusIconChk);
    }

    private void initData() {
        // Created before updateView, which reads the stored policy and location type from it.
        prefrences = new SettingSharedPrefrences(RalroVikDroid.getContext());
        // 先用本地数据更新界面，再去服务器取数据
        updateView();
        // The progress bar shown here is dismissed in actionSuccess or actionFailure when the
        // query answers.
        showProbar(this);
        new MessageReceivePolicyManager().queryReceivePolicy(this);

        mStatusIconCheckBox.setChecked(SettingConfig.getInstance().getShowStatusIcon());
    }

    private void updateView() {
        // Any stored value other than Constant.OPEN_POLICY counts as closed.
        isApply = (Constant.OPEN_POLICY == prefrences.getMsgReceivePolicy());
        settingMsgChk.setChecked(isApply);
        // A false stored flag shows the SMS label; true shows MMS.
        if (!prefrences.isMmsShareLocation()) {
            msgtypeTxt.setText(getString(R.string.sms));
        } else {
            msgtypeTxt.setText(getString(R.string.mms));
        }
    }

    private void addListener() {
        blackLayout.setOnClickListener(this);
        autoReplyView.setOnClickListener(this);
        sigNatureView.setOnClickListener(this);

        msgTransferView.setOnClickListener(this);
        msgCopyView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        settingMsgPolicy.setOnClickListener(this);
        settingMsgChk.setOnClickListener(this);
        settingShareLocation.setOnClickListener(this);

        mNotifyLayout.setOnClickListener(this);

        mStatusIconLayout.setOnClickListener(this);
        mStatusIconCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every navigation case passes null, so gotoActivity always builds a fresh Intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_left_btn:
                this.finish();
                break;
            case R.id.msgsetting_main_transfer:
                // The flag is set before starting the activity so the target can read it through
                // isCopyPage.
                setFlag(false);
                intent = null;
                gotoActivity(intent, ForwardMsgActivity.class);
                break;
            case R.id.msgsetting_main_copy:
                setFlag(true);
                intent = null;
                gotoActivity(intent, CopyMsgActivity.class);
                break;
            case R.id.msgsetting_auto_reply:
                intent = null;
                gotoActivity(intent, MessageAutoReplayActivity.class);
                break;
            case R.id.sig_setting_signature:
                intent = null;
                gotoActivity(intent, SettingSignatureActivity.class);
                break;
            case R.id.setting_black:
                intent = null;
                gotoActivity(intent, SettingBlacklistActivity.class);
                break;
            case R.id.setting_NotifyLayout:
                intent = null;
                gotoActivity(intent, NotifySettingActivity.class);
                break;
            case R.id.setting_getMsg_is_active:
                // Tapping the row flips the checkbox itself, so modifyMsgPolicy reads the
                // requested state. A tap on the checkbox has already toggled it, so that case
                // calls modifyMsgPolicy directly.
                settingMsgChk.setChecked(!settingMsgChk.isChecked());
                modifyMsgPolicy();
                break;
            case R.id.setting_getMsg_chk:
                modifyMsgPolicy();
                break;
            case R.id.shareLocation_Msg_type:
                chooseLocationType();
                break;

            case R.id.StatusIconLayout:
                // Saved straight to SettingConfig with no server request, unlike the receive
                // policy.
                mStatusIconCheckBox.setChecked(!mStatusIconCheckBox.isChecked());
                SettingConfig.getInstance().setShowStatusIcon(mStatusIconCheckBox.isChecked());
                break;

            case R.id.StatusIconChk:
                SettingConfig.getInstance().setShowStatusIcon(mStatusIconCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * 选择位置信息发送短信/彩信设置
     */
    private void chooseLocationType() {
        // The current label is passed so the chooser knows the present choice. The answer returns
        // in onActivityResult under GET_SMS.
        Intent intent = new Intent(MessageManagementActivity.this, ShareLocationMsgTypeActivity.class);
        if (!StringUtil.isNullOrEmpty(msgtypeTxt.getText().toString().trim())) {
            intent.putExtra("sharelocationMsgType", msgtypeTxt.getText().toString().trim());
        }
        startActivityForResult(intent, GET_SMS);
    }

    private void modifyMsgPolicy() {
        // The checkbox already shows the requested state, so a refused request restores the
        // confirmed state. Example: isApply is false, the user checks the box while offline, and
        // the box is unchecked again.
        if (!isAvailable()) {
            settingMsgChk.setChecked(isApply);
        } else {
            showProDialog(R.string.sns_innter_loading);
            isRequesting = true;
            // The checkbox gives the requested policy: checked sends OPEN_POLICY, unchecked sends
            // CLOSE_POLICY. The answer arrives as MODIFY_MSG_RECEIVE_STATUS in actionSuccess or
            // actionFailure.
            if (settingMsgChk.isChecked()) {
                new MessageReceivePolicyManager().modifyReceivePolicy(MessageManagementActivity.this, Constant.OPEN_POLICY);
            } else {
                new MessageReceivePolicyManager().modifyReceivePolicy(MessageManagementActivity.this, Constant.CLOSE_POLICY);
            }
        }
    }

    @Override
    protected void startGA() {
        GAHelper.getInstance().activityStart(this);
    }

    @Override
    protected void stopGA() {
        GAHelper.getInstance().activityStop(this);
    }

    private boolean isAvailable() {
        // The network check comes before the in-flight check, so an offline user sees the failure
        // message even while a request is pending.
        if (!XmppManager.getInstance().isNetworkConnected()) {
            Toast.makeText(MessageManagementActivity.this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (isRequesting) {
            Toast.makeText(MessageManagementActivity.this, R.string.requesting, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void showProDialog(int resId) {
        // One dialog is created lazily and reused, so only its message changes on later calls.
        // Because it is cancelable, the user can hide it, but isRequesting stays set until a
        // callback arrives.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        String msg = getResources().getString(resId);
        dialog.setMessage(msg);
        dialog.show();
    }

    private void dismissProDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, so each result hides the modify dialog. The nested calls below
            // are no-ops once it is hidden, because dismissProDialog checks isShowing.
            dismissProDialog();
            switch (msg.what) {
                case QUERY_MSG_RECEIVE_POLICY_SUCCESS:
                    // Rereads the policy from preferences and resets both isApply and the
                    // checkbox.
                    updateView();
                    break;
                case MODIFY_MSG_RECEIVE_POLICY_FAILURE:
                    dismissProDialog();
                    isRequesting = false;
                    Toast.makeText(MessageManagementActivity.this, R.string.refresh_info_to_server_fail,
                            Toast.LENGTH_SHORT).show();
                    settingMsgChk.setChecked(isApply);
                    break;
                case MODIFY_MSG_RECEIVE_POLICY_SUCCESS:
                    dismissProDialog();
                    isRequesting = false;
                    // The request sent the opposite of the last confirmed state.
                    isApply = !isApply;
                    // Example: isApply is false and the request sent OPEN_POLICY; success makes
                    // isApply true and checks the box, even if the user cancelled the dialog.
                    settingMsgChk.setChecked(isApply);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        // Calls handleMessage directly rather than queueing the message, so the Handler code runs
        // synchronously on whatever thread invoked the listener callback.
        handle.handleMessage(msg);
    }

    private void gotoActivity(Intent intent, Class<?> cls) {
        // A null intent is replaced with an empty one. setClass then makes it an explicit intent
        // for cls within this package.
        if (intent == null)
            intent = new Intent();
        intent.setClass(MessageManagementActivity.this, cls);
        startActivity(intent);
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        // Hides the progress bar from initData for any action, including modify results.
        dismissProbar();
        switch (action) {
            case MODIFY_MSG_RECEIVE_STATUS:
                sendMessage(MODIFY_MSG_RECEIVE_POLICY_SUCCESS);
                break;
            case QUERY_MSG_SERVICE_STATUS:
                if (isShowToast) {
                    sendMessage(QUERY_MSG_RECEIVE_POLICY_SUCCESS);
                } else {
                    // Refreshes the view without going through the Handler, so the modify progress
                    // dialog is left as it is.
                    updateView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
        dismissProbar();
        switch (action) {
            case MODIFY_MSG_RECEIVE_STATUS:
                // The Handler clears isRequesting, shows a toast and rolls the checkbox back to
                // isApply.
                sendMessage(MODIFY_MSG_RECEIVE_POLICY_FAILURE);
                break;
            case QUERY_MSG_SERVICE_STATUS:
                // On query failure the view keeps the local values loaded by updateView in
                // initData.
                if (isShowToast) {
                    dismissProDialog();
                    Toast.makeText(MessageManagementActivity.this, R.string.refresh_info_to_server_fail,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回数据
     * */
    private void receivepara(Intent intent) {
        String msgType = intent.getStringExtra(shareLocationType);
        // A null or empty result leaves the label and preference unchanged. Any non-empty value
        // other than the localized SMS label is treated as MMS.
        if (!StringUtil.isNullOrEmpty(msgType)) {
            if (msgType.equals(getString(R.string.sms))) {
                msgtypeTxt.setText(R.string.sms);
                prefrences.setMmsShareLocation(false);
            } else {
                msgtypeTxt.setText(R.string.mms);
                prefrences.setMmsShareLocation(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned intent with data under GET_SMS is applied. A
        // null intent changes nothing.
        if (data != null) {
            switch (requestCode) {
                case GET_SMS:
                    receivepara(data);
                    break;
                default:
                    break;
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefrences.setMsgSendingStatus(isChecked);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        stopTiming("MessageManagement");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing, so it is not left attached to the
        // destroyed activity's window.
        dismissProDialog();
    }
}
