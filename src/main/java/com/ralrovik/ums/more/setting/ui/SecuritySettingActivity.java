/*
 * Shows a security settings screen with a checkbox reflecting whether auto-login requires SMS
 * verification, plus a row that opens the trusted devices screen. On creation it shows a progress
 * bar and asks AASManager for the current flag; replies arrive through actionSuccess or
 * actionFailure, which both dismiss the bar first. Tapping the SMS row sends the opposite of the
 * checkbox state, and the checkbox is flipped only after a success reply or after
 * VerificationActivity returns RESULT_OK.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * 安全应用设置界面
 */
public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener,ActionHandlerListener{

	private Button titleLeftBtn ;
	private CheckBox cbSwitch ;
	private RelativeLayout rlSMSVerification;
	private RelativeLayout rlTrustedDevices;
	private static final String TAG = "SecuritySettingActivity";

	private Activity instance ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_security_setting);
		// Kept as the Context for the intents and the progress bar shown from the click handler.
		instance = this ;
		initView();
		initData();
		initAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
        stopTiming("SecuritySettings");
    }

	private void initView(){
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		rlSMSVerification = (RelativeLayout)findViewById(R.id.rl_SMS_verification);
		cbSwitch = (CheckBox) findViewById(R.id.cb_switch);
		rlTrustedDevices = (RelativeLayout)findViewById(R.id.rl_trusted_devices);
	}

	private void initData(){
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(R.string.security_setting);
		showProbar(SecuritySettingActivity.this);
		// The reply lands in actionSuccess under GET_AUTHMULTIPLEFLAG, where "0" unchecks the box
		// and any other value checks it.
		AASManager.getInstence().getAuthMultipleFlag(this, ActionTypes.GET_AUTHMULTIPLEFLAG, AASManager.getInstence().getUserInfo().getUserAccount());
	}

	private void initAction(){
		titleLeftBtn.setOnClickListener(this);
		rlTrustedDevices.setOnClickListener(this);
		rlSMSVerification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (titleLeftBtn.getId() == id) {
			finish();
		}else if (rlTrustedDevices.getId() == id) {
			//跳转到受信设备界面
			Intent intent = new Intent(instance, TrustedDevicesActivity.class);
			startActivity(intent);
		}else if(rlSMSVerification.getId() == id){
			//自动登录短信验证开关
			showProbar(instance);
			// The value sent is the inverse of the box: checked sends "0", unchecked sends "1".
			// The box is left as it is here, so it shows the server's state until a reply confirms
			// the change.
			String autoLogin = "1";
			if (cbSwitch.isChecked()) {
				autoLogin = "0";
			}
			AASManager.getInstence().setAuthMultipleFlag(this, ActionTypes.SET_AUTHMULTIPLEFLAG, AASManager.getInstence().getUserInfo().getUserAccount(), autoLogin, RalroVikDroid.getTrustClientDeviceId());
		}
	}

	@Override
	public void actionSuccess(ActionTypes actionTypes, String result) {
		dismissProbar();
		switch (actionTypes) {
			case GET_AUTHMULTIPLEFLAG:
				if ("0".equals(result)) {
					cbSwitch.setChecked(false);
				}else {
					cbSwitch.setChecked(true);
				}
			break;

			// The server accepted the inverted value sent from onClick, so flipping the box brings
			// it in line with that value.
			case SET_AUTHMULTIPLEFLAG:
				if (!cbSwitch.isChecked()) {
					cbSwitch.setChecked(true);
				}else {
					cbSwitch.setChecked(false);
				}
			break;

		default:
			break;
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

	@Override
	public void actionFailure(ActionTypes actionTypes, ErrorTypes errorTypes,
			String errorCode) {
		dismissProbar();
		switch (actionTypes) {
			case GET_AUTHMULTIPLEFLAG:
				// Known transport errors each show their own toast and return before the error
				// code is looked at.
				if(errorTypes != null){
					switch(errorTypes){
					case ERROR_HTTP_DISCONNECT:
						showToast(getString(R.string.please_try_later_or_check_the_network));
						return;
					case ERROR_HTTP_TIMEOUT:
						showToast(getString(R.string.please_try_later_or_check_the_network));
						return;
					case ERROR_UNKNOW:
						showToast(getString(R.string.connect_failed));
						return;
					case ERROR_CERTIFICATE_DATE:
						showToast(getString(R.string.certificate_date_error));
						return;
					default:
						break;
					}
				}
				// A null or unmatched error type falls through to here, where a toast is shown for
				// any code other than "0".
				if(!"0".equals(errorCode)){
					showToast(getString(R.string.please_try_later_or_check_the_network));
				}
			break;

			case SET_AUTHMULTIPLEFLAG:
				if(errorTypes != null){
					switch(errorTypes){
					case ERROR_HTTP_DISCONNECT:
						showToast(getString(R.string.please_try_later_or_check_the_network));
						return;
					case ERROR_HTTP_TIMEOUT:
						showToast(getString(R.string.please_try_later_or_check_the_network));
						return;
					case ERROR_UNKNOW:
						showToast(getString(R.string.connect_failed));
						return;
					case ERROR_CERTIFICATE_DATE:
						showToast(getString(R.string.certificate_date_error));
						return;
					default:
						break;
					}
				}
				//需要短信验证
				if ("208000401".equals(errorCode)) {
					Intent intent=new Intent(instance,VerificationActivity.class);
					// The box has not changed since onClick, so this recomputes the same value
					// that was sent: checked gives "0", unchecked gives "1".
					intent.putExtra("setAuthMultipleFlag", cbSwitch.isChecked()?"0":"1");
					startActivityForResult(intent, 0);
					return;
				}
				showToast(getString(R.string.please_try_later_or_check_the_network));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result flips the box, which means verification succeeded and the change
		// was applied. A cancelled result leaves it unchanged, and requestCode is not checked.
		if(resultCode == RESULT_OK){
			if (!cbSwitch.isChecked()) {
				cbSwitch.setChecked(true);
			}else {
				cbSwitch.setChecked(false);
			}
		}
	}
}
