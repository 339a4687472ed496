/*
 * Shows a screen with a title bar and one call button: the call button dials a fixed tel URI,
 * while both the title back button and the hardware back key close the screen. When the launching
 * intent carried the boolean extra "fromerrospassword" as true, both back paths first open
 * LoginActivity, then finish. The title background is set on creation and again when a CHANGE_SKIN
 * action succeeds.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class ForgetPasswordActivity extends BaseActivity implements ActionHandlerListener, OnClickListener {

	private LinearLayout titleLay;
	private Button titleBackBtn;
	private TextView titleTxt;
	private Button aasForgetCallBtn;
	/**
	 * Stays false unless the extra says otherwise, so by default back only finishes and returns to
	 * whatever activity lies beneath.
	 */
	private Boolean fromerrospassword = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aas_forget_password);

		initView();
		setListeners();
		setImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setImage() {
		titleLay.setBackgroundResource(R.drawable.relaxation_rcs_title);

	}

	private void setListeners() {
		titleBackBtn.setOnClickListener(this);
		aasForgetCallBtn.setOnClickListener(this);
	}

	private void initView() {
		titleLay = (LinearLayout) findViewById(R.id.title_linearlayout_bg);
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		aasForgetCallBtn = (Button) findViewById(R.id.aas_forget_call_btn);
		if (getIntent() != null ){
			// getBooleanExtra yields the false default when the extra is absent.
			fromerrospassword =  getIntent().getBooleanExtra("fromerrospassword", false);
		}
		titleTxt.setText(R.string.aas_login_forgot_password);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Same branch as in onKeyDown; the two back paths must be kept in step.
			if (fromerrospassword ) {
				Intent logIntent = new Intent(this, LoginActivity.class);
				startActivity(logIntent);
			}
			finish();
			break;
		case R.id.aas_forget_call_btn:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission or startActivity throws a SecurityException.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:*105*00#"));
			startActivity(callIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void actionSuccess(ActionTypes action, String msg) {
		// Only CHANGE_SKIN is handled; it reapplies the title background drawable.
		switch (action) {
		case CHANGE_SKIN:
			setImage();
			break;
		default:
			break;
		}
	}

	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (fromerrospassword ) {
				Intent logIntent = new Intent(this, LoginActivity.class);
				startActivity(logIntent);
			}
			finish();
			// The activity is already finishing, yet false reports the key as not consumed.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
