/*
 * A settings screen lets the user switch the message-signature service on or off and edit the
 * signature text, with a counter of characters left out of 70. On start it asks
 * MessageStatusManager for the service status. When the service is on, it then asks
 * MessageSignManager for the signature and reads both values back from SettingSharedPrefrences to
 * fill the view. Toggling the switch sends a status change, and the done button sends an add or
 * modify request built as a ServiceInfoXML. Server results arrive through the
 * ActionHandlerListener callbacks, which route most cases through the local handler to update the
 * view or close the screen.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.SettingProperty;
import com.ralrovik.ums.more.setting.logic.MessageSignManager;
import com.ralrovik.ums.more.setting.logic.MessageStatusManager;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

/***************************************************************************
 *                                                                          *
 * class name: SettingSignatureActivity                                      *
 * description:消息签名设置页面                                              *
 **                                                                       **
 ***************************************************************************/
public class SettingSignatureActivity extends BaseActivity implements ActionHandlerListener, View.OnClickListener {
    // 控件
	private TextView title;
	private TextView maxLengthTxt;
    private EditText signText;
    private Button okButton;
    private Button backBtn;
    private RelativeLayout msgLayout;
    private LinearLayout editLayout;
    private CheckBox check;
    private ProgressDialog dialog;
    private SettingSharedPrefrences prefrences;
    
    private String content = "";
    /**
     * Suffix and limit for the counter label: the label shows maxLength minus the typed length,
     * then this suffix.
     */
    private String showMaxLength = "/70";
    private int maxLength = 70;
    /**
     * Last service state confirmed by the server or read from preferences; the checkbox is reset
     * to it when a status change fails or the network is down.
     */
    private boolean isApply = true;
    private boolean isRequesting = false;
    /**
     * Codes passed through sendMessage to the handler below; each matches one case there.
     */
    private static final int QUERY_MSG_SIGN = 2;
	private static final int MODIFY_SIGANURE_SUCESS = 3;
	private static final int MODIFY_SIGATURE_FAILURE = 4;
	private static final int MODIFY_SIGN_STATUS_FAILURE = 5;
	private static final int MODIFY_SIGN_STATUS_SUCCESS = 6;
	/**
	 * Outcome of the latest server callback: 0 before any callback, 1 after a success, 2 after a
	 * failure; the no-argument showToast picks its text from it.
	 */
	private int requestSuecess = 0;
	private Toast toast;
	private String svcId;
	/**
	 * Set to "add" or "modify" when a sign request is built; the MODIFY_SIGN_INFO success branch
	 * clears the stored sign id only when it holds "delete".
	 */
	private String action = "";
	/** 是否提示文字*/
	private boolean isShowToast = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting_msgsetting_signature);
		// Views are looked up before the status query starts, because the query callbacks write to
		// check, okButton and editLayout.
		init();
		initData();
		addListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 添加GA统计
		stopTiming("MessageSignature");
	}
	
	private void init(){
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(R.string.signature_for_message);
		check = (CheckBox) findViewById(R.id.signature_checkbox);
		signText = (EditText) findViewById(R.id.signature_context);
        okButton = (Button) findViewById(R.id.title_right_btn);
        okButton.setText(R.string.done);
        okButton.setVisibility(View.VISIBLE);
        
        backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setText(R.string.cacel);
        backBtn.setBackgroundResource(R.drawable.button_white);
        backBtn.setVisibility(View.VISIBLE);
        
        maxLengthTxt = (TextView) findViewById(R.id.setting_sign_max_length);
        maxLengthTxt.setVisibility(View.VISIBLE);
        msgLayout = (RelativeLayout) findViewById(R.id.signature_relativelayout);
        
        // One reused toast, so a new message replaces the text of the one on screen instead of
        // queuing another.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		editLayout = (LinearLayout) findViewById(R.id.signature_open_service_layout);
	}
	
	private void initData(){
		svcId = Constant.SMS_SIGN_SERVICE;
        // The progress dialog stays up across the status query and, if the service is on, the
        // later sign query; it is dismissed when the chain ends or fails.
        showProbar(this);
        new MessageStatusManager().queryMsgStatus(this);
	}

	/**
	 * Also the only place prefrences is assigned, so signServiceRequest and the delete branch rely
	 * on this method having run first.
	 */
	private void setMsgView() {
		// 获取SharedPre中存储的服务开通状态和签名内容。
		prefrences = new SettingSharedPrefrences(RalroVikDroid.getContext());
		isApply = prefrences.isSignActive();
		content = prefrences.getSignContent();
		dismissProbar();
		// 更新界面
		initContent();
	}

	private void initContent() {	
		check.setChecked(isApply);
		signText.setText(content);
		if (content != null && content.length()>0) {
			// The counter shows remaining characters: a 12-character signature gives 70 - 12 = 58,
			// shown as "58/70".
			maxLengthTxt.setText(maxLength - content.length() + showMaxLength);
		}
		else {
			maxLengthTxt.setText(maxLength + showMaxLength);
		}
		// 是否显示OK按钮和签名内容编辑区域。
		if(isApply){
			okButton.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.VISIBLE);
		}
		else{
			okButton.setVisibility(View.INVISIBLE);
			editLayout.setVisibility(View.GONE);
		}
	}
	
	
	/***************************************************************************
     * <p>判断签名内容是否已改变并提交签名内容的修改请求.</p>
     * @param istext
     * @param ischeck
     **                                                                   **
     **************************************************************************/
	private void doSaveMsg(boolean istext, boolean ischeck) {
		// Only istext is read here. Empty text or an unchecked switch just closes the screen;
		// otherwise the signature is sent to the server.
		if (istext) {
			if (StringUtil.isNullOrEmpty(signText.getText().toString()) || !check.isChecked()) {
				finish();	
			}
			else {
				signServiceRequest();
			}
		}
	}

	/***************************************************************************
     * <p>判断签名内容和签名开关状态是否有变化并提交相关的修改.</p>
     **                                                                   **
     **************************************************************************/
	private void doSave() {
		// With the switch on, blank text is refused. Text equal to the stored content closes the
		// screen without a request. Any other case shows progress and goes on to doSaveMsg.
		boolean istext = true;
		if (check.isChecked() && !inputJudge()) {
			showToast(R.string.sign_context_can_not_empty);
		} else if (content != null && content.equals(signText.getText().toString())) {
			finish();
		}
		else {
			isRequesting = true;
			showProbar(this);
			if(signText.getText().toString().equals(content)){
				istext = false;
			}
			
			boolean ischeck = (isApply != check.isChecked());
			
			if (!istext) {
				finish();
			}
			doSaveMsg(istext, ischeck);
		}
		
	}
	
	private boolean inputJudge() {
		String context = signText.getText().toString();
		// The text is trimmed first, so input made only of spaces counts as empty.
		return !StringUtil.isNullOrEmpty(context.trim());
	}

	@Override
	protected void startGA() {
		// 添加GA统计
		GAHelper.getInstance().activityStart(this);		
	}

	@Override
	protected void stopGA() {
		// 添加GA统计
		GAHelper.getInstance().activityStop(this);		
	}

	@Override
	public void actionSuccess(ActionTypes actionTypes, String msg) {
		requestSuecess = 1;
		switch (actionTypes) {
		// The status query has already written its result to preferences, so the new state is read
		// back from there rather than from msg.
		case QUERY_MSG_SERVICE_STATUS:
			// 获取SharedPre中存储的服务开通状态和签名内容。
			SettingSharedPrefrences sharefRrences = new SettingSharedPrefrences(RalroVikDroid.getContext());
			isApply = sharefRrences.isSignActive();
			check.setChecked(isApply);
			if(isApply){
				okButton.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
				// 请求服务器的签名信息并更新界面和本地数据。
				new MessageSignManager().querySignService(this);
			}
			else{
				dismissProbar();
				okButton.setVisibility(View.INVISIBLE);
				editLayout.setVisibility(View.GONE);
			}
			break;
		case MODIFY_SIGN_SERVICE_STATUS:
			isRequesting = false;
			sendMessage(MODIFY_SIGN_STATUS_SUCCESS);
			break;
		case MODIFY_SIGN_INFO:
			isRequesting = false;
			if("delete".equals(action)){
				prefrences.setMsgSignId("");
			}
			sendMessage(MODIFY_SIGANURE_SUCESS);
			break;
		case QUERY_SIGN_INFO:
			// isShowToast starts true, so this branch refreshes the view through the handler; the
			// other branch calls setMsgView directly.
			if(isShowToast){
				isRequesting = false;
				SettingProperty.getInstance().setMsgSignPage(true);
				sendMessage(QUERY_MSG_SIGN);
			} else {
				setMsgView();
			}
			break;
		default:
			break;
		}	
	}

	@Override
	public void actionFailure(ActionTypes actionTypes, ErrorTypes errorType,
			String errorMsg) {
		// Status query failures are handled here directly, and the other cases go through the
		// handler.
		requestSuecess = 2;
		switch (actionTypes) {
		case QUERY_MSG_SERVICE_STATUS:
			dismissProbar();
			Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
			break;
		case MODIFY_SIGN_SERVICE_STATUS:
			isRequesting = false;
			sendMessage(MODIFY_SIGN_STATUS_FAILURE);
			break;
		case MODIFY_SIGN_INFO:
			isRequesting = false;
			sendMessage(MODIFY_SIGATURE_FAILURE);
			break;
		case QUERY_SIGN_INFO:
			if(isShowToast){
				isRequesting = false;
				sendMessage(QUERY_MSG_SIGN);
				showToast(R.string.refresh_info_to_server_fail);
			}
			break;
		default:
			break;
		}
	}
	
	private void showToast(){
		if(1 == requestSuecess){
			showToast(R.string.refresh_info_to_server_succ);
		} else if(2 == requestSuecess){
			showToast(R.string.refresh_info_to_server_fail);
		}
	}
	
	private void showToast(int id){
		toast.setText(getString(id));
		toast.show();
	}
	
	/**
	 * handleMessage is called directly, so the case runs at once on the thread that delivered the
	 * callback instead of being queued on the handler's looper.
	 */
	private void sendMessage(int id){
		Message msg = new Message();
		msg.what = id;
		handler.handleMessage(msg);
	}
	
	@Override
	public void onClick(View view) {
		if(view == backBtn){
			finish();
		} else if(view == msgLayout){
			// Tapping the row flips the checkbox itself and then sends the new state, "1" for on
			// and "0" for off.
			check.setChecked(!check.isChecked());
			modifyStatus(check.isChecked()?"1":"0");
		} else if(view == check){
			modifyStatus(check.isChecked()?"1":"0");
		} else if(view == okButton){
			// Offline, the switch is put back to the last confirmed state and nothing is sent.
			if(!isAvailable()){
				if(isApply != check.isChecked()){
					check.setChecked(isApply);
				}
				return ;
			}
			doSave();
		}
	}
	
	private boolean isAvailable(){
		boolean isAvai = false;
		// Network state is taken from XmppManager; when it reports no connection, the user sees
		// the same failure toast used for server errors.
		if(!XmppManager.getInstance().isNetworkConnected()){
			Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
		} else {
			isAvai = true;
		}
		return isAvai;
	}
	
	private void modifyStatus(String state){
		// The progress dialog shown here is dismissed by the handler once the status change
		// succeeds or fails.
		isRequesting = true;
		showProbar(SettingSignatureActivity.this);
		new MessageStatusManager().modifyMsgStatus(this, state, svcId);
	}
	
	/**
     * 添加事件监听
     */
	private void addListener(){
		backBtn.setOnClickListener(this);
		okButton.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		check.setOnClickListener(this);
		signText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label is rebuilt on each edit: typing a 5th character gives 70 - 5 = 65,
				// shown as "65/70".
				String contents = signText.getText().toString();
				maxLengthTxt.setText(maxLength - contents.length() + showMaxLength);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message != null) {
				switch (message.what) {
				case MODIFY_SIGANURE_SUCESS:
					dismissProbar();
					finish();
					break;
				case MODIFY_SIGN_STATUS_SUCCESS:
					// The checkbox already holds the requested state, so it becomes the confirmed
					// state. When switched on, the sign text is fetched before the dialog closes.
					isApply = check.isChecked();
					if (check.isChecked()) {
						okButton.setVisibility(View.VISIBLE);
						editLayout.setVisibility(View.VISIBLE);
						// 请求服务器的签名信息并更新界面和本地数据。
						new MessageSignManager().querySignService(SettingSignatureActivity.this);
					}
					else {
						dismissProbar();
						okButton.setVisibility(View.INVISIBLE);
						editLayout.setVisibility(View.GONE);
					}
					break;
				case MODIFY_SIGATURE_FAILURE:
					dismissProbar();
					showToast(R.string.refresh_info_to_server_fail);
					break;
				case MODIFY_SIGN_STATUS_FAILURE:
					dismissProbar();
					showToast(R.string.refresh_info_to_server_fail);
					// 如果修改签名签名状态失败则取消上面的选中状态
					check.setChecked(isApply);
					break;
				case QUERY_MSG_SIGN:
					dismissProbar();
					setMsgView();
					break;
				}
			}
		}
	};
	
	
	private void signServiceRequest(){
		// No stored sign id means the server has no signature yet, so an add request is built;
		// otherwise a modify request carries the stored id.
		String id = prefrences.getMsgSignId();
		ServiceInfoXML model = null;
		if (StringUtil.isNullOrEmpty(id)) {
			model = addSignModel();
		}
		else {
			if(StringUtil.isNullOrEmpty(prefrences.getMsgSignId())){
				dismissProbar();
				finish();
				return;
			}
			model = modifySignModel();
		}
		// The outcome comes back through actionSuccess or actionFailure as MODIFY_SIGN_INFO.
		new MessageSignManager().modifySignService(model, this);
	}
	
	private ServiceInfoXML modifySignModel() {
		String newSign = signText.getText().toString();
		action = "modify";
		// The current text and the stored sign id are sent, and action is recorded for the success
		// callback.
		return getServiceInfoXML(svcId, "modify", prefrences.getMsgSignId(), getDcs(), newSign);
	}
	
	private ServiceInfoXML addSignModel() {
		action = "add";
		// Passing null as the id leaves the property without an id, which is what marks it as new.
		return getServiceInfoXML(svcId, "add", null, getDcs(), signText.getText().toString());
	}
	
	private ServiceInfoXML getServiceInfoXML(String svcId, String action, String propertyId, String dcs, String content) {
		ServiceInfoXML model = new ServiceInfoXML();
	    Property property = new Property();
	    if (propertyId != null) {
	    	property.setId(propertyId);
	    }
	    // The dcs value is taken from getDcs, and the signature text is set as the property
	    // content. The user account comes from AASManager's current user info.
	    property.setDcs(getDcs());
	    property.setContent(content);
	    model.setStrSCCUserName(AASManager.getInstence().getUserInfo().getUserAccount());
	    model.setSvcId(svcId);
	    model.setAction(action);
	    model.setProperty(property);
	    return model;
	}
	
	private String getDcs() {
		// Every request built here carries "0" as its dcs value.
		return "0";
	}

}
