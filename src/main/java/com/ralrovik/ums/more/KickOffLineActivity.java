/*
 * Shows the kicked-off notice, or a login-failure notice when started with the ismainframeaasfail
 * extra, and lets the user either dismiss it or log out and go to LoginActivity. Logging out runs
 * kickOffServie on a worker thread, which marks the session logged out, clears image caches,
 * blanks the stored password and auto-login flags, resets the third-party connection flag and
 * broadcasts a finish action. Only after that finishes does it switch to the UI thread to open the
 * login screen and close itself. A first Back key press is swallowed, so only the buttons close
 * the notice.
 */
package com.ralrovik.ums.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.ImageLoader;

public class KickOffLineActivity extends Activity implements OnClickListener {

	private Button kickOffBtn;
	private Button kickOffCancel;
	private TextView kickOffTitle;
	private TextView kickOffMsg;
	/**
	 * True only when the intent asks for the login-failure wording.
	 */
	private boolean isFromMainFrame = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kickoff_layout);
		
		initView();
		setListener();
		
	}

	protected void initView() {
		// Stays 0 when the extra is absent, which falls to the generic account or password
		// message.
		int errorType = 0;
		if(getIntent() != null)
		{
			isFromMainFrame = getIntent().getBooleanExtra("ismainframeaasfail", false);
			errorType = getIntent().getIntExtra("aasfailresult", 0);
		}
			
		kickOffBtn = (Button) findViewById(R.id.kick_off_btn);
		kickOffCancel = (Button) findViewById(R.id.kick_off_cancel_btn);
		kickOffTitle = (TextView) findViewById(R.id.kick_off_title);
		kickOffMsg = (TextView) findViewById(R.id.kick_off_msg);
		
		// Without the flag, the title and message keep whatever text the layout declares.
		if(isFromMainFrame)
		{
			kickOffTitle.setText(R.string.aaslogin_failed_title);
			// Maps the failure code: 1 locked account, 2 wrong password, 3 unknown account, 4 and
			// any other value account or password error.
			if(1 == errorType)
			{
				kickOffMsg.setText(R.string.aaslogin_failed_accountlocked);
			}
			else if(2 == errorType)
			{
				kickOffMsg.setText(R.string.aaslogin_failed_passwderror);
			}
			else if(3 == errorType)
			{
				kickOffMsg.setText(R.string.aas_acconut_not_exist);
			}
			else if(4 == errorType)
			{
				kickOffMsg.setText(R.string.aaslogin_failed_accountpasswderror);
			}
			else
			{
				kickOffMsg.setText(R.string.aaslogin_failed_accountpasswderror);
			}
		}
			
	}

	protected void setListener() {
		kickOffBtn.setOnClickListener(this);
		kickOffCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kick_off_btn:
			// Runs the logout off the UI thread because it touches caches and the database;
			// navigation waits until it returns, so LoginActivity never opens with the old
			// password still stored.
			new Thread(new Runnable(){
				@Override
				public void run() {
					kickOffServie();
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							gotoActivity(LoginActivity.class);
							finish();
						}
					});
					
				}
			}).start();
			break;
		case R.id.kick_off_cancel_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first Back press; only repeat events of a held key reach the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	//踢线
	public void kickOffServie() {
		LoginUtils.setLogOut(true);
		ImageLoader.getInstance().cleanCache();
		// clear all cache
		ContactImageInfoCache.getInstance().clear();
		SnsIcoUtils.getInstance(RalroVikDroid.getContext()).clear();
		// 登出时需要把登陆表中的密码清空
		UserLoginHistoryInfo loginInfo = LoginDBHelper.getInstance(
				RalroVikDroid.getContext()).getCurrentUserInfo();
		// Null when there is no current user row, in which case the stored login record is left as
		// is.
		if (loginInfo != null) {
			// Blanking the password together with turning off auto-login and remember-password
			// keeps the next login screen from signing in automatically.
			loginInfo.setPassword("");
			loginInfo.setAutoLogin(false);
			loginInfo.setRememberPsd(false);
			LoginDBHelper.getInstance(RalroVikDroid.getContext())
					.updataLoginHistoryNote(loginInfo);
		}

		// 将第三方服务器请求已经存在的标志位清空
		ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
				.updateThirdAccountConnectServiceInfo(false);

		Intent intent = new Intent();
		// Sent last, after all local state is cleared, so any receiver for this action sees the
		// logged-out state.
		intent.setAction("com.ralrovik.action.finish");
		KickOffLineActivity.this.sendBroadcast(intent);
	
	}
	
	private void gotoActivity(Class<?> gotoClass)
	{
		Intent intent = new Intent();
		intent.setClass(this, gotoClass);
		startActivity(intent);
	}
}
