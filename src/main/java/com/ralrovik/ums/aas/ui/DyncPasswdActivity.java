/*
 * Collects the SMS verification code the user types and submits it through AASManager in one of
 * three modes chosen from Intent extras: two-step login, trust-list setting verification, or plain
 * code verification. A TextWatcher enables the submit button only while the field holds text. A
 * Handler-driven Runnable counts the "get code again" button down once per second before enabling
 * it again. AASManager reports back through actionSuccess and actionFailure, keyed by ActionTypes;
 * these dismiss the spinner, map error types and server codes to alert messages, or move on to the
 * guide, contact source or main frame screens. The msisdn, aaaPasswd and randomStr fields loaded
 * in initData are read by every request builder, so initData must run before either button is
 * wired.
 */
package com.ralrovik.ums.aas.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.more.setting.ui.ContactSourceActivity;
import com.ralrovik.ums.onebox.logic.OneboxAlarmManager;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.DecodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.LoginDBHelper;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.image.ContactImageInfoCache;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.IMService;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

/**
 * Implements ActionHandlerListener so that each AASManager request started here passes this
 * activity as its callback target; the ActionTypes value sent with the request selects the branch
 * in actionSuccess and actionFailure.
 */
public class DyncPasswdActivity extends BaseActivity implements ActionHandlerListener {
    private static final String TAG = "DyncPasswdActivity";
    
    private Button btnGetCodeAgain;
    private Button btnDoVerify;
    private EditText etCode;
    private TextView tvSendNum;
    private TextView tvSecondTip;
    private TextView titleTxt;
    
    private ProgressDialog progressDialog;
    
    /**
     * Holds this activity so showAlertDialog can use it as the dialog context and check
     * isFinishing on it.
     */
    private Activity instance;
    /**
     * The three fields start empty, but initData replaces them with Intent extras. initData calls
     * startsWith on msisdn, so callers must always pass a "msisdn" extra.
     */
    private String msisdn = "";
    private String aaaPasswd = "";
    /**
     * Salt for the hash built in verifyDyncPasswd and twoSetupLogin; getDyncPasswd overwrites it
     * on every resend, so a verify always hashes the value from the most recent code request.
     */
    private String randomStr = "";
    
    /**
     * Broadcast after a successful two-step login when the screen was opened with
     * FromNewBreakLoginRetry; in that case the rest of the login bookkeeping is skipped.
     */
    public static final String NETWORK_RETRY_ACTION = "networkRetryAction";
    /**
     * Broadcast once a two-step login has fully succeeded, after the user info is saved and the
     * login flags are set.
     */
    private static final String LOGINED = "com.ralrovik.action.widget.logined";
    
	private TextWatcher mTextWatcher = new TextWatcher() { 
		// Latest text seen by onTextChanged; afterTextChanged reads its length to decide the
		// button state.
		private CharSequence temp;
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
            temp = s; 
            
        }  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  int after) {  
        }  
  
        @Override  
        public void afterTextChanged(Editable s) { 
            // Any non-empty code enables the white submit button; clearing the field greys it out
            // and disables it again. Because initAction starts the button disabled, the first
            // typed character is what enables it.
            if (temp.length() !=0 ) { 
            	btnDoVerify.setEnabled(true);
            	btnDoVerify.setTextColor(getResources().getColor(R.color.white));
            } else { 
            	btnDoVerify.setTextColor(getResources().getColor(R.color.text_gray));
            	btnDoVerify.setEnabled(false);
            }
        }  
  
    };   

    /**
     * 重新获取验证码倒计时
     */
    private Handler handler = new Handler();
    /**
     * Countdown for the resend button. second starts at 61, so the first run shows "(60s)" and
     * each later run posted 1000 ms apart lowers it by one. When a run finds second at 1 it resets
     * instead, so the labels go 60 down to 1 and the button comes back after about 60 seconds.
     */
    private Runnable time = new Runnable() {
        
        @Override
        public void run() {
            if (second > 1) {
                /* 60s之内 */
                second--;
                String str =getString(R.string.get_code_again) + "(" + second + "s)";
                SpannableString word = new SpannableString(str);
                // indexOf finds the first '(' and ')', so the get_code_again text must not contain
                // parentheses of its own. The +1 is there because the span end is exclusive; with
                // it, the red colour covers "(60s)" including the closing bracket.
                int spanstart = str.indexOf("(");
                int endstart = str.indexOf(")") + 1;
                word.setSpan(new ForegroundColorSpan(Color.RED), spanstart,
                        endstart,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnGetCodeAgain.setText(word);
                // Reschedules itself; the chain ends only through the else branch or through
                // removeCallbacks in onDestroy.
                handler.postDelayed(time, 1000);
            } else {
                // Drops any still-pending post of this Runnable before the button is re-enabled.
                handler.removeCallbacks(time);
                // Reset to 61 so the next handler.post, made by a resend click, starts again at
                // 60.
                second = 61;
                btnGetCodeAgain.setEnabled(true);
                btnGetCodeAgain.setText(getString(R.string.get_code_again));
                
            }
        }
    };
    /**
     * Shared by the countdown Runnable; it is only read and written on the handler's thread,
     * through posts from initAction and the resend click.
     */
    private int second = 61;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the title-bar flag cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ass_dync_passwd);
        instance = this;
        // Order matters: initView finds the views, initData writes into titleTxt and tvSendNum,
        // and initAction wires the listeners and starts the countdown using both.
        initView();
        initData();
        initAction();  
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	// The tip is rebuilt on every resume, so it follows the locale the activity currently has.
    	initColorText();
    	// Passes the tag "VerificationCode" to the inherited stopTiming.
    	stopTiming("VerificationCode");
    }
    
    @Override
    protected void startGA() {
        // Forwards the activity start and stop hooks of BaseActivity to GAHelper.
        GAHelper.getInstance().activityStart(DyncPasswdActivity.this);
    }
    @Override
    protected void stopGA() {
        GAHelper.getInstance().activityStop(DyncPasswdActivity.this);
    }
    /**
     * Chooses a hard-coded tip by locale language: Chinese for "zh", Russian for "ru", and English
     * for every other language. In each case the one-time-use part of the sentence is coloured red
     * and made bold.
     */
    private void initColorText(){
    	String fore = "";
    	String allS = "";
    	Locale defaultLocale = getResources().getConfiguration().locale;
		if (defaultLocale.getLanguage().equals("zh")) {
			allS = "请检查你的验证短信，并将验证码输入在下面的输入框内，短信验证码一次有效。";
			fore = allS;
			SpannableString word = new SpannableString(fore);
			// The span runs from the first "一" through "效"; +1 turns the index of the last
			// character into the exclusive end.
			int spanstart = fore.indexOf("一");
			int endstart = fore.indexOf("效") + 1;
			word.setSpan(new ForegroundColorSpan(Color.RED), spanstart,
                    endstart,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			word.setSpan(new StyleSpan(Typeface.BOLD), spanstart, endstart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    
			tvSecondTip.setText(word);
		} else if(defaultLocale.getLanguage().equals("ru")) {
			allS = "Введите полученный код. Обратите внимание, что введенный код действует только единоразово.";
			fore = allS;
			SpannableString word = new SpannableString(fore);
			int spanstart = fore.indexOf("единоразово");
			// 11 is the length of "единоразово", so the span covers exactly that word.
			int endstart = fore.indexOf("единоразово") + 11;
			word.setSpan(new ForegroundColorSpan(Color.RED), spanstart,
                    endstart,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			word.setSpan(new StyleSpan(Typeface.BOLD), spanstart, endstart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    
			tvSecondTip.setText(word);
		}else {
			allS = "Please check your cell phone and enter the received verification code here.Be cautious when entering the code,as it works only once.";
			fore = allS;
			SpannableString word = new SpannableString(fore);
			int spanstart = fore.indexOf("only");
			// The span runs from "only" to the end of "once"; +4 is the length of "once".
			int endstart = fore.indexOf("once") + 4;
			word.setSpan(new ForegroundColorSpan(Color.RED), spanstart,
                    endstart,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			word.setSpan(new StyleSpan(Typeface.BOLD), spanstart, endstart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    
			tvSecondTip.setText(word);
		}
		
    }
    private void initView() {
        titleTxt = (TextView) findViewById(R.id.title_txt);
        tvSecondTip = (TextView)findViewById(R.id.tv_second_tip);
        tvSendNum = (TextView)findViewById(R.id.tv_send_num);
        etCode = (EditText)findViewById(R.id.et_code);
        btnDoVerify = (Button)findViewById(R.id.btn_do_verify);
        btnGetCodeAgain = (Button)findViewById(R.id.btn_get_code_again);
    }
    
    private void initData() {
    	// All three values come from the caller's Intent; randomStr is the salt sent with the
    	// earlier code request when this screen is reached through two-step login.
    	msisdn = getIntent().getStringExtra("msisdn");
        aaaPasswd = getIntent().getStringExtra("aaaPasswd");
        randomStr = getIntent().getStringExtra("randomStr");
        titleTxt.setText(getResources().getText(R.string.verification_code));
        // The displayed number always carries the +7 prefix; for example "9001234567" is shown as
        // "+79001234567", and a value that already starts with "+7" is shown unchanged. The msisdn
        // field itself is not altered here.
        if(msisdn.startsWith("+7")) {
        	tvSendNum.setText(msisdn);
        }else {
        	tvSendNum.setText("+7"+msisdn);
        }
    }
    

    private void initAction() {
        // Disabled until mTextWatcher sees a non-empty code.
        btnDoVerify.setEnabled(false);
        etCode.addTextChangedListener(mTextWatcher);
        btnDoVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown before the request; actionSuccess and actionFailure both
                // dismiss it first thing.
                showProgressDialog(getString(R.string.loading));
                // accountNeedVerify takes priority over isVerify4Setting; when neither extra is
                // true, the plain SMS code check runs.
                if (getIntent() != null
                        && getIntent().getBooleanExtra("accountNeedVerify", false)) {
                    //两步验证
                    LogUtil.e(TAG, "两步验证");
                    twoSetupLogin();
                } else if (getIntent() != null
                        && getIntent().getBooleanExtra("isVerify4Setting", false)) {
                    //信任列表开关
                    LogUtil.e(TAG, "信任列表开关验证");
                    verify4Setting();
                }else {
                    LogUtil.e(TAG, "校验验证码");
                    verifyDyncPasswd();
                }
            }
        });

        // The countdown starts as soon as the screen opens, so a code cannot be requested again in
        // the first 60 seconds.
        btnGetCodeAgain.setEnabled(false);
        handler.post(time);
        btnGetCodeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before posting stops a second tap from starting a parallel
                // countdown chain.
                btnGetCodeAgain.setEnabled(false);
                handler.post(time);
                // Resend uses the trust-list request when isVerify4Setting is set; getDyncPasswd
                // itself handles the two-step case.
                if(getIntent() != null
                        && getIntent().getBooleanExtra("isVerify4Setting", false)){
                    getVerify4Setting();
                }else{
                    getDyncPasswd();
                }
                
            }
        });
    }
    /**
     * 信任列表开关的获取验证码
     */
    private void getVerify4Setting() {
        // Uses the account of the logged-in user held by AASManager, not the msisdn extra. Flag
        // "0" together with null code, device info and flag asks the server to send a new code.
        String msisdn = AASManager.getInstence().getUserInfo().getUserAccount();
        AASManager.getInstence().verify4Setting(DyncPasswdActivity.this, ActionTypes.GET_VERIFY4SETTING, msisdn, "0",null,null,null);
    }
    /**
     * 信任列表开关的验证
     */
    private void verify4Setting() {
        String vertifyStr = etCode.getText().toString();
        // Describes this device for the trust list: Build.MODEL fills both the description and the
        // name, and the id comes from RalroVikDroid.getTrustClientDeviceId.
        TrustClientInfo info = new TrustClientInfo();
        String deviceDesc =  Build.MODEL;
        info.setDeviceDesc(deviceDesc);
        String deviceId = RalroVikDroid.getTrustClientDeviceId();
        info.setDeviceId(deviceId);
        String deviceName = Build.MODEL;
        info.setDeviceName(deviceName);
        // Passed through from the caller unchanged, together with flag "1" and the entered code,
        // to perform the verification.
        String setAuthMultipleFlag = getIntent().getStringExtra("setAuthMultipleFlag");
        AASManager.getInstence().verify4Setting(DyncPasswdActivity.this, ActionTypes.VERIFY4SETTING, 
                AASManager.getInstence().getUserInfo().getUserAccount(),
                "1", vertifyStr,info,setAuthMultipleFlag);
    }
    
    /**
     * *********************************功能说明******************************
     * 获取验证码
     * @return void
     * *********************************功能说明******************************
     */
    protected void getDyncPasswd() {
        // A fresh millisecond timestamp is stored as randomStr for each request, so the later
        // verifyDyncPasswd hash uses the same salt the server was sent. In two-step mode the salt
        // is put back to the Intent value and the msisdn type changes from "1" to "5".
        randomStr = "" + System.currentTimeMillis();
        String getDyncaPasswdAction = "0";
        String msisdnType = "1";
        if(getIntent().getBooleanExtra("accountNeedVerify", false)){
            msisdnType = "5";
            randomStr = getIntent().getStringExtra("randomStr");
        }
        AASManager.getInstence().getDyncPasswd(DyncPasswdActivity.this, ActionTypes.GET_DYNC_PASSWD,
                randomStr, getDyncaPasswdAction, msisdnType, msisdn, aaaPasswd);
    }

    /**
     * *********************************功能说明******************************
     * 验证接口
     * *********************************功能说明******************************
     */
    private void verifyDyncPasswd() {
        String dyncPasswd = etCode.getText().toString();
        // secinfo is the upper-cased MD5 of randomStr, msisdn and the typed code joined with no
        // separator. For example, randomStr "123", msisdn "9001234567" and code "4321" hash the
        // string "12390012345674321".
        String secinfo = DecodeUtil.MD5(randomStr + msisdn + dyncPasswd).toUpperCase();
        String pwdtype = "1";
        String clienttype = "YOUR_CLIENT_PASSWORD_HASH";

        AASManager.getInstence().verifyDyncPasswd(DyncPasswdActivity.this,
                ActionTypes.VERIFY_DYNC_PASSWD, secinfo, pwdtype, clienttype, msisdn, aaaPasswd);
    }
    
    private void twoSetupLogin(){
        String vertifyStr = etCode.getText().toString();
        // The typed code is hashed with SHA-256 first; that hash is placed between msisdn and
        // randomStr and the whole string is hashed again. For example, msisdn "9001234567", code
        // "4321" and randomStr "123" give SHA256("9001234567" + SHA256("4321") + "123").
        String secinfo = DecodeUtil.SHA256_Encode(msisdn + DecodeUtil.SHA256_Encode(vertifyStr) + randomStr);
        String deviceID = RalroVikDroid.getTrustClientDeviceId();
        
        // The raw code, the hash and the trust-client device id are all sent; the outcome arrives
        // as TWO_SETUP_VERIFY.
        AASManager.getInstence().twoSetupLogin(msisdn,
				aaaPasswd,
				randomStr,
				vertifyStr,
				secinfo,
				"2000000",
				"4",
				deviceID,
                DyncPasswdActivity.this, ActionTypes.TWO_SETUP_VERIFY);
    }

    @Override
    public void actionSuccess(ActionTypes action, String response) {
        // Dismissed before the switch, so every success path clears the spinner, including the
        // ones that finish the activity.
        dismissProgress();
        switch (action) {
            case GET_DYNC_PASSWD:
            case GET_VERIFY4SETTING:
                // Both code-request actions confirm with the same message, using msisdn as stored
                // (without the +7 added for display).
                showAlertDialog(getString(R.string.verification_code_has_been_sent_to) + msisdn
                        + ".");
                break;
            case VERIFY_DYNC_PASSWD:
                // The guide screen is opened with the number, the password and mode 3 from a
                // Runnable posted to the UI thread, and this activity finishes after starting it.
                DyncPasswdActivity.this.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserGuideActivity.actionToGuide(DyncPasswdActivity.this, msisdn, aaaPasswd, 3);
                        finish();
                    }
                });
                break;
            case TWO_SETUP_VERIFY:
                // In the network-retry flow the success is only broadcast and the screen closes;
                // none of the first-login checks or user saves below run.
                if(getIntent().getBooleanExtra("FromNewBreakLoginRetry", false)){
                    Intent intent = new Intent();
                    intent.setAction(NETWORK_RETRY_ACTION);
                    sendBroadcast(intent);
                    finish();
                    return ;
                }
                new OneboxConfigXML().save("xmppstatus",-1);
                // Removes a leading "+7" so the database lookup uses the bare number; for example
                // "+79001234567" becomes "9001234567".
                if(msisdn.startsWith("+7")){
                    int len = msisdn.length();
                    msisdn =msisdn.substring(2, len);
                }
                
                /* 判断是否第1次登录 */
                AASManager.getInstence().accountFirstLogin = LoginDBHelper.getInstance(null)
                        .queryUserByAccount(msisdn) == null;
                
                if (msisdn.startsWith("+7")) {
                    int len = msisdn.length();
                    msisdn = msisdn.substring(2, len);
                }
                saveUserInfoTemp(msisdn, aaaPasswd);
                // Called only after saveUserInfoTemp has received the stripped number and the
                // password.
                LoginDBHelper.getInstance(RalroVikDroid.getContext()).saveUserInfo();
                XmppManager.getInstance().FileLog(
                        "LoginWaittingActivity AAS success,now go to MainFrameActivity");
                SettingIpUtils.getInstance(RalroVikDroid.getContext()).setLoginFromWaitting(true);
                // Marks the login as succeeded before LOGINED is broadcast and before the next
                // screen starts.
                AASManager.getInstence().setLoginSucceed(true);//成功登陆置为true
                AASManager.getInstence().setLoginSucceed(true);
                Intent intent = new Intent();
                intent.setAction(LOGINED);
                sendBroadcast(intent);
                
                /* 登陆Imservice */
                LogUtil.i(TAG, " start IMService !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                XmppManager.getInstance().FileLog("start IMService from LoginWaitting!!!!!!!!!!!!!");
                // On a first login the user goes to ContactSourceActivity with fromLogin set, and
                // IMService is not started here. Otherwise IMService is started and
                // MainFrameActivity opens. In both branches, when isFromConversationActivity is
                // set, the incoming Intent is reused with its class changed, so the caller's
                // extras are carried forward.
                if (AASManager.getInstence().accountFirstLogin) {
                    /* 跳转到 联系人同步源界面 */
                    Intent goContactSource = new Intent(this, ContactSourceActivity.class);
                    if (getIntent() != null
                            && getIntent().getBooleanExtra("isFromConversationActivity", false)) {
                        goContactSource = getIntent();
                        goContactSource.setClass(this, ContactSourceActivity.class);
                    }
                    goContactSource.putExtra("fromLogin", true);
                    startActivity(goContactSource);
                    finish();
                } else {
                    // 开启IM服务
                    Intent receiverservice = new Intent(this, IMService.class);
                    this.startService(receiverservice);
                    if (getIntent() != null
                            && getIntent().getBooleanExtra("isFromConversationActivity", false)) {
                        Intent goMainFrame = getIntent();
                        goMainFrame.setClass(this, MainFrameActivity.class);
                        startActivity(goMainFrame);
                        finish();
                    } else {
                        Intent goMainFrame = new Intent(this, MainFrameActivity.class);
                        startActivity(goMainFrame);
                        finish();
                    }
                }
                break;
            case VERIFY4SETTING:
                // Reports success to the activity that started this screen for a result, then
                // closes.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String param) {
        // Dismissed first so the spinner is cleared whether an alert follows or not.
        dismissProgress();
        switch (action) {
            case GET_DYNC_PASSWD:
                // Transport-level errors show a message and return. Any other non-null errorType,
                // and a null one, falls through to the server code checks on param; an
                // unrecognised code shows the network message.
                if(errorType!=null)
                {
                    switch(errorType)
                    {
                        case ERROR_HTTP_DISCONNECT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_HTTP_TIMEOUT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_UNKNOW:
                        {
                            showAlertDialog(getString(R.string.connect_failed));
                            return;
                        }
                        case ERROR_CERTIFICATE_DATE:
                        {
                            showAlertDialog(getString(R.string.certificate_date_error));
                            return;
                        }
                        default:
                            break;
                    }
                }
                if("200050401".equals(param)){
                    //用户名/密码错误
                    showAlertDialog(getString(R.string.account_or_password_is_incorrect));
                }else if("200050405".equals(param)){
                    //黑名单用户
                    showAlertDialog(getString(R.string.listed_in_the_blacklist));
                }else if("200050406".equals(param)){
                    //短信用户不允许登陆
                    showAlertDialog(getString(R.string.sms_users_are_not_allowed_to_log_in));
                }else if("200050417".equals(param)){
                    //所选套餐不可使用
                    showAlertDialog(getString(R.string.not_available_for_the_selected_package));
                }else if("200050418".equals(param)){
                    //登录前请设置服务指南密码
                    showAlertDialog(getString(R.string.set_the_service_guide_password_before_login));
                }else if("200050419".equals(param)){
                    //此账号不可以使用
                    showAlertDialog(getString(R.string.not_available_for_your_account));
                }else if("200050420".equals(param)){
                    //账号停机
                    showAlertDialog(getString(R.string.account_has_been_suspended));
                }else if("200059505".equals(param)){
                    //账号被锁定
                    showAlertDialog(getString(R.string.account_is_locked));
                }else if("200059507".equals(param)){
                    //用户已存在
                    showAlertDialog(getString(R.string.account_already_exists));
                }else if("200059508".equals(param)){
                    //获取验证码次数过多
                    showAlertDialog(getString(R.string.obtain_at_most_10_verification_codes));
                }else{
                    //未知
                    showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                }
                
                break;
            case VERIFY_DYNC_PASSWD:
                // Same handling as GET_DYNC_PASSWD. Here the three codes 200049441, 208000400 and
                // 208000401 all mean a wrong code, and 208000504 means too many code requests.
                if(errorType!=null)
                {
                    switch(errorType)
                    {
                        case ERROR_HTTP_DISCONNECT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_HTTP_TIMEOUT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_UNKNOW:
                        {
                            showAlertDialog(getString(R.string.connect_failed));
                            return;
                        }
                        case ERROR_CERTIFICATE_DATE:
                        {
                            showAlertDialog(getString(R.string.certificate_date_error));
                            return;
                        }
                        default:
                            break;
                    }
                }
                if("200050401".equals(param)){
                    //用户名密码不正确
                    showAlertDialog(getString(R.string.account_or_password_is_incorrect));
                }else if ("200049441".equals(param) || "208000400".equals(param) || "208000401".equals(param)) {
                    //验证码错误
                    showAlertDialog(getString(R.string.verification_code_is_incorrect));
                }else if ("200049442".equals(param)) {
                    //验证码过期
                    showAlertDialog(getString(R.string.verification_code_has_expired));
                }else if("200050420".equals(param)){
                    //账号停机
                    showAlertDialog(getString(R.string.account_has_been_suspended));
                }else if("208000504".equals(param)){
                    //获取验证码次数过多
                    showAlertDialog(getString(R.string.obtain_at_most_10_verification_codes));
                }else if("200059505".equals(param)){
                    //账号被锁定
                    showAlertDialog(getString(R.string.account_is_locked));
                }else if("200059507".equals(param)){
                    //用户已存在
                    showAlertDialog(getString(R.string.account_already_exists));
                }else{
                    //未知
                    showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                }
                
                break;
            case TWO_SETUP_VERIFY:
                // -1 means "no message". It stays -1 when errorType is null or
                // ERROR_UPLOAD_VERSION, and in those cases no dialog is shown.
                int mSourceID = -1;
                // Clears the pending login user and the success flag before any message, so a
                // failed two-step login leaves nobody logged in.
                LoginUtils.setLoginUser(null);
                AASManager.getInstence().setLoginSucceed(false);
                if(errorType!=null)
                {
                    switch(errorType)
                    {
                        case ERROR_HTTP_DISCONNECT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_HTTP_TIMEOUT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_UNKNOW:
                        {
                            showAlertDialog(getString(R.string.connect_failed));
                            return;
                        }
                        case ERROR_PARAMETER_INVALID:
                        {
                            mSourceID = R.string.telephone_invalid_error;
                            break; 
                        }
                        case ERROR_PASSWORD:
                        {
                            // Blanks the stored password of the login user, when there is one,
                            // before the wrong-password message.
                            if (LoginUtils.getLoginUser() != null) {
                                LoginUtils.getLoginUser().setPassword("");
                            }
                            mSourceID = R.string.phone_password_incorrect;
                            break;
                        }
                        case ERROR_UPLOAD_VERSION:
                        {
                            break;
                        }
                        case ERROR_USERNAME_LOCKED:
                        {
                            mSourceID = R.string.account_is_locked; 
                            break;  
                        }
                        case ERROR_ACCOUNT_NOT_EXISTS:
                        {
                            mSourceID = R.string.error_username_not_exists; 
                            break;
                        }
                        case ERROR_ACCOUNT_EXCEPTION:
                        {
                            mSourceID = R.string.phone_password_incorrect; 
                            break;
                        }        
                        case ERROR_ACCOUNT_REGISTERING:
                        {
                            mSourceID = R.string.account_registering; 
                            break;
                        }
                        case ERROR_VERSION_INVALID:
                        {
                            // Opens the forced update screen and returns without any alert.
                            UpdateClientActivity.actionForceToUpdate(RalroVikDroid.getContext());
                            return;
                        }
                        
                        case ERROR_CERTIFICATE_DATE:
                        {
                            showAlertDialog(getString(R.string.certificate_date_error));
                            return;
                        }
                        case ERROR_BLACKLIST_ACCOUNT:
                        {
                            mSourceID = R.string.aas_login_blacklist_tips; 
                            break;
                        }
                        case ERROR_VERIFICATION_CODE_IS_INCORRECT:
                        {
                            mSourceID = R.string.verification_code_is_incorrect; 
                            break;
                        }
                        case ERROR_SMSPLUS_LOGIN_FORBID:
                        {
                            mSourceID = R.string.smsplus_login_forbiden; 
                            break;
                        }
                        case ERROR_NO_SGPERMISSION:
                        {
                            mSourceID = R.string.not_available_for_your_account; 
                            break;
                        }
                        case ERROR_NO_SGPSWD:
                        {
                            mSourceID = R.string.sg_no_passswd; 
                            break;
                        }
                        case ERROR_ACCOUNT_FRIZE:
                        {
                            mSourceID = R.string.account_freezen; 
                            break;
                        }
                        case ERROR_UMS_FORBID:
                        {
                            mSourceID = R.string.not_available_for_the_selected_package; 
                            break;
                        }
                        default :
                        {
                            mSourceID = R.string.please_try_later_or_check_the_network; 
                            break;
                        }
                    }
                }
                if (mSourceID != -1) {
                    showAlertDialog(getString(mSourceID));
                }
                break;
            case GET_VERIFY4SETTING:
                // Every non-null errorType returns inside this switch, default included, so the
                // param check below runs only when errorType is null.
                if(errorType!=null)
                {
                    switch(errorType)
                    {
                        case ERROR_HTTP_DISCONNECT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_HTTP_TIMEOUT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_UNKNOW:
                        {
                            showAlertDialog(getString(R.string.connect_failed));
                            return;
                        }
                        case ERROR_CERTIFICATE_DATE:
                        {
                            showAlertDialog(getString(R.string.certificate_date_error));
                            return;
                        }
                        default :
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                    }
                }
                if("208000504".equals(param)){
                    //获取验证码次数过多
                    showAlertDialog(getString(R.string.obtain_at_most_10_verification_codes));
                }else{
                    //未知
                    showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                }
                break;
            case VERIFY4SETTING:
                if(errorType!=null)
                {
                    switch(errorType)
                    {
                        case ERROR_HTTP_DISCONNECT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_HTTP_TIMEOUT:
                        {
                            showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                            return;
                        }
                        case ERROR_UNKNOW:
                        {
                            showAlertDialog(getString(R.string.connect_failed));
                            return;
                        }
                        case ERROR_CERTIFICATE_DATE:
                        {
                            showAlertDialog(getString(R.string.certificate_date_error));
                            return;
                        }
                        default:
                            break;
                    }
                }
                // Any param other than "0" counts as a wrong code, including a null param; only
                // "0" shows the network message.
                if(!"0".equals(param)){
                    //验证错误
                    showAlertDialog(getString(R.string.verification_code_is_incorrect));
                }else{
                    showAlertDialog(getString(R.string.please_try_later_or_check_the_network));
                }
                
                break;
            default:
                break;
        }
    }
    
    private void showAlertDialog(String msg) {
        // No dialog is built for an activity that is already finishing, for example after a
        // finish() in the success paths.
        if (!instance.isFinishing()) {
            new AlertDialog.Builder(instance)
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.submit), null)
                    .show();
        }
    }

    public void showProgressDialog(String message) {
        // One ProgressDialog is created lazily and then reused. It cannot be cancelled by touch or
        // back, so the user waits for the callback to dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Runs LoginDBHelper.saveUserInfo on a new background thread for the given context, off the
     * calling thread.
     */
    public void saveHistoryData(final Context context){    
        new Thread(new Runnable() {            
            @Override
            public void run() {
                LoginDBHelper.getInstance(context).saveUserInfo();
            }
        }).start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back-key event counts (repeat count 0); other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //两步验证时返回登录界面
            if(getIntent() != null
                    && getIntent().getBooleanExtra("accountNeedVerify", false)){
                // In two-step mode the service shutdown in kickOffServie runs on a worker thread.
                // Only after it returns is the login screen opened and this activity finished on
                // the UI thread.
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        kickOffServie();
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                gotoActivity(LoginActivity.class);
                                finish();
                            }
                        });
                        
                    }
                }).start();
                
            }else{
                // Outside two-step mode, back simply closes this screen.
                finish();
            }
            
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * Starts the given activity class with an empty explicit Intent, carrying no extras.
     */
    private void gotoActivity(Class<?> gotoClass){
        Intent intent = new Intent();
        intent.setClass(this, gotoClass);
        startActivity(intent);
    }
    
    /**
     * *************************功能说明******************************
     * 响应被踢下线时，关闭各服务
     * 
     * @return void
     * *************************功能说明******************************
     */
    public void kickOffServie() {
        // 当被踢下线时，所有服务都清空
        stopAllServices();
        // 清空界面的图片map
        LoginUtils.setLogOut(true);
        // The image cache, the contact image info and the SNS icons are all cleared through their
        // shared instances.
        ImageLoader.getInstance().cleanCache();
        ContactImageInfoCache.getInstance().clear();
        SnsIcoUtils.getInstance(RalroVikDroid.getContext()).clear();
        // 更新用户名历史到数据库，密码清空
        UserLoginHistoryInfo historyInfo = LoginDBHelper.getInstance(
                RalroVikDroid.getContext()).getCurrentUserInfo();
        // There may be no current user; when there is one, the password, auto-login and
        // remember-password settings are cleared and written back.
        if (historyInfo != null) {
            historyInfo.setPassword("");
            historyInfo.setAutoLogin(false);
            historyInfo.setRememberPsd(false);
            LoginDBHelper.getInstance(RalroVikDroid.getContext())
                    .updataLoginHistoryNote(historyInfo);
        }

        // Marks the third-party service accounts as not connected.
        ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext()).updateThirdAccountConnectServiceInfo(false);
        Intent baseIntent = new Intent();
        // Broadcasts the finish action after all the cleanup above has run.
        baseIntent.setAction("com.ralrovik.action.finish");
        sendBroadcast(baseIntent);
    }
    
    /***
     * 登出时关闭所有的服务，包括IMService和所有的Alarm
     */
    public void stopAllServices() {
        // 关闭后台服务
        Intent stopreceiverservice = new Intent(this, IMService.class);
        // Stops IMService, which the TWO_SETUP_VERIFY success path may have started.
        stopService(stopreceiverservice);

        // 断开同步服务
        Intent stopAutoSync = new Intent(this, AutoSyncService.class);
        // Stops the contact auto-sync service.
        stopService(stopAutoSync);

        //取消所有的Alarm
        OneboxAlarmManager.getInstence().cancelAllAlarm();
        
        // Stops the LoginFlowManager listener after the alarms are cancelled.
        LoginFlowManager.getInstance(RalroVikDroid.getContext()).cancelListen();
    }
    @Override 
    protected void onPause() { 
        super.onPause(); 
    }
    @Override 
    protected void onStop() { 
        super.onStop(); 
    }
    @Override 
    protected void onDestroy() { 
        // Removes the pending countdown post so the Runnable does not update btnGetCodeAgain after
        // the activity is destroyed.
        handler.removeCallbacks(time);
        super.onDestroy(); 
    }
}
