/*
 * Runs the sign-up screen: it reads a 10-character number and a password, checks them, asks
 * AASManager for a dynamic password for the number with "+7" in front, and on success passes the
 * request data on to DyncPasswdActivity. A terms checkbox turns the Done button on and off, and
 * the terms sentence is built for the current locale with a clickable span that opens
 * TermsPrivacyActivity. The fields usernameNumber, password and randomStr are set by validate and
 * getDyncPasswd and read again in actionSuccess, so calls must run in the order validate, request,
 * callback. Each failure code is shown in an alert dialog.
 */
package com.ralrovik.ums.aas.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class RegisterActivity extends BaseActivity implements
		ActionHandlerListener{

	private EditText registerUsernameedt = null;
	private EditText registerPasswordedt = null;
	private TextView registerTips = null;


	/**
	 * Made on first use in showProgressDialog and then reused, so later requests show the same
	 * dialog instead of stacking new ones.
	 */
	private ProgressDialog progressDialog;
	private String usernameNumber;
	private String password = "";
	/**
	 * Millisecond timestamp sent with the request and forwarded unchanged on success, so the next
	 * screen gets the same value the server received.
	 */
	private String randomStr;

	public static final String INVALID = "203001019";
	public static final String INCORRECT = "201110201";
	public static final String FORMAT = "201110202";
	public static final String PARAMETER = "201110203";
	public static final String REGISTERED = "203002338";

	private TextView howToGetPwd = null;

	private LinearLayout registerTitle = null;
	private RelativeLayout registerBackground = null;
	private TextView titleTxt = null;

	private Bundle bundle;

	private Button aasRegisterDoneBtn;
	private CheckBox aasRegisterTermsCb;
	private TextView aasRegisterRule;

	private EditText registerUsernameEdt = null;
	private EditText registerPasswordEdt = null;

	private Activity instance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		instance = this;
		initLayout();
		setListener();
		setImage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initColorText();
		// The terms text is rebuilt on every resume from the locale at that moment, not only in
		// onCreate.
		stopTiming("Register");
	}

	/**
	 * Picks the sentence by language code ("zh", "ru", else English) and makes only the quoted
	 * title clickable; the span runs from the opening quote through the closing quote, since end
	 * adds 1 to the closing quote's index.
	 */
	private void initColorText() {
		if(getResources().getConfiguration().locale.getLanguage().equals("zh")){
			//隐私条款隐私
			String str = "我同意“条款隐私”，并允许访问的地址簿。" ;
			SpannableString spStr = new SpannableString(str);
			ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(getResources().getColor(R.color.aas_blue));
						ds.setUnderlineText(false);
					}
					@Override
					public void onClick(View widget) {
						TermsPrivacyActivity.actionShowTerms(RegisterActivity.this);
					}
				};
			int start = str.indexOf("“");
			int end = str.indexOf("”") + 1;
			spStr.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			aasRegisterRule.setText(spStr);
		} else if(getResources().getConfiguration().locale.getLanguage().equals("ru")){
			String str = "Принимаю условия «Пользовательского соглашения» и разрешаю доступ к адресной книге." ;
			SpannableString spStr = new SpannableString(str);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(R.color.aas_blue));
					ds.setUnderlineText(false);
				}
				@Override
				public void onClick(View widget) {
					TermsPrivacyActivity.actionShowTerms(RegisterActivity.this);
				}
			};
			int start = str.indexOf("«");
			int end = str.indexOf("»") + 1;
			spStr.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			aasRegisterRule.setText(spStr);
		}else{
			String str = "I agree to the  \"Terms of Privacy\" and allow address book access." ;
			SpannableString spStr = new SpannableString(str);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(getResources().getColor(R.color.aas_blue));
					ds.setUnderlineText(false);
				}
				@Override
				public void onClick(View widget) {
					TermsPrivacyActivity.actionShowTerms(RegisterActivity.this);
				}
			};
			// In the English text the span starts at the quote before Terms, and end is one past
			// the quote before " and allow", so both quote marks are inside the link.
			int start = str.indexOf("\"Terms");
			int end = str.indexOf("\" and allow") + 1;
			spStr.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			aasRegisterRule.setText(spStr);
		}
	}

	public void setImage() {
		registerTitle.setBackgroundResource(R.drawable.relaxation_rcs_title);
		registerBackground.setBackgroundResource(R.drawable.login_bg);
	}

	protected void initLayout() {

		aasRegisterRule = (TextView) findViewById(R.id.aas_register_rule);
		// Without LinkMovementMethod the ClickableSpan set in initColorText would be drawn but
		// would not respond to taps.
		aasRegisterRule.setMovementMethod(LinkMovementMethod.getInstance());

		registerTitle = (LinearLayout) findViewById(R.id.register_title);
		registerBackground = (RelativeLayout) findViewById(R.id.register_relatlayout);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		registerUsernameedt = (EditText) findViewById(R.id.register_usernameedt);
		registerPasswordedt = (EditText) findViewById(R.id.register_passwordedt);
		titleTxt.setText(getResources().getText(R.string.aas_sign_up_title));
		registerTips = (TextView) findViewById(R.id.register_tips);
		registerTips.requestFocus();
		howToGetPwd = (TextView) findViewById(R.id.tv_how_to_get_password);
		howToGetPwd.setText(Html.fromHtml("<u>"+getResources().getString(R.string.aas_get_password_btn)+"</u>"));

		aasRegisterDoneBtn = (Button) findViewById(R.id.aas_register_done_btn);
		aasRegisterTermsCb = (CheckBox) findViewById(R.id.aas_register_terms_cb);
		// Done is enabled only while the terms box is checked, and its text colour changes with
		// it, so no request can be sent without consent.
		aasRegisterTermsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					aasRegisterDoneBtn.setEnabled(true);
					aasRegisterDoneBtn.setTextColor(getResources().getColor(R.color.white));
				}else{
					aasRegisterDoneBtn.setEnabled(false);
					aasRegisterDoneBtn.setTextColor(getResources().getColor(R.color.text_gray));
				}
			}
		});

		registerUsernameEdt = (EditText) findViewById(R.id.register_usernameedt);
		registerPasswordEdt = (EditText) findViewById(R.id.register_passwordedt);
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String passwordStr = intent.getStringExtra("password");
		// The fields are prefilled only when both extras are present; if one is missing, neither
		// field is filled.
		if(username != null && passwordStr != null) {
			registerUsernameEdt.setText(username);
			registerPasswordEdt.setText(passwordStr);
		}
	}

	/**
	 * Trims both fields and stores them in usernameNumber and password, which getDyncPasswd and
	 * actionSuccess read later. The username must be exactly 10 characters (its digits are not
	 * checked here). The password must be 3 to 128 characters and contain only ASCII letters and
	 * digits. For example, "ab" fails the length check and "abc!" fails the pattern, and both show
	 * the same password toast.
	 */
	private boolean validate() {
		boolean valid = false;
		usernameNumber = registerUsernameedt.getText().toString().trim();
		password = registerPasswordedt.getText().toString().trim();

		if(usernameNumber.length() != 10) {
			Toast.makeText(this, R.string.login_login_length, Toast.LENGTH_SHORT).show();
		} else if(!(password.length() > 128 || password.length() < 3)) {
			if(!password.matches("[0-9a-zA-Z]+")) {
				Toast.makeText(this, R.string.login_password_length, Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}
		} else {
			Toast.makeText(this, R.string.login_password_length, Toast.LENGTH_SHORT).show();
		}

	return valid;
	}

	protected void setListener() {

		aasRegisterDoneBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog is shown before the request starts, so a fast callback can
				// still find it to dismiss.
				if(validate()) {
					showProgressDialog(RegisterActivity.this.getString(R.string.loading));
					getDyncPasswd();
					hideInputMethodManager();
				}
			}
		});

		registerUsernameedt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				registerUsernameedt.getSelectionStart();
				registerUsernameedt.getSelectionEnd();
				return false;
			}
		});

		howToGetPwd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("fromRegister", true);
				Intent intent1 = new Intent(RegisterActivity.this, ForgetPasswordActivity.class);
				intent1.putExtra("fromRegister", true);
				startActivity(intent1);
			}
		});
	}

	/**
	 * Builds the request with a fresh timestamp as randomStr, fixed mode "0" and request type "1",
	 * and msisdn as "+7" plus the 10 checked characters. For example, 9123456789 becomes
	 * +79123456789. It passes this activity, which implements the listener methods actionSuccess
	 * and actionFailure below.
	 */
	protected void getDyncPasswd() {
		randomStr = System.currentTimeMillis() + "";
		String mode = "0";
		String reqType = "1";
		String msisdn = "+7" + usernameNumber; // 用户输入的手机号

		String aaaPasswd = password; // 用户输入的密码
		AASManager.getInstence().getDyncPasswd(RegisterActivity.this,
				ActionTypes.GET_DYNC_PASSWD, randomStr, mode, reqType, msisdn,
				aaaPasswd);

	}

	@Override
	protected void startGA () {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA () {
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * The database write runs on a new background thread, so the caller returns before the data is
	 * saved.
	 */
	public void saveHistoryData(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				LoginDBHelper helper = LoginDBHelper.getInstance(context);
				helper.saveUserInfo();
			}
		}).start();
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case GET_DYNC_PASSWD:
			dismissProgress();
			Intent intent = new Intent(RegisterActivity.this, DyncPasswdActivity.class);
			intent.putExtra("randomStr", randomStr);
			intent.putExtra("msisdn", "+7" + usernameNumber);
			intent.putExtra("aaaPasswd", password);
			startActivity(intent);
			finish();
			break;
		default:
			break;
	}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
							  String errorMsg) {
		// The progress dialog is dismissed first for every failure, including actions this switch
		// ignores.
		dismissProgress();
		switch(action) {
			case GET_DYNC_PASSWD:
				// Transport errors return early with a generic message. A null errorType, or any
				// type not listed, falls through to the server error-code checks below.
				if(errorType != null) {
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
						break;
					}
				}

				// errorMsg is compared as an exact code string; a code not in this chain shows no
				// dialog, so the user sees only the spinner go away.
				if("200050401".equals(errorMsg)){
					showAlertDialog(getString(R.string.account_or_password_is_incorrect));
				} else if("200050405".equals(errorMsg)){
					showAlertDialog(getString(R.string.listed_in_the_blacklist));
				} else if("200050406".equals(errorMsg)){
					showAlertDialog(getString(R.string.sms_users_are_not_allowed_to_log_in));
				} else if("200050417".equals(errorMsg)){
					showAlertDialog(getString(R.string.not_available_for_the_selected_package));
				} else if("200050418".equals(errorMsg)){
					showAlertDialog(getString(R.string.set_the_service_guide_password_before_login));
				} else if("200050419".equals(errorMsg)){
					showAlertDialog(getString(R.string.not_available_for_your_account));
				} else if("200050420".equals(errorMsg)){
					showAlertDialog(getString(R.string.account_has_been_suspended));
				} else if("200059505".equals(errorMsg)){
					showAlertDialog(getString(R.string.account_is_locked));
				} else if("200059507".equals(errorMsg)){
					showAlertDialog(getString(R.string.account_already_exists));
				} else if("200059508".equals(errorMsg)){
					showAlertDialog(getString(R.string.obtain_at_most_10_verification_codes));
				} else if("200049103".equals(errorMsg)){
					showAlertDialog(getString(R.string.telephone_invalid_error));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a showing progress dialog from outliving its
		// activity window.
		dismissProgress();
		super.onDestroy();
	}


	/**
	 * Uses the activity stored in onCreate as the dialog context. The confirm button has no
	 * listener, so it only closes the dialog.
	 */
	private void showAlertDialog(String content) {
		new AlertDialog.Builder(instance)
		.setMessage(content)
		.setPositiveButton(getString(R.string.submit), null).show();
	}


	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Checking isShowing lets repeated calls just update the message on a visible dialog.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens LoginActivity and finishes this screen instead of using the default
		// back handling; returning false here does not bring the default back.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
				Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void hideInputMethodManager(){
		InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view has focus, and then there is no window token to
		// pass.
		if(im!= null && getCurrentFocus() != null){
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//弹出dialog提示
	private void dialogShow(){
		// Confirming checks the terms box, which through its listener also enables the Done
		// button. Cancel leaves the box unchanged.
		AlertDialog.Builder abBuilder = new AlertDialog.Builder(this);
		abBuilder.setTitle(R.string.update_tip);
		abBuilder.setMessage(R.string.aas_register_accept_dialog);
		abBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				aasRegisterTermsCb.setChecked(true);
			}
		});
		abBuilder.setNegativeButton(R.string.cancel, null);
		Dialog dialog = abBuilder.create();
		dialog.show();
	}

}
