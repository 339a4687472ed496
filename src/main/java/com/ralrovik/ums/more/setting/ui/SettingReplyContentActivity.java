/*
 * Runs the screen for adding, changing or deleting an SMS auto-reply text tied to a contact group.
 * onCreate binds the views, then initData picks add or edit mode from the "preGroup" intent extra.
 * Edit mode loads the stored reply from ReplyDbHelper. Save and delete both pass isAvailable, then
 * doRequestServer builds a ReplyProperty, wraps it in a SetReplyService with the action string
 * ("add", "modify" or "delete"), shows the progress dialog and hands it to SMSReplyViewManager
 * with this activity as listener. The isRequesting flag is set before each request and cleared in
 * actionSuccess and actionFailure, so only one request runs at a time.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.ui.ChoseGroupActivity;
import com.ralrovik.ums.more.setting.logic.SMSReplyViewManager;
import com.ralrovik.ums.more.setting.model.ReplyProperty;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactGroupDbHelper;
import com.ralrovik.ums.utils.db.ReplyDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 自动回复内容设置界面
 * 
 */
public class SettingReplyContentActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener {

    private static final String TAG = "SettingReplyContentActivity";
    /**
     * 选择组的请求标志位
     */
    private static final int CHOOSE_GROUP = 101;
    private CheckBox check;
    private EditText messageText;
    private RelativeLayout msgLayout;
    private LinearLayout contentLay;
    private Button backBtn, saveBtn;
    private RelativeLayout clickLay;

    /**
     * Reply text loaded in edit mode to fill the input. It becomes "" when the stored text is null
     * or empty.
     */
    private String content;
    /**
     * Group picked through ChoseGroupActivity. It stays null until a result arrives, and add mode
     * refuses to save while it is null.
     */
    private String groupId;

    private LinearLayout chooseLay;
    private TextView chooseTxt;

    /**
     * True only when preGroup is "-1". It makes doSave run the add checks and send "add" instead
     * of "modify".
     */
    private boolean isAddPage = false;
    /**
     * Starts as "" and is filled from the group picker or the stored reply. Add mode will not save
     * while it is empty.
     */
    private String groupName = "";

    private TextView titleTxt;
    private Button delBtn;
    /**
     * Group key from the intent. "-1" means a new entry; any other value is the id used to query
     * the stored reply.
     */
    private String preGroup;
    private ReplyProperty replyProperty;
    private ProgressDialog pDialog;
    /**
     * True from the moment a request is sent until either callback runs. isAvailable rejects new
     * saves or deletes while it is set.
     */
    private boolean isRequesting;;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_msgsetting_autoreply);
        // The order matters: init must assign the views before initData writes to them and
        // addListener attaches to them.
        init();
        initData();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 初始化数据，区分是添加页面还是修改页面
     * 
     */
    private void initData() {
        preGroup = getIntent().getStringExtra("preGroup");
        LogUtil.d(TAG, preGroup);
        // The caller must supply the "preGroup" extra, because equals is called on it directly.
        if (preGroup.equals("-1")) {
            titleTxt.setText(R.string.setting_auto_reply);
            chooseLay.setVisibility(LinearLayout.VISIBLE);
            isAddPage = true;
        } else {
            // Edit mode: the stored reply is found by preGroup and the auto-reply service id. Its
            // text, group name (as title) and the delete button are then shown.
            replyProperty = ReplyDbHelper.getInstance().queryById(preGroup, Constant.SMS_AUTO_REPLY_SERVICE);
            if(!StringUtil.isNullOrEmpty(replyProperty.getReplyInfo())){
                content = replyProperty.getReplyInfo();
            }
            else
            {
            	content = "";
            }
            groupName = replyProperty.getGroupName();
            messageText.setText(content);
            titleTxt.setText(replyProperty.getGroupName());
            delBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 添加事件监听
     * 
     */
    private void addListener() {
        msgLayout.setOnClickListener(this);
        clickLay.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
    }

    /**
     * 初始化控件
     * 
     */
    private void init() {
        titleTxt = (TextView) findViewById(R.id.title_txt);
        check = (CheckBox) findViewById(R.id.auto_checkbox);
        messageText = (EditText) findViewById(R.id.autoreply_context);
        saveBtn = (Button) findViewById(R.id.title_right_btn);
        saveBtn.setVisibility(View.VISIBLE);
        backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setText(R.string.back);
        backBtn.setBackgroundResource(R.drawable.relaxation_title_left_button);
        contentLay = (LinearLayout) findViewById(R.id.setting_auto_reply_open_msg);
        contentLay.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        msgLayout = (RelativeLayout) findViewById(R.id.autoreply_relativelayout);
        LinearLayout spaceLay = (LinearLayout) findViewById(R.id.reply_content_show_space);
        spaceLay.setVisibility(LinearLayout.VISIBLE);
        chooseLay = (LinearLayout) findViewById(R.id.reply_group_content_lay);
        clickLay = (RelativeLayout) findViewById(R.id.choose_reply_group_lay);
        chooseTxt = (TextView) findViewById(R.id.choose_group_txt);
        delBtn = (Button) findViewById(R.id.reply_content_delete);
        titleTxt.setVisibility(View.VISIBLE);
        // Creates pDialog here so that doRequestServer's non-null check always finds a dialog to
        // show.
        getRequestServerDialog("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any returned Intent is taken as the chosen group.
        if (data != null) {
            switch (requestCode) {
            case CHOOSE_GROUP:
                groupId = data.getStringExtra("groupId");
                // A groupId of "0" (after trimming) resets the label and groupName to the default
                // group name.
                if (!"0".equals(groupId.trim())) {
                    groupName = data.getStringExtra("groupName");
                    if (StringUtil.isNullOrEmpty(groupName)) {
                        // When the picker returns no name, the name is read from the contact group
                        // table by groupId.
                        groupName = ContactGroupDbHelper.getInstance(this).queryFriendGroupByGroupId(groupId)
                                .getGroupName();
                    }
                    chooseTxt.setText(groupName);
                } else {
                    groupName = getResources().getString(R.string.name_group);
                    chooseTxt.setText(groupName);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            break;
        case R.id.title_right_btn:// 保存
            doSave();
            break;
        case R.id.choose_reply_group_lay:// 选择组
            Intent intent = new Intent(SettingReplyContentActivity.this, ChoseGroupActivity.class);
            intent.putExtra("groupOfName", getResources().getString(R.string.name_group));
            intent.putExtra("currentPage", "groupReply");
            startActivityForResult(intent, CHOOSE_GROUP);
            break;
        case R.id.autoreply_relativelayout:// 是否开启自动回复状态监听
            // Tapping anywhere on the row flips the checkbox, not just the box itself.
            check.setChecked(!check.isChecked());
            break;
        case R.id.reply_content_delete:// 删除
            createDelDialog();
            break;
        }
    }

    /**
     * 判断输入框是否有值,true:不为空
     * 
     * @return
     */
    private boolean inputJudge() {
        // Whitespace-only text counts as empty: "   " trims to "" and the method returns false.
        String context = messageText.getText().toString();
        if (StringUtil.isNullOrEmpty(context.trim())) {
            return false;
        }
        return true;
    }

    /**
     * 执行保存
     * 
     */
    private void doSave() {

        // Add mode checks, in order, that a group is chosen, the text is not blank and the group
        // name is not empty, then checks availability. Each failed check shows a toast and stops.
        // Edit mode goes straight to the availability check.
        if (isAddPage) {
            if (groupId == null) {
                Toast.makeText(this, getString(R.string.choice_group), Toast.LENGTH_SHORT).show();
            } else {
                if (!inputJudge()) {
                    Toast.makeText(this, R.string.auto_context_can_not_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtil.isNullOrEmpty(groupName)) {
                        Toast.makeText(this, getString(R.string.send_txt_no_null), Toast.LENGTH_SHORT).show();
                    } else if (isAvailable()) {
                        doRequestServer("add");
                    }
                }
            }
        } else {
            if (isAvailable()) {
                doRequestServer("modify");
            }
        }
    }

    /**
     * 创建删除确认框
     * 
     */
    private void createDelDialog() {
        // Cancel only closes the dialog. Confirm still has to pass isAvailable before a "delete"
        // request is sent.
        new AlertDialog.Builder(this).setTitle(R.string.delete_dialog_warning)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.aas_register_accept)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	if(isAvailable()){
                    		doRequestServer("delete");
                    	}
                        
                    }
                }).show();
    }

    /**
     * 请求服务器
     * 
     * @param action
     */
    private void doRequestServer(String action) {
        ReplyProperty property;
        // Any action other than "add" goes to modifyServerPara, which handles both "modify" and
        // "delete".
        if ("add".equals(action)) {
            property = addServerParam(action);
        } else {
            property = modifyServerPara(action);
        }
        // The dialog is only shown when it is not already on screen, so a second show call is
        // avoided.
        if (pDialog != null && !pDialog.isShowing()) {
            getRequestServerDialog(getResources().getString(R.string.update_tip)).show();
        }
        // Set before the call so that taps made while the request is pending are refused by
        // isAvailable.
        isRequesting = true;
        new SMSReplyViewManager().setReplyInfo(getReplyPara(action, property), this);
    }

    /**
     * 封装添加组属性
     * 
     * @return
     */
    private ReplyProperty addServerParam(String action) {
        ReplyProperty property = new ReplyProperty();
        // In add mode the group id also serves as the record id, and the reply text is sent
        // trimmed.
        property.setGroupId(groupId);
        property.setGroupName(groupName);
        property.setId(groupId);
        property.setReplyInfo(messageText.getText().toString().trim());
        property.setDcs(getDcs());
        return property;
    }

    /**
     * 封装修改/删除组属性
     * 
     * @param action
     * @return
     */
    private ReplyProperty modifyServerPara(String action) {
        ReplyProperty property = new ReplyProperty();
        property.setDcs(getDcs());
        // The record id is read again from the database by preGroup rather than taken from
        // replyProperty.
        String id = ReplyDbHelper.getInstance().queryById(preGroup, Constant.SMS_AUTO_REPLY_SERVICE).getId();
        if ("modify".equals(action)) {
            property.setGroupName(groupName);
            property.setId(id);
            property.setReplyInfo(messageText.getText().toString().trim());
            property.setGroupId(preGroup);
        } else if ("delete".equals(action)) {
            property.setGroupId(preGroup);
            property.setId(id);
        }
        return property;

    }

    /**
     * 封装Model请求参数
     * @param action
     * @param property
     * @return
     */
    private SetReplyService getReplyPara(String action, ReplyProperty property) {
        // Every request carries a one-element property list under the auto-reply service id.
        SetReplyService model = new SetReplyService();
        List<ReplyProperty> propertys = new ArrayList<ReplyProperty>();
        model.setAction(action);
        propertys.add(property);
        model.setPropertys(propertys);
        model.setSvcId(Constant.SMS_AUTO_REPLY_SERVICE);
        return model;
    }

    /**
     * 隐藏对话框
     * 
     */
    private void dissmiss() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg) {
        isRequesting = false;
        // Only MODIFY_AUTO_REPLY_INFO is handled: the dialog is dismissed and the screen closes.
        // Any other action type only clears isRequesting.
        switch (action) {
        case MODIFY_AUTO_REPLY_INFO:
            dissmiss();
            finish();
            break;

        }
    }

    @Override
    public void actionFailure(ActionHandlerListener.ActionTypes action, ActionHandlerListener.ErrorTypes errorType,
            String errorMsg) {
        isRequesting = false;
        switch (action) {
        // On failure the dialog closes and a toast is shown. The screen stays open, so the user
        // can retry once isRequesting is cleared.
        case MODIFY_AUTO_REPLY_INFO:
            dissmiss();
            Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
            break;
        }

    }

    /**
     * 获取请求后的对话框
     * 
     * @param msg
     * @return
     */
    public ProgressDialog getRequestServerDialog(String msg) {
        // A single dialog is reused. The message is always the fixed refresh_info_to_server
        // string, whatever msg is passed.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setIndeterminate(true);
        pDialog.setMessage(getString(R.string.refresh_info_to_server));
        // Cancelable, so the user can dismiss it with back. isRequesting still stays true until a
        // callback runs.
        pDialog.setCancelable(true);
        return pDialog;
    }

    /**
     * 判断是否可用(是否请求中/网络是否正常)
     * 
     * @return
     */
    private boolean isAvailable() {
        boolean flag = false;
        // Network state is checked first, then whether a request is pending. Each case shows its
        // own toast and returns false.
        if (!XmppManager.getInstance().isNetworkConnected()) {
            Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
        } else {
            if (isRequesting) {
                Toast.makeText(this, R.string.requesting, Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取字符集
     * 0英文，8其他语言
     * @return
     */
    private String getDcs() {
        String dcs = "0";
        // Only the language code is compared, for example "en" gives "0" while "zh" or "fr" gives
        // "8".
        if (!Locale.getDefault().getLanguage().equals("en")) {
            dcs = "8";
        }
        return dcs;
    }
}
