/*
 * Shows a prompt for backing up the phone's contacts. It displays the last backup time and the
 * local contact count, and starts a backup after the user confirms in a dialog. A spinner stays up
 * while the backup runs, and the result comes back through the ActionHandlerListener callbacks
 * actionSuccess and actionFailure. The isFirstLogin flag is read from the launching intent. It
 * picks which title button is shown, blocks the back key, and decides whether the main frame is
 * launched after the skip button or a successful backup. The backup start and both callbacks share
 * flags on the PisaController singleton.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.syncml.logic.MainMenuAction;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.DataStore;
import com.ralrovik.ums.utils.transport.syncml.pim.PisaController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.Date;
import java.util.List;

/**
 * 通讯录备份提示<br>
 */
public class BackupAdviseActivity extends BaseActivity implements 
    View.OnClickListener ,ActionHandlerListener{
    private static final String TAG = "BackupAdviseActivity";
    private Button backupContacts;// 立即备份
    private Button backBtn;
    private TextView titleTxt;
    private Button skipBtn;
    private ProgressDialog progressDialog = null;
    private TextView contactNumber; // 手机联系人数目
    private TextView lastBackupTime; // 上次备份时间
    
    // 时间格式
    private static final String SDATE_PATH_EN = "yyyy-MM-dd";
    /**
     * Set only in initView from the "isFirstLogin" intent extra. It stays false when the extra is
     * absent.
     */
    private boolean isFirstLogin = false;
    
    /**
     * initView has to run before initData and setListener, because both use the views that
     * initView looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉窗口标题

        requestWindowFeature(1);
        setContentView(R.layout.backup_advise_layout);

        super.onCreate(savedInstanceState);
        
        // 初始化视图
        this.initView();
        this.initData();
        this.setListener();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 备份联系人的相关信息
        contactNumber = (TextView) findViewById(R.id.backup_advise_textview_contact_number);
        lastBackupTime = (TextView) findViewById(R.id.backup_advise_textview_lasttime_value);
        // 立即备份按钮
        backupContacts = (Button) findViewById(R.id.backup_advicebtn_del_contact);
        backBtn = (Button) findViewById(R.id.title_left_btn);
        skipBtn = (Button) findViewById(R.id.title_right_btn);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(R.string.backup_contact);
        // When the intent has no such extra, getBooleanExtra falls back to false, so the screen
        // behaves as a normal visit.
        if(getIntent() != null){
            isFirstLogin =  getIntent().getBooleanExtra("isFirstLogin", false);
        }
        // Only one title button is visible at a time. On first login the user can skip but not go
        // back; otherwise the reverse.
        if(isFirstLogin){
            backBtn.setVisibility(Button.INVISIBLE);
            skipBtn.setVisibility(Button.VISIBLE);
            skipBtn.setText(R.string.skip);
        }else{
            backBtn.setVisibility(Button.VISIBLE);
            skipBtn.setVisibility(Button.INVISIBLE);
            backBtn.setText(R.string.back);
        }
        
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The stored value "0" means no backup yet and shows a blank field. Any other value is
        // parsed as a millisecond count and formatted by SnsStatusUtils.
        String time = DataStore.getInstance().readLastTime(SyncContactManager.SYNC_SERVER_TYPE_CAB);

        if (time.equals("0")) {
            time = "";
        } else {
            Date date = new Date(Long.parseLong(time));
            time = SnsStatusUtils.dateChangeStr(date);
        }
        // 设置"上次备份时间"显示
        lastBackupTime.setText(time);

        // 获取手机的通讯录列表
        List<ContactBean> contactList = PimInfo
                .getAllContactBySyncLocal(RalroVikDroid.getContext());
        // A null list and an empty list both show "0". Otherwise the size is shown, so 12 contacts
        // gives "12".
        if (null != contactList && !contactList.isEmpty() ) {
            contactNumber.setText("" + contactList.size());
        } else {
            contactNumber.setText("0");
        }

    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is swallowed, and only on first login. Repeat events and every
        // other key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
                && isFirstLogin) {
            // 首次登录时屏蔽返回键
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * 设置监听器
     */
    private void setListener() {
        backupContacts.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
    }

    /**
     * 点击事件处理
     */

    public void onClick(View v) {
        // Buttons are told apart by view id, since all three share this listener.
        switch (v.getId()) {
            case R.id.backup_advicebtn_del_contact:// 立即备份
                // The backup button doesn't back up directly. It opens a confirmation dialog, and
                // the dialog's title string later selects the action.
                this.tipDialog(
                        getResources().getString(R.string.backup),getResources().getString(R.string.backup_prompt)).show();
                break;
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_right_btn:
                // Skipping starts IMService and then opens the main frame. If this is a first
                // login coming from the conversation screen, the incoming intent is reused with
                // its class changed, so its extras reach MainFrameActivity.
                Intent receiverservice = new Intent(this,
                        IMService.class);
                startService(receiverservice);
                Intent startIntent = new Intent(BackupAdviseActivity.this,
                         MainFrameActivity.class);
                if (isFirstLogin && getIntent() != null&&
                        getIntent().getBooleanExtra("isFromConversationActivity", false)) {
                        startIntent = getIntent();
                        startIntent.setClass(BackupAdviseActivity.this,MainFrameActivity.class);
                    }
                startActivity(startIntent);
                finish();
                break;
        }
    }

    
    
    /**
     * Create and return the progressDialog.
     * 
     * @param text
     * @return progressDialog
     */
    public ProgressDialog showProgressDialog(String text) {
        // One dialog instance is kept and reused, and its message is replaced on each call. The
        // caller still has to call show().
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        // Because the dialog is cancelable, back dismisses it. The key listener also flags the
        // running sync as cancelled.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setOnKeyListener(new DialogOnKeyListener());
        return progressDialog;
    }
    /**
     * 提示对话框
     * @param flag 
     * @param str
     * @return
     */
    private Dialog tipDialog(final String flag,String str) {
        // The flag is both the dialog title and the action selector for the positive button.
        return new AlertDialog.Builder(BackupAdviseActivity.this)
                .setTitle(flag)
                .setMessage(str)
                .setPositiveButton(R.string.comfirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Work is done only when the title equals the backup string.
                                if (flag.equals(getResources().getString(R.string.backup))) {
                                    // The sync config (user id, sync URL) is set before the backup
                                    // starts. The compare and analysis flags are cleared so the
                                    // new session starts from a clean state.
                                    MainMenuAction.setConfig(
                                            RalroVikDroid.getContext(),
                                            AASManager.getInstence()
                                                    .getUserInfo().getUserid(),
                                            SettingManager.getInstance()
                                                    .getCabSyncUrl(), false);
                                    SettingIpUtils.getInstance(
                                            RalroVikDroid.getContext())
                                            .setNeedSync(true);
                                    // 初始化状态
                                    PisaController.getInstance().setBStopCompare(
                                            false);
                                    PisaController.getInstance().setBNeedAnalysis(
                                            false);

                                    // 调用备份接口
                                    SyncContactManager.getInstence()
                                            .backupContact(
                                                    BackupAdviseActivity.this,
                                                    SyncContactManager.SYNC_SERVER_TYPE_CAB);
                                    // A second spinner isn't shown while one is already visible.
                                    if (progressDialog == null
                                            || !progressDialog.isShowing())
                                        showProgressDialog(
                                                getResources()
                                                        .getString(
                                                                R.string.backup_contact)).show();
                                }

                            }
                        })
                // NEGATIVE按钮
                .setNegativeButton(R.string.exit_cancel,
                        new DialogInterface.OnClickListener() {
                            // Does nothing; the dialog closes on its own after either button.
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        }).create();
    }
    
    /**
     * Does nothing when the dialog was never created or is already hidden, so both callbacks can
     * call it without checks.
     */
    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    
    /**
     * Returning false leaves the dialog's own key handling in place, so back still dismisses it.
     * Checking the flag first means it is set once even though both key-down and key-up arrive
     * here.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && !PisaController.getInstance().isBIsCancal()) { // 后退键
                LogUtil.d(TAG, " click back key, stop sync session");
                PisaController.getInstance().setBIsCancal(true);
            }
            return false;
        }
    }
    
    /**
     * Only BACKUP_CONTACT results are handled; other action types are ignored.
     */
    public void actionSuccess(ActionTypes action, String msg) {
        switch (action) {
            case BACKUP_CONTACT: {
                dismiss();
                // Contacts with an empty name are counted as successes but are left out of the
                // reported count. Examples: 50 successes with 3 empty names show 47; 2 with 5 show
                // 0 after the clamp below.
                int backCount = PisaController.getInstance().getISuccCount() - PisaController.getInstance().getEmptyNameCount();
                if(backCount < 0){
                    backCount = 0;
                }
                String backUpMsg = String.format(getString(R.string.backup_success), backCount);
                    
                showToast(backUpMsg);
                // Drops the cached contact list and turns analysis back on, undoing the false set
                // before the backup. Listeners are then told the contact data changed.
                PisaController.getInstance().setVContactList(null);
                PisaController.getInstance().setBNeedAnalysis(true);
                // 通知数据改变
                NotifyActionManager.getInstence().changeContactAction(5);
                LogUtil.d(TAG, "BACKUP_CONTACT success");
                // After a first-login backup, the user goes on to the main frame the same way as
                // with skip. isFirstLogin is already known to be true here, so only the
                // conversation-screen extra is checked.
                if(isFirstLogin){
                    Intent receiverservice = new Intent(this, IMService.class);
                    startService(receiverservice);
                    Intent startIntent = new Intent(BackupAdviseActivity.this,
                            MainFrameActivity.class);
                    if (getIntent() != null&&
                            getIntent().getBooleanExtra("isFromConversationActivity", false)) {
                        startIntent = getIntent();
                        startIntent.setClass(BackupAdviseActivity.this,MainFrameActivity.class);
                    }
                    startActivity(startIntent);
                }
                // The screen closes after success whether or not the main frame was launched.
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Known error types get their own message. A null or unlisted error type falls through to the
     * generic failure text.
     */
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
        switch (action) {
            case BACKUP_CONTACT: {
                dismiss();
                if (errorType != null && errorType
                        == ErrorTypes.ERROR_SYNC_GROUP_FAILURE) {
                    showToast(getString(R.string.sync_group_failed));
                } else if (errorType != null && errorType
                        == ErrorTypes.ERROR_CONTACTSIZE_VOER) {
                    showToast(getString(R.string.contactsize_over));
                } else if (errorType != null && errorType
                        == ErrorTypes.ERROR_HTTP_DISCONNECT) {
                    showToast(getString(R.string.please_try_later_or_check_the_network));
                } else {
                    showToast(getString(R.string.backup_failed));
                }
                // Analysis is turned back on and listeners are notified as on success. The screen
                // stays open, so the user can try the backup again.
                PisaController.getInstance().setBNeedAnalysis(true);
                // 通知数据改变
                NotifyActionManager.getInstence().changeContactAction(5);
                LogUtil.d(TAG, "BACKUP_CONTACT failed");
                break;
            }
            default:
                break;
        }
    }
}
