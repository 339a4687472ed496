/*
 * Manages the list of SMS copy rules, or forward rules when isForward answers true, backed by
 * RuleDbHelper and a remote service reached through MessageStatusManager and ForwardViewManager.
 * On create it asks for the service on/off status and for the rule list. Results come back through
 * actionSuccess and actionFailure. These feed setMessage and the ruleHandle switch, which reload
 * rows from the database and rebuild them in showEditPage. The screen moves among three modes held
 * in currentPage: show mode for toggling rule activation, input mode entered when a row's number
 * gains focus, and delete mode for picking rows to remove. refreshData fills imgList, deleteList
 * and edits row by row in ruleList order, so an index found in any of them is used as an index
 * into ruleList.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.SettingProperty;
import com.ralrovik.ums.more.setting.logic.ForwardViewManager;
import com.ralrovik.ums.more.setting.logic.MessageStatusManager;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.RuleDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Title buttons, the status check row, the new-rule button and the delete button all report to
 * onClick. Server results arrive through the ActionHandlerListener methods. Overriding isForward
 * switches the service id, titles, visible labels and the contact-pick page.
 */
public class CopyMsgActivity extends BaseActivity implements View.OnClickListener,
		ActionHandlerListener {
	private static final String TAG = "CopyMsgActivity";
	/**
	 * Options menu item ids, matched in onOptionsItemSelected.
	 */
	private static final int ADDRULE = 0;
	private static final int DELETE = 1;
	/**
	 * Values of currentPage; clicks, menu preparation and SET_ACTIVE results all branch on it to
	 * decide what an action means.
	 */
	private static final int SHOW_PAGE = 0;
	private static final int INPUT_PAGE = 1;
	private static final int DEL_PAGE = 2;
	/**
	 * msg.what codes for ruleHandle. Some share values with page or index constants, but they are
	 * only compared with one another.
	 */
	private static final int UPDATE_TXT = 2;
	private static final int REFREASH = -4;
	private static final int REQUEST_RESULT = -1;
	private static final int SET_ACTIVE = -3;
	/**
	 * Marks activeIndex when no rule is known to be active; imgListener then activates directly
	 * instead of deactivating first.
	 */
	private static final int INVALIDE_INDEX = -1;
	// The current View Page
	private int currentPage = SHOW_PAGE;
	// Current Edit Item
	private int editItem = 0;
	// pre Text
	private String preString = "";
	// Current Page
	private String currentPages;
	// The Current rule List
	private List<RuleProperty> ruleList;
	// The Forward rule Btn
	private List<ImageView> imgList;
	// The Delete Rule List
	private List<ImageView> deleteList;
	// The Edit TextView List
	private List<EditText> edits;
	// The position list
	private List<Integer> positionList;
	// The Delete Rule
	private List<RuleProperty> delRules;
	// The Remove Btn for Delete Rule
	private RelativeLayout deleteBtn;
	/**
	 * Reads back in show and delete modes and cancel in input mode; both go to cancelOperate.
	 */
	private Button leftBtn;
	/**
	 * Save or done button, visible only in input mode; textWatcher and focusListener toggle
	 * whether it is enabled.
	 */
	private Button rightBtn;
	private TextView title;
	private TextView forwardTxt;
	private TextView msgTxt;
	/**
	 * Like numberInput and forwardLay, holds the view of the most recently built row; per-row
	 * clicks use listeners bound in createItem instead.
	 */
	private ImageView addImg;
	private RelativeLayout forwardLay;
	// Add A New Rule
	private RelativeLayout newRuleBtn;
	private RelativeLayout messageCheckLay;
	private CheckBox copyCheckbox;
	private boolean needNumber = true;
	// is Need Show Toast
	private boolean isShowToast = true;
	private TextView copyTxt;
	private EditText numberInput;
	private LinearLayout showLayout;
	// Delete Txt
	private TextView deleteTxt;
	// CheckBox Status
	private boolean svcStatus;
	// The Selected Index
	private int selectedIndex;
	// The Active Item Index
	private int activeIndex = INVALIDE_INDEX;
	/**
	 * Set while a user-started request is pending; isAvailable refuses new ones until a result
	 * callback clears it.
	 */
	private boolean isRequesting;
	// The rule whose number the pending modify request changed, and its number before
	private RuleProperty changedRule;
	/**
	 * Paired with changedRule: the number put back on MODIFY_RULE failure.
	 */
	private String changedNumber;
	// Is Need to Active New Rule
	private boolean requestRepeat;
	/**
	 * Read on QUERY_MSG_SERVICE_STATUS success to get the service status for this screen.
	 */
	private SettingSharedPrefrences prefrences;
	// DialogProgress
	private ProgressDialog dialog;
	/**
	 * Result of the last rule list query, passed on to SettingRulesInfoActivity each time it is
	 * started.
	 */
	private boolean queryRulesSucceed = false;
	/**
	 * Handler to refresh UI
	 */
	private Handler ruleHandle = new Handler() {
		// Reached both directly through setMessage, running on whatever thread made the call, and
		// through sendEmptyMessage or postDelayed, which run later on the looper of the thread
		// that built the activity.
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				// Relabels the delete button with the pick count, e.g. two picked rows give the
				// delete string followed by (2).
				case UPDATE_TXT:
					int size = delRules.size();
					if (size > 0) {
						LogUtil.d("CopyMsgActivity", " current  receive :"
								+ size);
						deleteTxt.setText(getResources().getString(
								R.string.delete)
								+ "(" + size + ")");
					} else {
						deleteTxt.setText(getResources()
								.getString(R.string.delete));
					}
					break;
				// Sent after MODIFY_RULE or DELETE_RULE success. In input mode it ends a number
				// edit: arg1 0 returns to show mode and a nonzero arg1 puts preString back in the
				// edited field. In other modes, modifyActive tells a delete from a status change.
				case SET_ACTIVE:
					if (currentPage == INPUT_PAGE) {
						dismissProbar();
						if (msg.arg1 == 0) {
							showEditPage();
						} else {
							edits.get(editItem).setText(preString);
						}
					} else {
						modifyActive();
					}
					break;
				// Result of the rule list query. On success the service flag is recorded in
				// SettingProperty and rows are reloaded; on failure only a toast is shown.
				case REQUEST_RESULT:
					dismissProbar();
					if (msg.arg1 == 0) {
						if (isForward()) {
							SettingProperty.getInstance().setMsgForward(true);
						} else {
							SettingProperty.getInstance().setMsgCopy(true);
						}
						modifyResult(false);
					} else {
						showToast(R.string.refresh_info_to_server_fail);
					}
					break;
				// Reloads rows after a finished status change, then falls into default, which only
				// breaks.
				case REFREASH:
					modifyResult(false);
				default:
					break;
				}
			}
		}
	};

	/**
	 * Handler for copy checkbox
	 */
	private CompoundButton.OnCheckedChangeListener copyMessageCheckListener = new CompoundButton.OnCheckedChangeListener() {

		// svcStatus is the last known server state, so only a real change sends a request.
		// Reverting with setChecked(svcStatus) re-enters this listener with isChecked equal to
		// svcStatus. That lands in the else branch, whose setChecked with the same value does not
		// notify again, so there is no loop. The result comes back as MODIFY_COPY_SERVICE_STATUS.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (svcStatus != isChecked) {
				if (isAvailable()) {
					isRequesting = true;
					showProbar(CopyMsgActivity.this);
					new MessageStatusManager().modifyMsgStatus(
							CopyMsgActivity.this, isChecked ? "1" : "0",
							currentPages);
				} else {
					// isAvailable has already shown its toast; the box goes back to the server
					// state.
					copyCheckbox.setChecked(svcStatus);
				}
			} else {
				copyCheckbox.setChecked(svcStatus);
			}
		}
	};

	/**
	 * Handler for editText focus
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		// Focus on a row's number means editing has begun. The mode switches to input, and
		// editItem, the row's position in edits (the same as in ruleList), records which rule is
		// edited. The current number is kept so save stays off until the text changes.
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				showFocusPage();
				editItem = edits.indexOf(view);
				LogUtil.d("log", " edits : " + edits.size()
						+ "  selectected :" + editItem);
				if (ruleList != null) {
					preString = ruleList.get(editItem).getUiCallParty();
					// textWatcher re-enables save once the text differs from preString.
					rightBtn.setEnabled(false);
				}
			}

		}
	};
	/**
	 * Listener for Rule Status Btn
	 */
	private View.OnClickListener imgListener = new View.OnClickListener() {

		// Only one rule is active at a time. Example: rule 1 is active and rule 2 is tapped. Rule
		// 1 is set to "0" and sent. Its MODIFY_RULE success reaches modifyActive, where
		// requestRepeat leads to makeActive, which sends rule 2 as "1". The second success ends in
		// afterRequest. Tapping the active rule itself only deactivates it.
		@Override
		public void onClick(View view) {
			if (currentPage == SHOW_PAGE) {
				selectedIndex = imgList.indexOf(view);
				if (activeIndex == INVALIDE_INDEX) {
					makeActive();
				} else {
					if (isAvailable()) {
						if (selectedIndex != activeIndex) {
							// Makes the success of the deactivation trigger activation of
							// selectedIndex as a second request.
							requestRepeat = true;
							abolishActive();
						} else {
							abolishActive();
						}
					}
				}
			}
		}
	};
	/**
	 * Handler for input text watcher
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		// Save is enabled only for a non-empty text that differs from the number held before
		// focus. E.g. with preString "123", typing "1234" enables it, and deleting back to "123"
		// disables it again.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!preString.equals(s.toString())
					&& !StringUtil.isNullOrEmpty(s.toString())) {
				rightBtn.setEnabled(true);
			} else {
				rightBtn.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * init must run first because initData and addListener use the views and lists it creates;
	 * initData's requests answer later through the listener methods.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_msg_forwarding);
		init();
		initData();
		addListener();
	}

	/**
	 * The forward screen (ForwardMsgActivity, service 100011) answers true.
	 */
	protected boolean isForward() {
		return false;
	}

	/**
	 * init data
	 */
	private void initData() {
		// Every request and SettingRulesInfoActivity intent uses this screen's service id (forward or copy).
		currentPages = isForward() ? Constant.SMS_SHIFT_SERVICE : Constant.SMS_COPY_SERVICE;
		this.title.setText(isForward() ? R.string.setting_forward_msg_title : R.string.message_copy);
		// Both queries' results dismiss this dialog, so whichever answers first clears it.
		showProbar(CopyMsgActivity.this);
		new MessageStatusManager().queryMsgStatus(CopyMsgActivity.this);
		new ForwardViewManager().queryForward(CopyMsgActivity.this,
				currentPages);
	}

	/**
	 * add listener for page
	 */
	private void addListener() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		newRuleBtn.setOnClickListener(this);
		messageCheckLay.setOnClickListener(this);
		// The checkbox listener sends a request only when the new state differs from svcStatus.
		copyCheckbox.setOnCheckedChangeListener(copyMessageCheckListener);
	}

	/**
	 * init view
	 */
	private void init() {
		// Making the ScrollView focusable in touch mode gives focus a place other than the rows'
		// EditTexts; a row taking focus switches to input mode through focusListener.
		ScrollView sc = (ScrollView) findViewById(R.id.scroll);
		sc.setFocusable(true);
		sc.setFocusableInTouchMode(true);
		deleteTxt = (TextView) findViewById(R.id.setting_delete_lay);
		deleteTxt.setTextColor(Color.WHITE);
		deleteTxt.setText(getResources().getString(R.string.delete));
		title = (TextView) findViewById(R.id.title_txt);
		leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.back);
		rightBtn = (Button) findViewById(R.id.title_right_btn);
		rightBtn.setText(R.string.save);
		// Save, delete and new-rule controls stay hidden until a mode method shows them.
		rightBtn.setVisibility(View.INVISIBLE);
		deleteBtn = (RelativeLayout) findViewById(R.id.setting_delete_transfor);
		deleteBtn.setVisibility(View.INVISIBLE);
		forwardTxt = (TextView) findViewById(R.id.setting_msg_forward_id);
		forwardTxt.setVisibility(isForward() ? View.VISIBLE : View.GONE);
		copyTxt = (TextView) findViewById(R.id.setting_msg_copy_id);
		copyTxt.setVisibility(isForward() ? View.GONE : View.VISIBLE);
		messageCheckLay = (RelativeLayout) findViewById(R.id.message_forward_check_lay);
		copyCheckbox = (CheckBox) findViewById(R.id.forward_checkbox);
		msgTxt = (TextView) findViewById(R.id.message_txt_type);
		msgTxt.setText(isForward() ? R.string.setting_forward_msg_title : R.string.message_copy);
		showLayout = (LinearLayout) findViewById(R.id.setting_forward_num_show);
		newRuleBtn = (RelativeLayout) findViewById(R.id.add_new_rule_btn);
		newRuleBtn.setVisibility(View.INVISIBLE);
		// These lists are filled by createItem and cleared by refreshData.
		imgList = new ArrayList<ImageView>();
		deleteList = new ArrayList<ImageView>();
		positionList = new ArrayList<Integer>();
		delRules = new ArrayList<RuleProperty>();
		prefrences = new SettingSharedPrefrences(this);
		edits = new ArrayList<EditText>();
	}

	/**
	 * Cancle or Modify the activity Rule Status
	 */
	private void modifyActive() {
		// In delete mode a DELETE_RULE success removes the picked rules locally instead of
		// reloading, and clears activeIndex if any removed rule was in state "1". Otherwise the
		// success belongs to a status change: requestRepeat starts the activation step, else the
		// change is finished.
		if (currentPage == DEL_PAGE) {
			if (delRules != null && delRules.size() > 0) {
				for (RuleProperty rule : delRules) {
					if ("1".equals(rule.getState())) {
						activeIndex = INVALIDE_INDEX;
						break;
					}
				}
			}
			// removeAll matches by equals; every entry of delRules is taken from ruleList itself.
			ruleList.removeAll(delRules);
			delRules.clear();
			dismissProbar();
			showEditPage();
		} else {
			if (requestRepeat) {
				makeActive();
			} else {
				afterRequest();
			}
		}
	}

	/**
	 * Show the result after request
	 */
	private void afterRequest() {
		// activeIndex is cleared because the REFREASH reload rebuilds rows, and createItem sets it
		// again from any rule in state "1".
		activeIndex = INVALIDE_INDEX;
		dismissProbar();
		Toast.makeText(this, R.string.refresh_info_to_server_succ,
				Toast.LENGTH_SHORT).show();
		setMessage(REFREASH, 1);
	}

	/**
	 * Set the ListView the Data From Database
	 * 
	 * @param failure
	 */
	private void modifyResult(boolean failure) {
		// Called on a background thread from onResume and on the caller's thread elsewhere. The
		// database read runs there, while showEditPage is posted to ruleHandle 50 ms later. The
		// failure toast appears only when failure is true and no rules came back.
		ruleList = RuleDbHelper.getInstance().queryAllRules(currentPages);
		LogUtil.d("log", "copy rule list : " + ruleList.size());
		if (failure && (ruleList == null || ruleList.size() < 1)) {
			Toast.makeText(this, R.string.setting_fail_get_email_tip,
					Toast.LENGTH_SHORT).show();
			deleteBtn.setEnabled(false);
		} else {
			ruleHandle.postDelayed(new Runnable() {

				@Override
				public void run() {
					showEditPage();
				}
			}, 50);
		}
	}

	/**
	 * refresh listView
	 */
	private void refreshData() {
		// Old row views are removed first. With no rules the row area stays empty and delete is
		// disabled. Otherwise the per-row lists and delete picks are cleared, and one row is built
		// per rule in ruleList order.
		if (showLayout.getChildCount() > 0) {
			showLayout.removeAllViews();
		}
		if (ruleList == null || ruleList.size() < 1) {
			deleteBtn.setEnabled(false);
		} else {
			deleteBtn.setEnabled(true);
			delRules.clear();
			imgList.clear();
			deleteList.clear();
			edits.clear();
			positionList.clear();
			for (RuleProperty property : ruleList) {
				createItem(property);
			}
		}
	}

	/**
	 * Create Item View for Rule List
	 * 
	 * @param property
	 *            Rule Property Model
	 */
	private void createItem(final RuleProperty property) {
		// Each row's views are appended to the per-row lists in the same order, so their index
		// equals the rule's index. A rule in state "1" sets activeIndex and shows the selected
		// image. The row listeners capture property and look up its index with ruleList.indexOf at
		// click time, after any later list changes.
		LinearLayout newLay = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.setting_forward_advance_item, null);
		ImageView editImg = (ImageView) newLay
				.findViewById(R.id.setting_msg_forwarding_img);
		ImageView deleteImg = (ImageView) newLay
				.findViewById(R.id.setting_msg_delete_img);
		numberInput = (EditText) newLay
				.findViewById(R.id.forward_number_input_edt);
		deleteImg.setVisibility(View.GONE);
		addImg = (ImageView) newLay.findViewById(R.id.forward_number_add_img);
		if ("1".equals(property.getState())) {
			activeIndex = ruleList.indexOf(property);
			editImg.setImageResource(R.drawable.login_checkbox_selected);
		}
		numberInput.setOnFocusChangeListener(focusListener);
		numberInput.addTextChangedListener(textWatcher);
		edits.add(numberInput);
		editImg.setOnClickListener(imgListener);
		imgList.add(editImg);
		deleteList.add(deleteImg);
		// The text is set after the watcher is attached, so onTextChanged runs here too; save is
		// invisible in show mode.
		numberInput.setText(property.getUiCallParty());
		// A view keeps one click listener, so the listener set two statements below replaces this
		// one.
		addImg.setOnClickListener(this);
		forwardLay = (RelativeLayout) newLay
				.findViewById(R.id.setting_msg_forwarding_advance_linear_lay);
		// The picked row is saved in selectedIndex so that onActivityResult knows which rule the
		// returned number belongs to.
		addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(CopyMsgActivity.this);
				selectedIndex = ruleList.indexOf(property);
				chooseNumber();
			}
		});
		forwardLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the rule details by its server id together with this screen's service id.
				selectedIndex = ruleList.indexOf(property);
				Intent intent = new Intent(CopyMsgActivity.this,
						SettingRulesInfoActivity.class);
				intent.putExtra("rulesId", property.getServerId());
				intent.putExtra("currentPage", currentPages);
				intent.putExtra("queryRulesSucceed", queryRulesSucceed);
				startActivity(intent);
			}

		});
		showLayout.addView(newLay);
	}

	/**
	 * Show activity in order to choose a number
	 */
	private void chooseNumber() {
		// The request code equals the page value, and onActivityResult accepts both the forward
		// and the copy value.
		Intent intent = new Intent(this, ChooseContactActivity.class);
		// The forward screen uses page 10000. The request code is matched in onActivityResult.
		intent.putExtra("page", isForward() ? Constant.MESSAGE_SHIFT_PAGE : Constant.MESSAGE_COPY_PAGE);
		startActivityForResult(intent, isForward() ? Constant.MESSAGE_SHIFT_PAGE : Constant.MESSAGE_COPY_PAGE);
	}

	/**
	 * Abolish a Rule from Status by Click a Checkbox
	 */
	private void abolishActive() {
		// Needs a valid activeIndex; imgListener calls this only when it is not INVALIDE_INDEX.
		// The state changes in memory before any request is sent.
		RuleProperty rule = ruleList.get(activeIndex);
		rule.setState("0");
		modifyStatus(rule);
	}

	/**
	 * Active a Rule from Status by Click a Checkbox
	 */
	private void makeActive() {
		// requestRepeat is cleared so that the next MODIFY_RULE success ends in afterRequest and
		// no further activation follows.
		requestRepeat = false;
		RuleProperty rule = ruleList.get(selectedIndex);
		rule.setState("1");
		modifyStatus(rule);
	}

	/**
	 * modify a rule status
	 * 
	 * @param rule
	 *            , Request loads for modifying rule's status
	 */
	private void modifyStatus(RuleProperty rule) {
		// Sends a one-rule list with action "modify". changedRule is cleared so that a failure
		// does not put back a number from an earlier edit.
		if (isAvailable() && checkNum(rule.getUiCallParty())) {
			isRequesting = true;
			changedRule = null;
			SetSMSFilterRule model = new SetSMSFilterRule();
			List<RuleProperty> propertys = new ArrayList<RuleProperty>();
			propertys.add(rule);
			model.setProperty(propertys);
			model.setAction("modify");
			model.setSvcId(currentPages);
			showProbar(this);
			new ForwardViewManager().modityForward(CopyMsgActivity.this, model);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The 20-rule limit counts row views in showLayout. Choosing delete enters delete mode
		// through doEdit.
		final int itemid = item.getItemId();
		switch (itemid) {
		case ADDRULE:
			if (showLayout.getChildCount() >= 20) {
				showToast(R.string.max_rules_number);
			} else {
				Intent intent = new Intent(this, SettingRulesInfoActivity.class);
				intent.putExtra("currentPage", currentPages);
				intent.putExtra("queryRulesSucceed", queryRulesSucceed);
				startActivity(intent);
			}
			break;
		case DELETE:
			doEdit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display. Delete mode offers nothing and input mode offers only a
		// new rule. Show mode first clears leftover delete picks and resets the label, then adds
		// delete only when the list is not known to be empty.
		if (currentPage == DEL_PAGE) {
			menu.clear();
		} else if (currentPage == INPUT_PAGE) {
			menu.clear();
			menu.add(0, ADDRULE, 0, R.string.new_rule).setIcon(
					R.drawable.menu_bg_edit);
		} else if (currentPage == SHOW_PAGE) {
			if (delRules != null) {
				delRules.clear();
				setMessage(UPDATE_TXT, 0);
			}
			if (ruleList != null && ruleList.size() < 1) {
				menu.clear();
				menu.add(0, ADDRULE, 0, R.string.new_rule).setIcon(
						R.drawable.menu_bg_edit);
			} else {
				menu.clear();
				menu.add(0, ADDRULE, 0, R.string.new_rule).setIcon(
						R.drawable.menu_bg_edit);
				menu.add(0, DELETE, 0, R.string.delete).setIcon(
						R.drawable.menu_bg_delete);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Initial items; onPrepareOptionsMenu clears and rebuilds them before each display.
		menu.add(0, ADDRULE, 0, R.string.new_rule).setIcon(
				R.drawable.menu_bg_edit);
		menu.add(0, DELETE, 0, R.string.delete).setIcon(
				R.drawable.menu_bg_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View view) {
		// The check row toggles the box, which runs copyMessageCheckListener. Save hides the
		// keyboard after modifyRule.
		switch (view.getId()) {
		case R.id.title_left_btn:
			cancelOperate();
			break;
		case R.id.title_right_btn:
			modifyRule();
			Utils.hideSoftKeyboard(this);
			break;
		case R.id.message_forward_check_lay:
			copyCheckbox.setChecked(!copyCheckbox.isChecked());
			break;
		case R.id.add_new_rule_btn:
			if (showLayout.getChildCount() >= 20) {
				showToast(R.string.max_rules_number);
			} else {
				Intent intent = new Intent(this, SettingRulesInfoActivity.class);
				intent.putExtra("currentPage", currentPages);
				intent.putExtra("queryRulesSucceed", queryRulesSucceed);
				startActivity(intent);
			}
			break;
		case R.id.setting_delete_transfor:
			showDeleteDailog();
			break;
		default:
			break;
		}
	}

	/**
	 * cancle the operate to origin
	 */
	private void cancelOperate() {
		// From delete or input mode, showEditPage rebuilds the rows from ruleList, which drops
		// unsaved text; only show mode closes the screen.
		if (currentPage == DEL_PAGE) {
			showEditPage();
		} else if (currentPage == INPUT_PAGE) {
			showEditPage();
			Utils.hideSoftKeyboard(this);
		} else {
			finish();
		}
	}

	/**
	 * modify rule status when edit
	 */
	private void modifyRule() {
		// Save path for input mode. The checks run in order: the text changed and passes
		// StringUtil.checkNumber, it duplicates no rule (isIdentity), and its length and form are
		// valid (checkNum). isIdentity and checkNum show their own toasts. oprValue "0" with an
		// empty forward is the same pair a picked phone number gets in onActivityResult.
		String numbers = "";
		RuleProperty property = ruleList.get(editItem);
		numbers = edits.get(editItem).getText().toString();
		if (!numbers.equals(preString) && StringUtil.checkNumber(numbers)) {
			LogUtil.d(TAG, "input text : " + numbers + "  "
					+ property.getUiCallParty());
			if (isIdentity(numbers)) {
				LogUtil.d(TAG, "input text : " + numbers);
				if (!checkNum(numbers)) {
					showToast(R.string.telephone_invalid_error);
				} else {
					property.setOprValue("0");
					property.setForward("");
					if (isAvailable()) {
						SetSMSFilterRule model = new SetSMSFilterRule();
						List<RuleProperty> propertys = new ArrayList<RuleProperty>();
						// The rule is updated in memory before the request. MODIFY_RULE failure
						// restores the old number.
						changedRule = property;
						changedNumber = property.getUiCallParty();
						property.setUiCallParty(CountryCodeUtil
								.cleanInvaildChar(numbers));
						propertys.add(property);
						model.setProperty(propertys);
						model.setAction("modify");
						model.setSvcId(currentPages);
						showProbar(this);
						new ForwardViewManager().modityForward(
								CopyMsgActivity.this, model);
					}
				}
			}
		}
	}

	/**
	 * Checks whether other phone is same or not
	 * 
	 * @param numbers
	 * @return
	 */
	private boolean isIdentity(String numbers) {
		// Each stored number is reduced to a core by stripping a leading "+7" or "8". The input
		// matches when it equals the core or the core with either prefix. Example: stored
		// "+79161234567" gives core "9161234567", so input "89161234567" counts as a duplicate.
		// The input is compared as typed, and every matching rule shows a toast.
		boolean isidentity = true;
		for (int i = 0; i < ruleList.size(); i++) {
			String uicallParty = ruleList.get(i).getUiCallParty();
			String codeUicallPatry;
			if (uicallParty.startsWith("+7")) {
				codeUicallPatry = uicallParty.substring(uicallParty
						.indexOf("+7") + 2);
			} else if (uicallParty.startsWith("8")) {
				codeUicallPatry = uicallParty.substring(1);
			} else {
				codeUicallPatry = uicallParty;
			}
			if (numbers.equals("+7" + codeUicallPatry)
					|| numbers.equals(codeUicallPatry)
					|| numbers.equals("8" + codeUicallPatry)) {
				// A match with the row being edited means the number is unchanged, not taken by
				// another rule.
				if(i==editItem){
					Toast.makeText(this, R.string.rule_number_is_not_changed,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, R.string.add_a_number_or_a_third_party_exists,
							Toast.LENGTH_SHORT).show();
				}
				isidentity = false;
			}
		}
		return isidentity;
	}

	/**
	 * set a rule new email address
	 * 
	 * @param property
	 */
	private boolean setNewRuleOrigMail(RuleProperty property) {
		// Uses the default bound email address, else the first bound one. With none bound it shows
		// a toast and returns false, and the caller drops the change.
		boolean hasBindEmail = true;
		EmailConfigDbHelper configDb = EmailConfigDbHelper.getInstance();
		EmailAccount email = configDb.queryDefaultEmail();
		if (email != null) {
			property.setForward(email.getEmailAddress());
		} else {
			List<EmailAccount> emailList = configDb.queryAllEmail();
			if (emailList != null && emailList.size() > 0) {
				property.setForward(emailList.get(0).getEmailAddress());
			} else {
				hasBindEmail = false;
				Toast.makeText(this, R.string.email_not_binded_tip,
						Toast.LENGTH_SHORT).show();
			}
		}
		return hasBindEmail;
	}

	/**
	 * Set Page Views Unbled Or Ubunble
	 * 
	 * @param enabled
	 */
	private void setUnble(boolean enabled) {
		// Turns the pick image, the number field and the detail tap of every row on or off; delete
		// mode turns them off so row taps only toggle delete marks.
		int count = showLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			showLayout.getChildAt(i).findViewById(R.id.forward_number_add_img)
					.setClickable(enabled);
			showLayout.getChildAt(i).findViewById(R.id.forward_number_input_edt)
					.setFocusable(enabled);
			showLayout.getChildAt(i)
					.findViewById(R.id.setting_msg_forwarding_advance_linear_lay)
					.setClickable(enabled);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through cancelOperate, so it leaves input or delete mode before it closes the
		// screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelOperate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * show the page
	 */
	private void showFocusPage() {
		// Unlike showEditPage it does not rebuild rows, so the focused EditText keeps its focus
		// and text.
		currentPage = INPUT_PAGE;
		setUnble(true);
		newRuleBtn.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.INVISIBLE);
		forwardTxt.setVisibility(isForward() ? View.VISIBLE : View.GONE);
		copyTxt.setVisibility(isForward() ? View.GONE : View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.done);
		leftBtn.setText(R.string.cacel);
		leftBtn.setBackgroundResource(R.drawable.button_white);
	}

	/**
	 * show the page
	 */
	private void showEditPage() {
		// Each return to show mode rebuilds the rows through refreshData. setUnble acts on the old
		// rows before they are replaced.
		currentPage = SHOW_PAGE;
		setUnble(true);
		newRuleBtn.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.VISIBLE);
		forwardTxt.setVisibility(isForward() ? View.VISIBLE : View.GONE);
		copyTxt.setVisibility(isForward() ? View.GONE : View.VISIBLE);
		deleteBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		leftBtn.setText(R.string.back);
		leftBtn.setBackgroundResource(R.drawable.back_button_selector);
		refreshData();
		messageCheckLay.setVisibility(View.VISIBLE);
	}

	/**
	 * show the page
	 */
	private void showDeletePage() {
		// The status check row is hidden and row editing is off while rows are picked.
		currentPage = DEL_PAGE;
		setUnble(false);
		newRuleBtn.setVisibility(View.GONE);
		showLayout.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		deleteBtn.setVisibility(View.VISIBLE);
		forwardTxt.setVisibility(isForward() ? View.VISIBLE : View.GONE);
		copyTxt.setVisibility(isForward() ? View.GONE : View.VISIBLE);
		leftBtn.setText(R.string.back);
		messageCheckLay.setVisibility(View.GONE);
	}

	/**
	 * Delete Btn click event
	 */
	private void doEdit() {
		// positionList stores, per row, the drawable id shown on its delete mark and is used as
		// that row's picked flag. doEdit appends the entries and refreshData clears them.
		showDeletePage();
		for (ImageView imag : deleteList) {
			imag.setVisibility(View.VISIBLE);
			positionList.add(R.drawable.onebox_news_none_selected);
			imag.setImageResource(R.drawable.onebox_news_none_selected);
			imag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The queued message runs after this click handler returns, so the label
					// counts delRules after the toggle below. Example: with nothing picked,
					// tapping row 1 adds ruleList[1] and the label then shows (1).
					ruleHandle.sendEmptyMessage(UPDATE_TXT);
					int position = deleteList.indexOf((ImageView) v);
					if (positionList.get(position) == R.drawable.onebox_news_none_selected) {
						delRules.add(ruleList.get(position));
						deleteList.get(position).setImageResource(
								R.drawable.onebox_news_selected);
						positionList.set(position,
								R.drawable.onebox_news_selected);
					} else {
						delRules.remove(ruleList.get(position));
						deleteList.get(position).setImageResource(
								R.drawable.onebox_news_none_selected);
						positionList.set(position,
								R.drawable.onebox_news_none_selected);
					}
					enabledBtn();
				}
			});
		}
		deleteBtn.setVisibility(View.VISIBLE);
		// Stays disabled until a row is picked; enabledBtn updates it on each toggle.
		deleteBtn.setEnabled(false);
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
	 * is btn enabled
	 */
	private void enabledBtn() {
		// Enables delete only while at least one rule is picked.
		if (delRules.size() < 1) {
			deleteBtn.setEnabled(false);
		} else {
			deleteBtn.setEnabled(true);
		}
	}

	/**
	 * show Delete Rule Dialog
	 */
	private void showDeleteDailog() {
		// Cancel does nothing, leaving delete mode and the picks as they are.
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_dialog_warning)
				.setMessage(R.string.delete_rule_dialog_tip)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteRules();
							}
						})
				.setNegativeButton(R.string.cacel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Delete rule
	 */
	private void deleteRules() {
		// Sends every picked rule in one "delete" request. On success, modifyActive removes the
		// same rules from ruleList.
		if (isAvailable()) {
			showProbar(this);
			SetSMSFilterRule rule = new SetSMSFilterRule();
			rule.setProperty(delRules);
			rule.setAction("delete");
			rule.setSvcId(currentPages);
			new ForwardViewManager()
					.deleteForward(CopyMsgActivity.this, rule);
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity window.
		dismissProbar();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The database read runs off the main thread. modifyResult(false) shows no toast there,
		// and its row building is posted to ruleHandle.
		new Thread(new Runnable() {

			@Override
			public void run() {
				modifyResult(false);
			}
		}).start();
		stopTiming("MessageCopy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data leaves every rule unchanged.
		if (data == null) {
			return;
		}
		String numbers;
		switch (requestCode) {
		case Constant.MESSAGE_SHIFT_PAGE:
		case Constant.MESSAGE_COPY_PAGE:
			numbers = data.getStringExtra("number");
			LogUtil.d(TAG, " return number : "
					+ data.getStringExtra("number"));
			if (!StringUtil.isNullOrEmpty(numbers) && isAvailable()) {
				SetSMSFilterRule model = new SetSMSFilterRule();
				// selectedIndex was set by the row's pick image before the picker opened.
				RuleProperty property = ruleList.get(selectedIndex);
				LogUtil.d(TAG, "input text : " + numbers);
				// An email choice must be well formed and needs a bound email account, stored as
				// forward with oprValue "1". A phone choice must pass checkNum.
				if (numbers.contains("@")) {
					if (StringUtil.isEmail(numbers)) {
						property.setOprValue("1");
						if (!setNewRuleOrigMail(property)) {
							return;
						}
					} else {
						Toast.makeText(this,
								R.string.onebox_email_is_not_email,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (!checkNum(numbers)) {
						showToast(R.string.telephone_invalid_error);
						return;
					}
					property.setOprValue("0");
					property.setForward("");
				}
				if(StringUtil.checkNumber(numbers)){
					// isIdentity judges against editItem, so the picked row stands in for it here.
					int focusedItem = editItem;
					editItem = selectedIndex;
					boolean identity = isIdentity(numbers);
					editItem = focusedItem;
					if (identity) {
						changedRule = property;
						changedNumber = property.getUiCallParty();
						property.setUiCallParty(CountryCodeUtil
								.cleanInvaildChar(numbers));
						List<RuleProperty> propertys = new ArrayList<RuleProperty>();
						propertys.add(property);
						model.setProperty(propertys);
						model.setAction("modify");
						model.setSvcId(currentPages);
						showProbar(this);
						new ForwardViewManager().modityForward(
								CopyMsgActivity.this, model);
						// isRequesting is set only after the request is sent.
						isRequesting = true;
					}
				}
			}
		default:
			break;
		}

	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case QUERY_MSG_SERVICE_STATUS:
			dismissProbar();
			svcStatus = isForward() ? prefrences.isForwardActive() : prefrences.isCopyActive();
			copyCheckbox.setChecked(svcStatus);
			break;
		case MODIFY_COPY_SERVICE_STATUS:
			dismissProbar();
			isRequesting = false;
			// The request asked for the opposite of the old svcStatus, so success flips it, e.g.
			// false becomes true.
			svcStatus = !svcStatus ? true : false;
			showToast(R.string.refresh_info_to_server_succ);
			break;
		case QUERY_COPY_INFO:
			queryRulesSucceed = true;
			// Both branches end in modifyResult, the first through REQUEST_RESULT, which also
			// records the service flag and dismisses the dialog.
			if (isShowToast) {
				isRequesting = false;
				setMessage(REQUEST_RESULT, 0);
			} else {
				modifyResult(isShowToast);
			}
			break;
		case MODIFY_RULE:
			// MODIFY_RULE and DELETE_RULE both go to SET_ACTIVE, where currentPage decides what
			// the success meant.
			isRequesting = false;
			setMessage(SET_ACTIVE, 0);
			break;
		case DELETE_RULE:
			isRequesting = false;
			setMessage(SET_ACTIVE, 0);
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		// The status query failure keeps the checkbox as it is.
		switch (action) {
		case QUERY_MSG_SERVICE_STATUS:
			dismissProbar();
			Toast.makeText(this, R.string.refresh_info_to_server_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case MODIFY_COPY_SERVICE_STATUS:
			isRequesting = false;
			// Setting the box back to svcStatus re-enters the listener with no change, so no new
			// request is sent.
			copyCheckbox.setChecked(svcStatus);
			dismissProbar();
			showToast(R.string.refresh_info_to_server_fail);
			break;
		case QUERY_COPY_INFO:
			queryRulesSucceed = false;
			if (isShowToast) {
				setMessage(REQUEST_RESULT, 1);
			}
			break;
		case MODIFY_RULE:
			isRequesting = false;
			dismissProbar();
			// Only a number edit sets changedRule; rule states, oprValue and the mode stay as they
			// are.
			if (changedRule != null)
				changedRule.setUiCallParty(changedNumber);
			break;
		case DELETE_RULE:
			isRequesting = false;
			dismissProbar();
			showToast(R.string.refresh_info_to_server_fail);
			break;
		default:
			dismissProbar();
			break;
		}
	}

	/*
	 * handle a message directly on the calling thread
	 */
	private void setMessage(int actionType, int value) {
		// Running handleMessage directly, instead of queueing, means its effects are done when
		// setMessage returns.
		Message msg = new Message();
		msg.what = actionType;
		msg.arg1 = value;
		ruleHandle.handleMessage(msg);
	}

	/**
	 * check net work isAvailable
	 * 
	 * @return
	 */
	private boolean isAvailable() {
		// The toasts are shown here, so callers only need to stop when it returns false.
		boolean available = false;
		if (!XmppManager.getInstance().isNetworkConnected()) {
			showToast(R.string.refresh_info_to_server_fail);
		} else if (isRequesting) {
			Toast.makeText(this, R.string.requesting, Toast.LENGTH_SHORT).show();
		} else {
			available = true;
		}
		return available;
	}

	/**
	 * show Toast
	 * 
	 * @param id
	 */
	private void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * Judge whether one number is a valid number, showing a toast if not
	 * 
	 * @param number
	 *            , needed to judge
	 * @return boolean
	 */
	private boolean checkNum(String number) {
		// Length and form are judged by CountryCodeUtil.numberJudge with the limit from
		// SettingRulesInfoActivity.MAX_LENGTH.
		boolean valid = true;
		if (!CountryCodeUtil.numberJudge(number, SettingRulesInfoActivity.MAX_LENGTH)) {
			showToast(R.string.telephone_invalid_error);
			valid = false;
		}
		return valid;
	}

}
