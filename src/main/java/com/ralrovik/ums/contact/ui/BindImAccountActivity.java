/*
 * Screen where the user binds a third-party IM account. The account is prefilled and locked for
 * odnoklassniki.im. The done button checks the account format for the chosen service type, then
 * calls XmppManager.bind3rdAccount with this activity as the listener. When the bind succeeds,
 * actionSuccess stores the account, marks the service as linked and requests an online presence
 * update. Only when that update succeeds does the handler return RESULT_OK with "isbind" set to
 * true and close the screen. A failure at either step dismisses the progress dialog and keeps the
 * screen open.
 */
package com.ralrovik.ums.contact.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.SubXMPPConnection;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import org.jivesoftware.smack.packet.Presence;

/**
 * 绑定第三方账号界面
 * 
 */
public class BindImAccountActivity extends BaseActivity implements ActionHandlerListener, View.OnClickListener {

	private static final String TAG = "BindImAccountActivity";
	/**
	 * Message codes sent to mHandler; they are separate from the ActionTypes values that the
	 * listener callbacks receive.
	 */
	private static final int IM_BIND_THIRD_ACCOUNT_SUCC = 1;
	private static final int IM_BIND_THIRD_ACCOUNT_FAIL = 2;

	private TextView mPromptInfoTxt;
	private Button titleSaveBtn;
	private Button titleBackBtn;
	private TextView titleTxt;
	private EditText accountEdt;
	private EditText passwordEdt;
	private String imType;
	private String imSuffix;
	/**
	 * Only used for odnoklassniki.im, where it becomes the fixed, non-editable account text.
	 */
	private String odAccount;
	private ProgressDialog progressDialog;
	
	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the activity,
	 * normally the main thread; dialog, result and finish work is routed through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case IM_BIND_THIRD_ACCOUNT_SUCC:
				Toast.makeText(RalroVikDroid.getContext(), R.string.sns_bind_ok, Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				Intent iBind = new Intent();
				// The caller reads this extra from the result Intent to learn that the account is
				// now bound.
				iBind.putExtra("isbind", true);
				setResult(RESULT_OK, iBind);
				finish();
				break;
			case IM_BIND_THIRD_ACCOUNT_FAIL:
				// The failure toast and button re-enable are done in actionFailure, so this branch
				// only closes the dialog.
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_imaccount_lay);
		// The "sns_type" extra is required, because initView calls equals on imType directly.
		imType = getIntent().getStringExtra("sns_type");
		imSuffix = SnsStatusUtils.switchXMPPType(imType);
		odAccount = getIntent().getStringExtra("od_account");
		progressDialog = new ProgressDialog(this);
		initView();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the done button in case it was left disabled by a bind that never reported
		// back.
		titleSaveBtn.setEnabled(true);
		stopTiming("BindIMAccount");
	}

	private void setListeners() {
		titleBackBtn.setOnClickListener(this);
		titleSaveBtn.setOnClickListener(this);
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(SnsStatusUtils.getThirdServiceTitle(imType, this));
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.cancel);
		titleBackBtn.setBackgroundResource(R.drawable.button_white);

		titleSaveBtn = (Button) findViewById(R.id.title_right_btn);
		titleSaveBtn.setVisibility(View.VISIBLE);
		titleSaveBtn.setText(R.string.done);
		accountEdt = (EditText) findViewById(R.id.third_account_edt);
		// Only vkontakte.im and odnoklassniki.im get a special hint; every other type keeps the
		// layout's default.
		if ("vkontakte.im".equals(imType)) {
			accountEdt.setHint(R.string.bind_vk_hint);
		}else if ("odnoklassniki.im".equals(imType)) {
			accountEdt.setHint(R.string.bind_od_hint);
			accountEdt.setText(odAccount);
			accountEdt.setEnabled(false); // 设置不可编辑
		}else{
			Log.i("", "");
		}
		passwordEdt = (EditText) findViewById(R.id.third_password_edt);
		mPromptInfoTxt = (TextView) findViewById(R.id.prompt_info);
		// Both checks use the same TextView, so at most one prompt is shown, and it stays hidden
		// for other types.
		if (imType.equals("odnoklassniki.im")) {
			mPromptInfoTxt.setVisibility(View.VISIBLE);
			mPromptInfoTxt.setText(R.string.od_prompt_info);
		}
		if (imType.equals("vkontakte.im")) {
			mPromptInfoTxt.setVisibility(View.VISIBLE);
			mPromptInfoTxt.setText(R.string.vk_prompt_info);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// Both values are trimmed before checking and sending. The stored account in
			// actionSuccess is read again from the field and trimmed the same way.
			String account = accountEdt.getText().toString().trim();
			String password = passwordEdt.getText().toString().trim();

			if(StringUtil.isNullOrEmpty(account)){
				Toast.makeText(RalroVikDroid.getContext(), R.string.user_not_null, Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtil.isNullOrEmpty(password)){
				Toast.makeText(RalroVikDroid.getContext(), R.string.pwd_not_null, Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(imType.equals("googletalk")){
				if(!StringUtil.isEmail(account)){
					Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notemail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// These two types must pass StringUtil.isID.
			if (imType.equals("vkontakte.im")
					|| imType.equals("odnoklassniki.im")) {
				if(!StringUtil.isID(account)){
					Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notid, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			// These types accept either form, and any type not listed here gets no format check at
			// all. Each failed check shows a toast and breaks out, so no bind request is sent.
			if (imType.equals("multifon.im")
					|| imType.equals("icq.im")
					|| imType.equals("mail.ru.im")) {
				if(!StringUtil.isID(account) && !StringUtil.isEmail(account)){
					Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notemailandid, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			// Disabled to stop double submits; it is enabled again by either callback or by
			// onResume.
			titleSaveBtn.setEnabled(false);
			XmppManager.getInstance().bind3rdAccount(this, account, password, imSuffix);
			showProgressDialog();
			break;
		default:break;
		}
	}

	private void showProgressDialog(){
		// Skips showing the dialog while the activity is finishing, so no window is attached to a
		// closing screen. Because the dialog is cancelable, the user can dismiss it while the bind
		// keeps running.
		if(!isFinishing()){
			progressDialog.setTitle(R.string.operate_wait);
			progressDialog.setMessage(getResources().getString(R.string.operate_wait_msg));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog(){
		// Same guard when closing: only a dialog that is still visible on a live activity is
		// dismissed.
		if (progressDialog.isShowing() && !isFinishing()) {
			progressDialog.dismiss();
		}
	}
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		// The bind worked, but the screen stays open until the presence update reports back under
		// IM_UPDATE_PRESENCE.
		case IM_BIND_THIRD_ACCOUNT:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleSaveBtn.setEnabled(true);
				}
			});
			SNSManager.getInstence().addLinkedService(imType);
			UserImAccountInfo userAccountInfo = new UserImAccountInfo();
			// The password is obscured using the account as input. If that throws, only a log
			// entry is written, and the record is still saved without a password.
			userAccountInfo.setImAccount(accountEdt.getText().toString().trim());
			try {
				userAccountInfo.setImPassword(LoginDBHelper.obscurePassword(userAccountInfo.getImAccount(),passwordEdt.getText().toString().trim()));
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
			userAccountInfo.setImType(imType);
			userAccountInfo.setAutoSignIn(true);
			userAccountInfo.setConnectService(true);
			ThirdServiceUserAccountDbHelper
				.getInstance(null).insertOrUpdateThirdAccount(userAccountInfo);
			Presence newP = SnsStatusUtils.getOnlinePresence();
			SubXMPPConnection con = XmppManager.getInstance().mConnection;
			NotifyActionManager.getInstence().changStatus(imType, SnsStatusUtils.getOnlinePresence());
			// Passing this as the listener means the result comes back through IM_UPDATE_PRESENCE
			// in these same two callbacks.
			XmppManager.getInstance().updatePresence(this, con, newP.getType(), newP.getMode(), "", "", imSuffix, imType);
			break;
		case IM_UPDATE_PRESENCE:
			NotifyActionManager.getInstence().changeContactAction(3);
			// This final step sends the success message that returns the result and finishes the
			// activity.
			mHandler.sendEmptyMessage(IM_BIND_THIRD_ACCOUNT_SUCC);
			break;
		default:break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,String errorMsg) {
		switch (action) {
		case IM_BIND_THIRD_ACCOUNT:
			int resId;
			// ERROR_PASSWORD and ERROR_USERNAME_LOCKED get their own messages; any other error
			// type shows the generic bind-failure text.
			if(errorType == ErrorTypes.ERROR_PASSWORD){
				resId = R.string.error_code_password_error;
			}else if(errorType == ErrorTypes.ERROR_USERNAME_LOCKED){
				resId = R.string.error_code_limitover_error;
			}else{
				resId = R.string.im_bind_fail;
			}
			// Copied into a final local so the anonymous Runnable can capture it.
			final int stringId = resId;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RalroVikDroid.getContext(), stringId, Toast.LENGTH_SHORT).show();
					titleSaveBtn.setEnabled(true);
				}
			});
			mHandler.sendEmptyMessage(IM_BIND_THIRD_ACCOUNT_FAIL);
			break;
		case IM_UPDATE_PRESENCE:
			// The account was already stored and the button re-enabled in actionSuccess, so this
			// branch only dismisses the dialog and shows no toast.
			mHandler.sendEmptyMessage(IM_BIND_THIRD_ACCOUNT_FAIL);
			break;
		default:break;
		}
	}
}
