/*
 * Shows the account balance screen. On creation it finds its views, shows a progress indicator and
 * calls ContactManager's getChargeInfoThread with itself as the listener. The outcome comes back
 * through actionSuccess or actionFailure: both dismiss the progress, then either show the balance
 * and hide the retry button, or show a failure text, possibly a toast, and reveal retry. Retry
 * repeats the same request, and the left title button closes the screen.
 */
package com.ralrovik.ums.contact.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * 余额信息
 * */
public class BalanceActivity extends BaseActivity implements
		OnClickListener,ActionHandlerListener{

	private Button titleLeftBtn;
	private TextView tvBalance;
	private Button btnRetry;
	private Activity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balance);
		instance = this;
		// The views must be looked up first, because initAction attaches listeners to them and the
		// callbacks started by initData write into tvBalance.
		initView();
		initData();
		initAction();
	}

	private void initData() {
		((TextView) findViewById(R.id.title_txt))
				.setText(R.string.current_balance);
		showProbar(this);
		ContactManager.getInstence().getChargeInfoThread(this);
	}

	private void initAction() {
		titleLeftBtn.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
	}

	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		btnRetry = (Button) findViewById(R.id.btn_retry);
	}

	@Override
	public void actionSuccess(ActionTypes action,String msg) {
		dismissProbar();
		switch (action) {
		case GET_CHARGEINFO:
			
			// The success message is the balance, filled into the resource's format placeholder.
			tvBalance.setText(instance.getString(
					R.string.myprofile_ballance_num, msg));
			btnRetry.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void actionFailure(ActionTypes action,ErrorTypes errorType, String errorMsg) {
		dismissProbar();
		switch (action) {
		case GET_CHARGEINFO:
	
			// A null error type skips the toast, but the failure text and retry button are still
			// shown below.
			if ( errorType != null) {
				switch (errorType) {
				case ERROR_HTTP_DISCONNECT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					break;
				case ERROR_HTTP_TIMEOUT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					break;
				case ERROR_UNKNOW:
					showToast(getString(R.string.connect_failed));
					break;
				case ERROR_CERTIFICATE_DATE:
					showToast(instance.getString(R.string.certificate_date_error));
					break;
				default:
					break;
				}
			}
			tvBalance.setText(instance.getString(
					R.string.get_failed));
			btnRetry.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks are routed by comparing view ids, since one listener serves both buttons.
		if(titleLeftBtn.getId()==id){
			finish();
		}else if(btnRetry.getId()==id){//重试从服务器获取余额信息
			showProbar(this);
			ContactManager.getInstence().getChargeInfoThread(this);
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

}
