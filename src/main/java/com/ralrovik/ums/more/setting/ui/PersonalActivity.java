/*
 * Shows a privacy settings screen whose toggles cover contact matching, read receipts, typing
 * status, registration notification and analytics. onCreate builds the views, attaches listeners,
 * then loads stored values from SettingConfig and SettingSharedPrefrences, while initView also
 * sends a remote status query behind a progress dialog. Read-receipt state is driven by the
 * server: tapping its row sends a set request, and actionSuccess maps the reply into the checkbox
 * and the prefs. The other toggles are saved locally in onCheckedChanged. One progress dialog is
 * shared by the query, the set request and the notification thread, and it is closed by the
 * callbacks or onDestroy.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

public class PersonalActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ActionHandlerListener {
    private static final String TAG = "PersonalActivity";

    private RelativeLayout addressLay, receiptsLay, isTyingLay, registerLay; // 几个item layout
    private CheckBox addressChk, receiptsChk, isTyingChk, registerChk; // 几个item Check
    private Button backBtn;

    private SettingSharedPrefrences prefrences;
    private SettingConfig config;
    private ProgressDialog progressDialog;
    
    private RelativeLayout mGALayout;
    private CheckBox       mGACheckBox;
    
    /**
     * Stays 0 while initData applies stored values and is raised only after those setChecked
     * calls. The registration handler therefore skips the notice thread during the initial load
     * and runs it only for later user changes.
     */
    private int firstQuery = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        setContentView(R.layout.setting_personal_privacy_layout);
        // Order matters. initView must fill the fields before listeners are attached. Because
        // listeners are attached before initData, the initial setChecked calls fire
        // onCheckedChanged whenever they change a box's state, which writes the same values back.
        initView();
        addListener();
        initData();
    }

    private void addListener() {
        addressLay.setOnClickListener(this);
        addressChk.setOnCheckedChangeListener(this);

        // The receipts row has no change listener on its checkbox. The box only moves when the
        // server replies in actionSuccess.
        receiptsLay.setOnClickListener(this);

        isTyingLay.setOnClickListener(this);
        isTyingChk.setOnCheckedChangeListener(this);

        registerLay.setOnClickListener(this);
        registerChk.setOnCheckedChangeListener(this);

        backBtn.setOnClickListener(this);
        
        mGALayout.setOnClickListener(this);
        // The analytics box takes a click listener rather than a check-change listener, so
        // setChecked in initData does not write enableGA back.
        mGACheckBox.setOnClickListener(this);
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.personal_privacy);
        backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setText(R.string.back);
        backBtn.setVisibility(View.VISIBLE);
        Button rightBtn = (Button) findViewById(R.id.title_right_btn);
        rightBtn.setVisibility(View.INVISIBLE);

        addressLay = (RelativeLayout) findViewById(R.id.privacy_address_lay);
        addressChk = (CheckBox) findViewById(R.id.address_book_chk);

        receiptsLay = (RelativeLayout) findViewById(R.id.privacy_receipts_lay);
        receiptsChk = (CheckBox) findViewById(R.id.send_read_receipts_chk);

        isTyingLay = (RelativeLayout) findViewById(R.id.privacy_istying_lay);
        isTyingChk = (CheckBox) findViewById(R.id.send_istying_status_chk);

        registerLay = (RelativeLayout) findViewById(R.id.privacy_registration_lay);
        registerChk = (CheckBox) findViewById(R.id.registration_notification_chk);
        
        mGALayout = (RelativeLayout) findViewById(R.id.GALayout);
        mGACheckBox = (CheckBox) findViewById(R.id.GAChk);
        
        // The reply to this query arrives through actionSuccess with GET_MSG_STATUS, which sets
        // the receipts box and closes the dialog.
        showProgressDialog();
        // send request to remote server
        OneboxController.getInstance().getOneboxRequestAction().getSvcStatus(this);
    }

    private void initData() {
        prefrences = new SettingSharedPrefrences(this);
        config = SettingConfig.getInstance();
        addressChk.setChecked(config.getIsContactMatch());
        receiptsChk.setChecked(prefrences.isSendReceipts());
        isTyingChk.setChecked(prefrences.isTyingStatus());
        registerChk.setChecked(prefrences.isNotification());
        
        firstQuery++;
        
        mGACheckBox.setChecked(config.enableGA());
    }
    
    @Override
    protected void startGA()
    {
    	GAHelper.getInstance().activityStart(this);
    }
    
    @Override
    protected void stopGA()
    {
    	GAHelper.getInstance().activityStop(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.privacy_address_lay:
                // Toggling the box fires onCheckedChanged, which saves the new value. The row
                // itself stores nothing.
                addressChk.setChecked(!addressChk.isChecked());
                break;
            case R.id.GALayout:
            	// A row tap must flip the box itself and then store it.
            	mGACheckBox.setChecked(!mGACheckBox.isChecked());
    			SettingConfig.getInstance().setEnableGA(mGACheckBox.isChecked());
    			break;
            case R.id.GAChk:
            	// A direct tap has already toggled the CheckBox, so only the resulting state is
            	// stored.
            	SettingConfig.getInstance().setEnableGA(mGACheckBox.isChecked());
    			break;
            case R.id.privacy_receipts_lay:
                changeNoticeState();
                break;
            case R.id.privacy_istying_lay:
                isTyingChk.setChecked(!isTyingChk.isChecked());
                break;
            case R.id.privacy_registration_lay:
                registerChk.setChecked(!registerChk.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * send request to server to change notice status
     */
    private void changeNoticeState() {
        showProgressDialog();
        // The code sent is the current state, and the reply inverts the box. For example, a
        // checked box sends 1, a reply of "1" unchecks it, and a reply of "0" would check it.
        int actCode = 1;
        if (!receiptsChk.isChecked()) {
            actCode = 0;
        }
        OneboxController.getInstance().getOneboxRequestAction().setSvcStatus(this, actCode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int vId = buttonView.getId();
        switch (vId) {
            case R.id.address_book_chk:
                LogUtil.d(TAG, "current status : " + isChecked);
                config.setContactMatch(isChecked);
                break;
            case R.id.send_istying_status_chk:
                prefrences.setIsTyingStatus(isChecked);
                break;
            case R.id.registration_notification_chk:
                prefrences.setNotification(isChecked);
                // Only turning the option on, after the initial load, starts showNoticeMsg off the
                // UI thread. The dialog is then dismissed through runOnUiThread, because it is a
                // view.
                if (isChecked)
                {
                	if (firstQuery > 0)
                    {
                    	showProgressDialog();
                    	new Thread(new Runnable() {
        					
        					@Override
        					public void run() {
        						OneboxController.getInstance().showNoticeMsg();
        						runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										dismissProgressDialog();
									}
								});
        					}
        				}).start();    	
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralrovik.ums.utils.impl.ActionHandlerListener#actionSuccess(com.ralrovik.ums.utils.impl.
     * ActionHandlerListener.ActionTypes, java.lang.String)
     */
    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        int act;
        switch (action) {
            case GET_MSG_STATUS:
            case SET_MSG_STATUS:
                // An empty reply leaves both the box and the prefs untouched, and a non-numeric
                // reply makes parseInt throw NumberFormatException. Codes other than 0 or 1 keep
                // the current box state but still store it.
                if (!TextUtils.isEmpty(msg)) {
                    act = Integer.parseInt(msg);
                    switch (act) {
                        case 0:
                            receiptsChk.setChecked(true);
                            break;
                        case 1:
                            receiptsChk.setChecked(false);
                            break;
                        default:
                            break;
                    }
                    prefrences.setSendReceipts(receiptsChk.isChecked());
                }
                break;
            default:
                break;
        }
        // Runs for every action type, so any success reply closes the shared dialog, even one for
        // an unrelated request.
        dismissProgressDialog();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralrovik.ums.utils.impl.ActionHandlerListener#actionFailure(com.ralrovik.ums.utils.impl
     * .ActionHandlerListener.ActionTypes,
     * com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes, java.lang.String)
     */
    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
        // On failure the receipts box and prefs keep their previous values, and only the dialog is
        // closed.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopTiming("PersonalPrivacy");
    }
    
    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity's window is torn down, so it does not outlive the
        // screen.
        dismissProgressDialog();
        super.onDestroy();
    }
    
    /**
     * Title and message are reset on each call, but show is skipped if the dialog is already up,
     * so overlapping requests reuse one dialog. Since it is cancelable, the user can close it
     * before a reply arrives.
     */
    private void showProgressDialog() {
        progressDialog.setTitle(R.string.operate_wait);
        progressDialog.setMessage(getResources().getString(R.string.operate_wait_msg));
        progressDialog.setCancelable(true);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // The isShowing check lets this be called repeatedly, for example by a callback and later
        // by onDestroy, without a second dismiss.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
