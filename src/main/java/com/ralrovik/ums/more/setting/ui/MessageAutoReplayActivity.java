/*
 * Lets the user switch SMS auto-reply on or off, edit the general reply text and open per-group
 * replies. initData asks MessageStatusManager for the service status. actionSuccess then either
 * hides the reply area or chains a reply query through SMSReplyViewManager. Results pass through
 * replyHandle into setViewContent, which rebuilds the views from the local reply database.
 * Toggling the switch sends a status change, and svcStatus changes only once the server confirms
 * it. The Done button goes through isAvailable and doSave, which send an add or modify request and
 * close the screen on success.
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ContactGroup;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.SettingProperty;
import com.ralrovik.ums.more.setting.logic.MessageStatusManager;
import com.ralrovik.ums.more.setting.logic.SMSReplyViewManager;
import com.ralrovik.ums.more.setting.model.ReplyProperty;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactGroupDbHelper;
import com.ralrovik.ums.utils.db.ReplyDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class MessageAutoReplayActivity extends BaseActivity implements
		OnClickListener, ActionHandlerListener {

	private static final String TAG = "MessageAutoReplayActivity";

	/**
	 * Message codes for replyHandle. With QUERY_RESULT, arg1 0 means the reply query succeeded and
	 * 1 means it failed.
	 */
	private static final int QUERY_RESULT = 1;

	private static final int SET_REPLY = 2;

	private static final int SET_STATUS_FAILURE = 3;

	private static final int SET_STATUS_SUCCESS = 4;

	/**
	 * Used only for the counter text, which shows the remaining characters. For example, 12 typed
	 * characters show "58/70".
	 */
	private static final int MAX_LENGTH = 70;

	private LinearLayout replyLayout;

	private RelativeLayout newLayout;

	private CheckBox switchChk;
	private RelativeLayout switchLay;
	private EditText contentTxt;
	private TextView autoMaxLength;

	private String showMaxLength = "/" + MAX_LENGTH;

	private SettingSharedPrefrences prefrences;

	/**
	 * The general reply row (group "0") from the last queryData, or null if none is stored. doSave
	 * compares the edited text against it.
	 */
	private ReplyProperty data;
	private String svcId;
	/**
	 * Last status confirmed by the status query or a successful status change. The switch is reset
	 * to this value when a change fails or cannot be sent.
	 */
	private boolean svcStatus;

	private Button leftBtn;
	private Button rightBtn;

	/**
	 * Group-specific reply rows, rebuilt on every queryData call.
	 */
	private List<ReplyProperty> lists;
	private LinearLayout addLayout;
	private LinearLayout showNewLay;

	private List<LinearLayout> layList;
	private boolean isShowToast = true;
	private Toast toast;
	/**
	 * Set when a save request is sent and cleared by the reply callbacks. isAvailable refuses a
	 * second save while it is set.
	 */
	private boolean isRequesting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_reply_for_group);

		// initView must run first, because the async query started by initData reports back into
		// views that initView looks up.
		initView();
		initData();
		addListener();
	}

	private void queryData() {
		// Reads every stored reply for the auto-reply service. The result may be null, and then
		// lists stays empty and data keeps its old value.
		List<ReplyProperty> propertys = ReplyDbHelper.getInstance().queryAll(svcId);

		ReplyDbHelper replyDb = ReplyDbHelper.getInstance();
		ContactGroupDbHelper groupDb = ContactGroupDbHelper
				.getInstance(this);

		List<ContactGroup> contactGroups = groupDb.queryAllFriendGroup();
		int groupCount = contactGroups.size();

		lists = new ArrayList<ReplyProperty>();

		if (propertys != null) {
			// keep stored group names in sync with the contact groups
			for (ReplyProperty info : propertys) {
				// When a contact group has been renamed, the new name is written back with
				// modifyReply so the list shows the current name.
				for (ContactGroup contactGroup : contactGroups) {
					if (info.getGroupId().equals(contactGroup.getGroupId())
							&& !info.getGroupName().equals(contactGroup.getGroupName())) {
						info.setGroupName(contactGroup.getGroupName());
						replyDb.modifyReply(info, svcId);
					}
				}
			}

			for (ReplyProperty info : propertys) {
				LogUtil.d(TAG, " group name : " + info.getGroupName());
				// The general reply (group "0") fills the field; each group's reply is a row of the list.
				if ("0".equals(info.getGroupId())) data = info; else lists.add(info);
			}
		}

		// The new-group row is hidden when there are fewer than two groups or when at least
		// groupCount - 1 groups already have a reply. For example, with 4 groups and 3 group
		// replies, 3 >= 3 hides it, while 2 replies show it.
		if (groupCount < 2 || lists.size() >= groupCount - 1) {
			showNewLay.setVisibility(View.GONE);
		} else {
			showNewLay.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		showProbar(this);
		MessageStatusManager manager = new MessageStatusManager();
		manager.queryMsgStatus(this);
	}

	private void setViewContent() {
		queryData();

		// The status is read from preferences rather than from the svcStatus field.
		svcStatus = prefrences.isReplyActive();

		switchChk.setChecked(svcStatus);

		// This only shows the reply area and Done button. Hiding them is left to the callers
		// (onRestart, actionSuccess and replyHandle).
		if (svcStatus) {
			rightBtn.setVisibility(View.VISIBLE);
			replyLayout.setVisibility(View.VISIBLE);
		}

		if (data != null && data.getReplyInfo().length() > 0) {
			contentTxt.setText(data.getReplyInfo());
			// Sets the counter from the stored text. For example, a 20-character reply shows
			// "50/70".
			autoMaxLength.setText(MAX_LENGTH - data.getReplyInfo().length() + showMaxLength);
		} else {
			autoMaxLength.setText(MAX_LENGTH + showMaxLength);
		}
		updateData();
	}

	private void updateData() {
		// The container is emptied and layList cleared before rows are added, so repeated
		// setViewContent calls do not duplicate rows.
		if (lists.size() < 1) {
			addLayout.setVisibility(View.GONE);
		} else {
			addLayout.removeAllViews();
			layList.clear();
			addLayout.setVisibility(View.VISIBLE);
			for (ReplyProperty info : lists) {
				createLayout(info.getGroupName(), info.getReplyInfo(), info
						.getGroupId());
			}
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt)).setText(R.string.setting_auto_reply);
		leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.button_white);
		leftBtn.setText(R.string.cacel);
		rightBtn = (Button) findViewById(R.id.title_right_btn);
		rightBtn.setText(R.string.done);
		rightBtn.setVisibility(View.INVISIBLE);

		showNewLay = (LinearLayout) findViewById(R.id.setting_add_show_layout);

		newLayout = (RelativeLayout) findViewById(R.id.setting_reply_for_new_group);
		newLayout.setVisibility(View.VISIBLE);
		addLayout = (LinearLayout) findViewById(R.id.add_reply_group_lay);
		replyLayout = (LinearLayout) findViewById(R.id.setting_reply_for_msg_visible);
		autoMaxLength = (TextView) findViewById(R.id.setting_auto_max_length);
		autoMaxLength.setVisibility(View.VISIBLE);
		switchLay = (RelativeLayout) findViewById(R.id.setting_reply_is_active);
		switchChk = (CheckBox) findViewById(R.id.setting_msg_reply_chk);

		contentTxt = (EditText) findViewById(R.id.autoreply_context_for_all);
		layList = new ArrayList<LinearLayout>();

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		prefrences = new SettingSharedPrefrences(this);
		// getReplyPara sends the same service id.
		svcId = Constant.SMS_AUTO_REPLY_SERVICE;
	}

	private void addListener() {
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		newLayout.setOnClickListener(this);
		switchLay.setOnClickListener(this);
		switchChk.setOnClickListener(this);
		contentTxt.addTextChangedListener(watcher);
	}

	/**
	 * Recomputes the counter from the whole field on each change. The count can go below zero: 75
	 * characters show "-5/70".
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String inputContent = contentTxt.getText().toString();
			autoMaxLength.setText((MAX_LENGTH - inputContent.length())
					+ showMaxLength);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Inflates one row per group reply. Tapping it opens SettingReplyContentActivity with
	 * "preGroup" set to the group id, while the new-group row passes "-1".
	 */
	private void createLayout(String tag, String content, final String groupId) {
		LinearLayout groupLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.setting_reply_for_group_item, null);

		TextView groupName = (TextView) groupLayout
				.findViewById(R.id.reply_for_group_name);
		groupName.setText(tag);
		TextView allContent = (TextView) groupLayout
				.findViewById(R.id.reply_for_group_content);
		RelativeLayout chooseGroup = (RelativeLayout) groupLayout
				.findViewById(R.id.setting_reply_choose_group_item);
		allContent.setText(content);

		chooseGroup.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				startActivity(SettingReplyContentActivity.class, "preGroup",
						groupId);
			}
		});
		addLayout.addView(groupLayout);
		layList.add(groupLayout);
	}

	/**
	 * The extra is added only when a key is given.
	 */
	private void startActivity(Class<?> cls, String value, String id) {
		Intent newIntent = new Intent(this, cls);
		if (value != null) {
			newIntent.putExtra(value, id);
		}
		startActivity(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("MessageAuto-reply");
	}

	/**
	 * Runs on returning from the edit screen, so changes saved there are reloaded from the
	 * database. Visibility is set both ways here because setViewContent only ever shows the reply
	 * area.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.d(TAG, "Restart.....");
		setViewContent();
		replyLayout.setVisibility(svcStatus ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// When a save cannot be sent, the switch is put back to the last confirmed status.
			if (isAvailable()) {
				doSave();
			} else {
				if (svcStatus != switchChk.isChecked()) {
					switchChk.setChecked(svcStatus);
				}
			}
			break;
		case R.id.setting_reply_is_active:
			// A tap on the row toggles the checkbox by hand, but a tap on the checkbox itself is
			// already toggled by the widget. Both cases then send the new state.
			switchChk.setChecked(!switchChk.isChecked());
			setStatus();
			break;
		case R.id.setting_msg_reply_chk:
			setStatus();
			break;
		case R.id.setting_reply_for_new_group:
			startActivity(SettingReplyContentActivity.class, "preGroup", "-1");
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

	/**
	 * An unchanged general text simply closes the screen. If the switch is on and the text is
	 * blank, a toast is shown. Otherwise, with a stored general row or the switch off, a non-blank
	 * enabled text is sent as "modify" and anything else just closes. With no stored row and the
	 * switch on, "add" is sent. For example, if data is null, the switch is on and "Hi" is typed,
	 * the result is "add".
	 */
	private void doSave() {
		if (data != null && data.getReplyInfo().equals(contentTxt.getText().toString())) {
			finish();
		} else {
			if (switchChk.isChecked() && !inputJudge()) {
				Toast.makeText(this, R.string.auto_context_can_not_empty, Toast.LENGTH_SHORT).show();
			} else {
				// && binds tighter than ||, so this reads (data present with an id) or (switch
				// off).
				if (data != null && !StringUtil.isNullOrEmpty(data.getId())
						|| !switchChk.isChecked()) {
					if (switchChk.isChecked() && !StringUtil.isNullOrEmpty(contentTxt.getText().toString().trim())) {
						modifyServiceInfo("modify");
					} else {
						finish();
					}
				} else {
					modifyServiceInfo("add");
				}
			}
		}
	}

	private boolean inputJudge() {
		boolean flag = false;
		String inputContent = contentTxt.getText().toString();
		if (!StringUtil.isNullOrEmpty(inputContent.trim())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Sends "1" for on and "0" for off. svcStatus is not updated here but only on
	 * SET_STATUS_SUCCESS, so a failure can restore the switch.
	 */
	private void setStatus() {
		showProbar(this);
		MessageStatusManager manager = new MessageStatusManager();
		manager.modifyMsgStatus(this,
				switchChk.isChecked() ? "1"
						: "0", svcId);
	}


	private void modifyServiceInfo(String action) {
		this.isRequesting = true;
		showProbar(this);
		SMSReplyViewManager replyManager = new SMSReplyViewManager();
		SetReplyService model = getModifyAutoModel(action);
		replyManager.setReplyInfo(model, this);
	}

	/**
	 * For "add", a random id not already in the database is chosen. Otherwise the id of the stored
	 * group "0" row is reused. The text field is sent as the reply, except for "delete", which
	 * sends an empty group name and no reply text.
	 */
	private SetReplyService getModifyAutoModel(String action) {
		ReplyProperty property = new ReplyProperty();
		String id = null;
		if ("add".equals(action)) {
			List<String> tList = ReplyDbHelper.getInstance().getAllId();
			// getLocalId returns null on a collision, so this loops until it draws a free id.
			while (id == null) {
				id = getLocalId(tList);
			}
		} else {
			ReplyProperty tproperty = ReplyDbHelper.getInstance().queryById("0",
					svcId);
			id = tproperty.getId();
		}
		property.setId(id);
		// This screen's reply is the general one, group "0", in every action.
		property.setGroupId("0");
		if (!"delete".equals(action)) {
			property.setReplyInfo(contentTxt.getText().toString());
		} else {
			property.setGroupName("");
		}

		// getDcs returns "0" whatever the text.
		property.setDcs(getDcs(property.getReplyInfo()));

		return getReplyPara(action, property);
	}

	private String getDcs(String str) {
		return "0";
	}

	private SetReplyService getReplyPara(String action, ReplyProperty p) {
		SetReplyService model = new SetReplyService();

		List<ReplyProperty> propertys = new ArrayList<ReplyProperty>();
		propertys.add(p);

		model.setPropertys(propertys);
		model.setSvcId(Constant.SMS_AUTO_REPLY_SERVICE);
		model.setAction(action);
		return model;
	}

	// Returns a random id, or null if it collides with an existing one.
	private String getLocalId(List<String> dataList) {
		// Math.random() lies in [0,1), so the cast gives a value from 1 to 1000000000.
		long result = (long) (Math.random() * 1000000000 + 1);
		boolean falag = false;
		// With a null or empty id list, any drawn value is accepted at once.
		if (dataList != null && dataList.size() >= 1) {
			for (String tid : dataList) {
				if (tid.equals(String.valueOf(result))) {
					falag = true;
					break;
				}
			}
		} else {
			return String.valueOf(result);
		}

		if (falag) {
			return null;
		} else {
			return String.valueOf(result);
		}
	}

	/**
	 * Dispatches on the completed action. When a status query finds the service active, a
	 * reply-info query is chained and the progress bar stays up until that query answers.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String response) {
		switch (action) {
		case QUERY_MSG_SERVICE_STATUS:
			svcStatus = prefrences.isReplyActive();
			switchChk.setChecked(svcStatus);
			if (svcStatus) {
				rightBtn.setVisibility(View.VISIBLE);
				replyLayout.setVisibility(View.VISIBLE);
				SMSReplyViewManager replyManager = new SMSReplyViewManager();
				replyManager.queryReplyInfo(this);
			} else {
				dismissProbar();
				rightBtn.setVisibility(View.INVISIBLE);
				replyLayout.setVisibility(View.GONE);
			}
			break;
		case QUERY_AUTO_REPLY_INFO:
			// The result is passed to replyHandle, so the views are refreshed on the thread that
			// created the handler.
			if (isShowToast) {
				this.isRequesting = false;
				setMessage(QUERY_RESULT, 0);
			} else {
				setViewContent();
			}
			break;
		// A saved reply closes the screen.
		case MODIFY_AUTO_REPLY_INFO:
			this.isRequesting = false;
			dismissProbar();
			finish();
			break;
		// The switch state is committed in the handler, in SET_STATUS_SUCCESS.
		case MODIFY_AUTO_REPLY_SERVICE_STATUS:
			this.isRequesting = false;
			setMessage(SET_STATUS_SUCCESS, 1);
			break;

		default:
			dismissProbar();
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		switch (action) {
		case QUERY_MSG_SERVICE_STATUS:
			dismissProbar();
			Toast.makeText(MessageAutoReplayActivity.this,
					R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
			break;
		// A failed reply query still posts QUERY_RESULT, with arg1 1, so the view is refilled from
		// local data after the failure toast.
		case QUERY_AUTO_REPLY_INFO:
			if (isShowToast) {
				this.isRequesting = false;
				setMessage(QUERY_RESULT, 1);
			}
			break;
		case MODIFY_AUTO_REPLY_INFO:
			this.isRequesting = false;
			dismissProbar();
			toast.setText(R.string.refresh_info_to_server_fail);
			toast.show();
			break;
		// The handler resets the switch to svcStatus and shows a failure toast.
		case MODIFY_AUTO_REPLY_SERVICE_STATUS:
			this.isRequesting = false;
			setMessage(SET_STATUS_FAILURE, 0);
			break;
		default:
			dismissProbar();
			break;
		}
	}

	/**
	 * Wraps the code and argument in a Message for replyHandle.
	 */
	private void setMessage(int type, int value) {
		Message msg = new Message();
		msg.what = type;
		msg.arg1 = value;
		replyHandle.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProbar();
	}

	/**
	 * Handler() without a looper binds to the thread that builds the activity's fields, so these
	 * view updates run on that thread.
	 */
	private Handler replyHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case QUERY_RESULT:
					dismissProbar();
					if (msg.arg1 == 0) {
						// Only a successful reply query marks message reply as enabled in
						// SettingProperty. Both outcomes then rebuild the view.
						SettingProperty.getInstance().setMsgReply(true);
					} else {
						toast.setText(R.string.refresh_info_to_server_fail);
						toast.show();
					}
					setViewContent();
					break;
				case SET_REPLY:
					dismissProbar();
					setViewContent();
					break;
				case SET_STATUS_FAILURE:
					dismissProbar();
					if (svcStatus != switchChk.isChecked()) {
						switchChk.setChecked(svcStatus);
					}
					toast.setText(R.string.refresh_info_to_server_fail);
					toast.show();
					break;
				case SET_STATUS_SUCCESS:
					// This commits the confirmed status. When it is on, reply info is requested
					// again, and the progress bar is dismissed once that query is handled.
					svcStatus = switchChk.isChecked();
					if (switchChk.isChecked()) {
						rightBtn.setVisibility(View.VISIBLE);
						replyLayout.setVisibility(View.VISIBLE);
						SMSReplyViewManager replyManager = new SMSReplyViewManager();
						replyManager.queryReplyInfo(MessageAutoReplayActivity.this);
					} else {
						dismissProbar();
						rightBtn.setVisibility(View.INVISIBLE);
						replyLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Checks the network connection first and then any save still in flight. Each refusal shows
	 * its own toast and returns false.
	 */
	private boolean isAvailable() {
		boolean flag = false;
		if (!XmppManager.getInstance().isNetworkConnected()) {
			Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT)
					.show();
		} else if (this.isRequesting) {
			Toast.makeText(this, R.string.requesting, Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
}
