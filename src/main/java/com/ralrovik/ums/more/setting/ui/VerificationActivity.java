/*
 * Screen that shows the signed-in account and lets the user request a verification code for it
 * through AASManager, with this activity receiving the request's outcome as its
 * ActionHandlerListener. On success it opens DyncPasswdActivity to enter the code; on failure it
 * shows a dialog chosen by the error. When that screen returns RESULT_OK, this activity returns
 * RESULT_OK to its own caller and closes.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.ui.DyncPasswdActivity;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class VerificationActivity extends BaseActivity implements
		View.OnClickListener, ActionHandlerListener {
	private static final String TAG = "VerificationActivity";
	/**
	 * Holds this activity as the context for the progress bar, the dialogs and the launch Intent.
	 */
	private Activity instance;
	private Button titleLeftBtn;
	private Button btnDoVerify;
	private TextView tvSendNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_verification);
		instance = this;
		// initView must run before initData, because initData writes the account into tvSendNum,
		// which initView looks up.
		initView();
		initData();
		initAction();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		stopTiming("SendVerificationCode");
	}

	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		tvSendNum = (TextView) findViewById(R.id.tv_send_num);
	}

	private void initData() {
		((TextView) findViewById(R.id.title_txt)).setText(R.string.verification);
		btnDoVerify = (Button) findViewById(R.id.btn_do_verify);
		tvSendNum.setText(AASManager.getInstence().getUserInfo()
				.getUserAccount());
	}

	private void initAction() {
		titleLeftBtn.setOnClickListener(this);
		btnDoVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (titleLeftBtn.getId() == id) {
			finish();
		} else if (btnDoVerify.getId() == id) {
			// The progress bar shown here is dismissed first thing in whichever callback arrives,
			// actionSuccess or actionFailure.
			showProbar(instance);
			AASManager.getInstence().verify4Setting(this,
					ActionTypes.GET_VERIFY4SETTING,
					AASManager.getInstence().getUserInfo().getUserAccount(),
					"0", null, null, null);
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
	public void actionSuccess(ActionTypes action, String msg) {
		dismissProbar();
		switch (action) {
		case GET_VERIFY4SETTING:
			Intent intent = new Intent(instance, DyncPasswdActivity.class);
			intent.putExtra("isVerify4Setting", true);
			intent.putExtra("msisdn", AASManager.getInstence().getUserInfo().getUserAccount());
			// Passes on the caller's setAuthMultipleFlag extra unchanged; getStringExtra yields
			// null when the caller did not supply it.
			intent.putExtra("setAuthMultipleFlag", getIntent().getStringExtra("setAuthMultipleFlag"));
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		dismissProbar();
		switch (action) {
		case GET_VERIFY4SETTING:
			// A null errorType skips the network cases and falls through to the errorMsg check
			// below.
			if (errorType != null) {
				switch (errorType) {
				case ERROR_HTTP_DISCONNECT:
					showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_HTTP_TIMEOUT:
					showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_UNKNOW:
					showAlertDialog(getString(R.string.connect_failed));
					return;
				case ERROR_CERTIFICATE_DATE:
					showAlertDialog(getString(R.string.certificate_date_error));
					return;
				default:
				}
			}
			// Only this specific server code gets a dialog; any other errorMsg with an unmatched
			// error type closes the progress bar without showing anything.
			if ("208000504".equals(errorMsg)) {
				showAlertDialog(getString(R.string.obtain_at_most_10_verification_codes));
			}
			break;
		default:
			break;
		}

	}

	private void showAlertDialog(String content) {
		// Skips the dialog once the activity is finishing, so nothing is attached to a window that
		// is going away.
		if (!instance.isFinishing()) {
			new AlertDialog.Builder(instance).setMessage(content)
					.setPositiveButton(getString(R.string.submit), null).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Any other result, such as the user backing out of code entry, leaves this screen open so
		// the user can request again.
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
