/*
 * Lets the user invite a friend on a third-party IM service, chosen by the "sns_type" intent
 * extra. The screen shows a title and an account suffix hint for that type. Pressing invite checks
 * the account against that type's rules, converts it to a standard form and passes it to
 * XmppManager with this activity as the listener, then shows a blocking progress dialog. The
 * actionSuccess and actionFailure callbacks dismiss the dialog and show a toast; only success
 * closes the screen.
 */
package com.ralrovik.ums.contact.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

/**
 * The ActionHandlerListener callbacks report the outcome of the invite request and of skin changes
 * back to this screen.
 */
public class InviteThirdServiceFriendActivity extends BaseActivity implements
		ActionHandlerListener, View.OnClickListener {

	private LinearLayout titleLay;
	private Button titleBackBtn;

	private TextView titleTxt;

	/**
	 * Read once in initView and never changed; it picks the title, the suffix hint and the
	 * validation branch in onClick.
	 */
	private String snsType;
	private LinearLayout inviteThirdServiceFriendMainlay;
	private EditText thirdServiceAccountEdt;
	private EditText thirdServiceMessageEdt;
	private Button inviteThirdServiceFriendBtn;
	/**
	 * Holds the trimmed account text from the most recent press of the invite button.
	 */
	private String account;
	private String msg;
	private TextView imSuffixTipTxt;
	// 添加第三方好友进程框
	private ProgressDialog progressDialog;

	/**
	 * These suffixes are only shown as hints beside the account field; they are never added to the
	 * account here.
	 */
	private final String odSuffix = "@odnoklassniki.ru";
	private final String vkSuffix = "@vk.com";
	private final String multifonSuffix = "@multifon.ru";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_third_service_friend);
		initView();
		setListener();
	}

	/**
	 * Switches the main layout, title bar and back button to the skin drawables; it is called only
	 * when a CHANGE_SKIN success arrives.
	 */
	private void setImage() {
		inviteThirdServiceFriendMainlay
				.setBackgroundResource(R.drawable.relaxation_rcs_setting_bg);
		titleLay.setBackgroundResource(R.drawable.relaxation_rcs_title);
		titleBackBtn
				.setBackgroundResource(R.drawable.relaxation_title_right_button);
	}

	private void initView() {
		// The dialog is built here once so the later callbacks can dismiss it whether or not it
		// was shown.
		progressDialog = new ProgressDialog(this);
		inviteThirdServiceFriendMainlay = (LinearLayout) this
				.findViewById(R.id.invite_third_service_friend_mainlay);
		titleLay = (LinearLayout) this
				.findViewById(R.id.title_linearlayout_bg);

		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setBackgroundResource(R.drawable.button_white);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.cacel);
		titleTxt = (TextView) this.findViewById(R.id.title_txt);

		titleTxt.setVisibility(View.VISIBLE);
		this.snsType  = getIntent().getStringExtra("sns_type");
		titleTxt.setText(SnsStatusUtils.getThirdServiceTitle(snsType, this));

		thirdServiceAccountEdt = (EditText) this
				.findViewById(R.id.third_service_account_edt);
		thirdServiceMessageEdt = (EditText) this
				.findViewById(R.id.third_service_message_edt);
		inviteThirdServiceFriendBtn = (Button) this
				.findViewById(R.id.invite_friend_btn);
		imSuffixTipTxt = (TextView) this.findViewById(R.id.im_suffix_tip);
		// mail.ru.im gets an empty hint; icq.im and any other type leave the hint as the layout
		// set it.
		if ("googletalk".equals(snsType)){
			imSuffixTipTxt.setText("@"+getString(R.string.gtalk_suffix_tip));
		}else if("odnoklassniki.im".equals(snsType)){
			imSuffixTipTxt.setText(odSuffix);
		}else if("vkontakte.im".equals(snsType)){
			imSuffixTipTxt.setText(vkSuffix);
		}else if("mail.ru.im".equals(snsType)){
			imSuffixTipTxt.setText("");
		}else if("multifon.im".equals(snsType)){
			imSuffixTipTxt.setText(multifonSuffix);
		}
	}

	private void setListener() {
		titleBackBtn.setOnClickListener(this);
		inviteThirdServiceFriendBtn.setOnClickListener(this);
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
	public void onClick(View view) {
		switch (view.getId()) {
		// Cancel closes the screen without sending anything.
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.invite_friend_btn:
			account = thirdServiceAccountEdt.getText().toString().trim();
			// The message is an empty string when the field is empty; otherwise it is sent
			// untrimmed, unlike the account.
			String msg = StringUtil.isNullOrEmpty(thirdServiceMessageEdt.getText().toString()) ? "" : thirdServiceMessageEdt.getText().toString();
			if (StringUtil.isNullOrEmpty(account)) {
				Toast.makeText(RalroVikDroid.getContext(),
						R.string.invite_accouny_empty_tip, Toast.LENGTH_SHORT).show();
			} else {
				if(snsType.equals("googletalk")){
					if(!StringUtil.isEmail(account) && !StringUtil.isEmail(account.concat("@gmail.com"))){
						Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notemail, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// VKontakte and Odnoklassniki accept only IDs, while Multifon, ICQ and mail.ru
				// accept either an ID or an email.
				if ((snsType.equals("vkontakte.im") || snsType
						.equals("odnoklassniki.im")) && !StringUtil.isID(account)) {
					Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notid, Toast.LENGTH_SHORT).show();
				}else if((snsType.equals("multifon.im")||snsType.equals("icq.im")||snsType.equals("mail.ru.im")) 
						&& !StringUtil.isID(account) && !StringUtil.isEmail(account)) {
					Toast.makeText(RalroVikDroid.getContext(), R.string.im_account_validate_notemailandid, Toast.LENGTH_SHORT).show();
				}else{
					// Only these six types send a request; the account is first turned into its
					// standard form for the given type.
					if ("googletalk".equals(snsType)
							||"mail.ru.im".equals(snsType)								
							||"multifon.im".equals(snsType)
							||"icq.im".equals(snsType)
							||"vkontakte.im".equals(snsType)
							||"odnoklassniki.im".equals(snsType)) {
						// When conversion gives a null or empty account, a toast is shown and no
						// request is sent.
						String accountStr = SnsStatusUtils.converToStandAccount(account, snsType);						
						if (StringUtil.isNullOrEmpty(accountStr)){
							Toast.makeText(this,R.string.invite_account_abnormal_tip,Toast.LENGTH_SHORT).show();
							return ;
						}						
						XmppManager.getInstance().add3rdFriend(this,accountStr, msg);
						// The dialog cannot be cancelled, so it stays up until actionSuccess or
						// actionFailure dismisses it.
						showProgressDialog();
					}
				}
			}
			break;
		default:
			;
		}
	}

	/**
	 * 显示进程框
	 */
	private void showProgressDialog() {
		progressDialog.setTitle(R.string.operate_wait);
		progressDialog
				.setMessage(getResources().getString(R.string.operate_wait_msg));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls the BaseActivity timer with the key "AddIMFriend" on every resume.
		stopTiming("AddIMFriend");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void actionSuccess(ActionTypes action, String account) {
		switch (action) {
			case CHANGE_SKIN:
				setImage();
				break;
			case IM_ADD_THIRD_FRIEND:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(InviteThirdServiceFriendActivity.this,
								R.string.invite_succ_tip, Toast.LENGTH_SHORT).show();
					}
				});
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
                              String message) {
		switch (action) {		
			case IM_ADD_THIRD_FRIEND:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				this.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(InviteThirdServiceFriendActivity.this,
								R.string.invite_fail_tip, Toast.LENGTH_SHORT).show();						
					}
				});
			break;
		
		default:
			;
		}
	}

}
