/*
 * Screen for creating a new SMS forwarding or copying rule, or editing an existing rule's state,
 * weekdays, time window and filter numbers, and sending the result to the server. onCreate reads
 * the extras, builds the views, then fills them either with defaults (new rule) or from the stored
 * rule. The week, time, number and contact choices come back through onActivityResult and are
 * written into newRule as they arrive. Saving runs through checkRuleList, saveRule, doSave and
 * doRequest, with the server callbacks in actionSuccess and actionFailure driving the next
 * request. isRequesting and the shared ProgressDialog keep the asynchronous steps from
 * overlapping.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.emailconf.model.WhiteBean;
import com.ralrovik.ums.more.setting.logic.CopyViewManager;
import com.ralrovik.ums.more.setting.logic.ForwardViewManager;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.RuleDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingRulesInfoActivity extends BaseActivity implements View.OnClickListener, ActionHandlerListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and the literal
	 * 10014 is used alongside them for the filter-number picker.
	 */
	public final static int GET_DATE = 0;
	public final static int GET_TIME = 1;
	public final static int GET_NUMBER = 3;
	
	/**
	 * Used twice: as the length limit passed to CountryCodeUtil.numberJudge, and as the rule-count
	 * limit, so a new rule is refused once 20 or more rules already exist.
	 */
	public final static int MAX_LENGTH = 19;

	private TextView titleTxt;// 设置界面的规则标题
	private TextView advancedTxt;
	private EditText inputInfo;// 输入需要转发号码
	private LinearLayout addImg;// 选择需要添加转发的联系人
	private LinearLayout toLayout;
	private LinearLayout lineLayout;
	private RelativeLayout applyLayout;
	private CheckBox applyChk;
	private RelativeLayout dayLayout;// 选择星期
	private RelativeLayout timeLayout;// 选择时间
	private RelativeLayout chooseLayout;// 选择转发的联系人
	private String currentPage;
	private TextView dayOfWeek;// 显示选择星期
	private TextView timeOfDay;// 显示选择时间
	private TextView numberTxt;// 显示已经选择的号码
	private boolean needNumber = true;
	private String ruleId;
	/**
	 * Baseline loaded from the database that isChanged compares the screen against; getData
	 * normalizes its date, time and numbers to the displayed forms first.
	 */
	private RuleProperty ruleProperty;// 需要修改的规则对象
	/**
	 * The rule actually sent to the server; for edits it comes from a second queryById call, for
	 * new rules it is the empty object made in init.
	 */
	private RuleProperty newRule;// 新添加的规则对象
	private ProgressDialog dialog;// 进度显示层
	private String[] week;// 获取星期
	private List<WhiteBean> fromList;
	private String ruleDate;
	private boolean noOneSelected;
	private boolean isAddPage;
	private List<RuleProperty> propertys;
	private boolean isRequesting;
	/**
	 * Position in propertys of the first rule whose state is "1", or -1 when none is active;
	 * recomputed by queryData.
	 */
	private int activeIndex = -1;
	/**
	 * Set when a save first has to switch off the active rule, so the MODIFY_RULE callback knows
	 * to continue with doSave.
	 */
	private boolean isActiveChanged = false;
	private int needActive = -1;
	private boolean queryRulesSucceed = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before init because init tests currentPage to pick the copy-page
		// hint text.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_rules_info);
		ruleId = getIntent().getStringExtra("rulesId");// 获取数据库主键
		currentPage = getIntent().getStringExtra("currentPage");
		queryRulesSucceed = getIntent().getBooleanExtra("queryRulesSucceed", false);
		
		// init must run first: initData and getData write into the views and read the week array
		// that init creates.
		init();
		setListener();
		initData();
	}

	private void initData() {

		// No rule id means a new rule: the fields show the all-days, 00:00-00:00 and all-numbers
		// defaults.
		if (StringUtil.isNullOrEmpty(ruleId)) {
			isAddPage = true;
			dayOfWeek.setText(R.string.setting_rule_all);
			timeOfDay.setText("00:00-00:00");
			numberTxt.setText(R.string.setting_rule_number_all);
			GAHelper.getInstance().sendPage("NewRuleOfMessageManagement");
		} else {
			titleTxt.setText(getResources().getString(R.string.settting_forward_advance_setting));
			toLayout.setVisibility(View.GONE);
			applyLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
			advancedTxt.setVisibility(View.VISIBLE);
			getData();
			GAHelper.getInstance().sendPage("AdvancedSettingOfMessageRule");
		}
	}

	/**
	 * Reloads the local rule list for the current page and finds the active one; called before the
	 * duplicate check and again before each save.
	 */
	private void queryData(){
		propertys = RuleDbHelper.getInstance().queryAllRules(currentPage);
		activeIndex = -1;
		if(propertys != null && propertys.size() > 0){
			for(RuleProperty rule : propertys){
				if("1".equals(rule.getState())){
					activeIndex = propertys.indexOf(rule);
					break;
				}
			}
		}
	}
	private void getData() {

		// The same rule is fetched twice so the first query's result can serve as the unchanged
		// baseline and the second as the copy being edited.
		ruleProperty = RuleDbHelper.getInstance().queryById(ruleId, currentPage);
		
		newRule = RuleDbHelper.getInstance().queryById(ruleId, currentPage);
		// 获取状态对象
		if ("1".equals(ruleProperty.getState())) {
			applyChk.setChecked(true);
		} else {
			applyChk.setChecked(false);
		}

		// 获取转发日期对象
		ruleDate = "";
		// Any of these all-days encodings, or date mode "0", is shown as the all-days label, and
		// ruleDate keeps the same label so isChanged sees no change.
		if(ruleProperty.getDate().equals("0000-00-00-0000-00-00") || ruleProperty.getDate().equals(getString(R.string.setting_rule_all)) || ruleProperty.getDate().equals("0000-00-00") || ruleProperty.getDateMode().equals("0")){
			ruleProperty.setDate(getString(R.string.setting_rule_all)) ;
			ruleDate = getString(R.string.setting_rule_all);
		}else{
			// Each entry ends in a weekday digit 1 to 7; for example "0000-00-01;0000-00-03" gives
			// week[0] and week[2], joined as "Monday-label;Wednesday-label".
			String[] date = ruleProperty.getDate().split(";");// 获取到的日期对象时间格式
			LogUtil.d("log", "date : " + ruleProperty.getDate());
			for (int j = 0; j < date.length; j++) {

				// Only the last character is used, so the digit must be 1 to 7 or the week index
				// falls out of range.
				int index = Integer.parseInt(date[j].substring(date[j].length() - 1)) - 1;
				ruleDate += week[index] + ";";
				LogUtil.d("log", ruleDate);
			}
			
			// Drops the trailing ";" added after the last day name.
			ruleDate = ruleDate.substring(0, ruleDate.length() - 1);
		}
		
		dayOfWeek.setText(ruleDate);
		if("all".equals(dayOfWeek)){
			dayOfWeek.setText(getString(R.string.setting_rule_all));
		}
		// 获取转发的时间的对象
		if(StringUtil.isNullOrEmpty(ruleProperty.getTime())){
			ruleProperty.setTime("00:00-00:00");
		}
		timeOfDay.setText(ruleProperty.getTime());
		// 获取转发号码的对象
		StringBuffer ruleNumbers = new StringBuffer();
		// An empty numbers field is stored as "all", which the check after the loop turns into the
		// all-numbers label.
		if(StringUtil.isNullOrEmpty(ruleProperty.getNumbers())){
			ruleProperty.setNumbers("all");
		}else{
			fromList = new ArrayList<WhiteBean>();
			// Entries are separated by ";" while a ";" inside one entry is stored as "\n"; for
			// example "123;a\nb" builds two WhiteBeans, "123" and "a;b", and displays "123;a;b".
			if(ruleProperty.getNumbers().contains(";")){
				String[] numbers = ruleProperty.getNumbers().split(";");
				boolean flag = false;
				for (int i = 0; i < numbers.length; i++) {
					WhiteBean white = new WhiteBean();
					white.setContent(numbers[i].replace("\n", ";"));
					if(flag){
						ruleNumbers.append(";");
					}
					flag = true;
					ruleNumbers.append(numbers[i].replace("\n", ";"));
					fromList.add(white);
				}
			}else{
				WhiteBean white = new WhiteBean();
				white.setContent(ruleProperty.getNumbers().replace("\n", ";"));
				fromList.add(white);
				ruleNumbers.append(ruleProperty.getNumbers().replace("\n", ";"));
			}
			
		}
		
		numberTxt.setText(ruleNumbers);
		if("all".equals(ruleProperty.getNumbers())){
			numberTxt.setText(getString(R.string.setting_rule_number_all));
		}
	}

	/**
	 * Only the rows are wired here; the title buttons and the contact picker rows get their
	 * listeners in init.
	 */
	private void setListener() {

		applyLayout.setOnClickListener(this);
		dayLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		chooseLayout.setOnClickListener(this);
	}

	private void init() {

		// Order matters: index 0 is Monday through index 6 Sunday, matching the weekday digits 1
		// to 7 used in stored dates.
		week = new String[] { getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wendnesday), getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday) };
		titleTxt = (TextView) findViewById(R.id.title_txt);// 界面的标题
		titleTxt.setText(getResources().getString(R.string.new_rule));
		Button leftBtn = (Button) findViewById(R.id.title_left_btn);
		Button rightBtn = (Button) findViewById(R.id.title_right_btn);
		leftBtn.setText(R.string.cacel);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.button_white);
		rightBtn.setText(R.string.done);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		advancedTxt = (TextView) findViewById(R.id.setting_advanced_text);

		inputInfo = (EditText) findViewById(R.id.setting_input_info_edt);
		addImg = (LinearLayout) findViewById(R.id.forward_number_add_to_img);
		addImg.setOnClickListener(this);
		toLayout = (LinearLayout) findViewById(R.id.Copy_Liner_out);
		lineLayout = (LinearLayout) findViewById(R.id.linear4);
		applyLayout = (RelativeLayout) findViewById(R.id.setting_apply_rule1);
		applyChk = (CheckBox) findViewById(R.id.setting_apply_rule_chk);
		dayLayout = (RelativeLayout) findViewById(R.id.setting_apply_rule2);
		timeLayout = (RelativeLayout) findViewById(R.id.setting_apply_time_of_day);
		chooseLayout = (RelativeLayout) findViewById(R.id.setting_apply_from_number);
		// A separate local row, not the toLayout field, whose click falls to the default branch of
		// onClick.
		RelativeLayout toLayout = (RelativeLayout) findViewById(R.id.setting_apply_name);
		toLayout.setOnClickListener(this);
		dayOfWeek = (TextView) findViewById(R.id.setting_rules_day);
		timeOfDay = (TextView) findViewById(R.id.time_of_the_day);
		numberTxt = (TextView) findViewById(R.id.rule_choose_number);
		newRule = new RuleProperty();
		if (Constant.SMS_COPY_SERVICE.equals(currentPage)) {
			advancedTxt.setText(R.string.setting_copy_advance_info);
		}

		// Creates the shared ProgressDialog without showing it, so later code can call
		// dialog.isShowing() without a null check.
		propertys = new ArrayList<RuleProperty>();
		getRequestServerDialog("");
	}

	@Override
	public void onClick(View view) {

		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			// For an edit with nothing changed the screen just closes; for a new rule the input
			// must be non-empty, pass StringUtil.checkNumber and numberJudge, not duplicate an
			// existing rule, and the rule count must be below the limit.
			hidderInput();
			if (!isAddPage) {
				if (!isChanged()) {
					finish();
					break;
				}
				
			} else {
				if(StringUtil.isNullOrEmpty(inputInfo.getText().toString().trim())){
					Toast.makeText(this, R.string.input_info_tip, Toast.LENGTH_SHORT).show();
					break;
				}
				if (!StringUtil.checkNumber(inputInfo.getText().toString())){
					break;
				}

				if (!CountryCodeUtil.numberJudge(inputInfo.getText().toString().trim(), MAX_LENGTH)) {
					Toast.makeText(this, R.string.telephone_invalid_error, Toast.LENGTH_SHORT).show();
					break;
				}

				// The duplicate check runs against propertys, which is first refreshed from the
				// stored rules.
				queryData();
				if (propertys == null) {
					propertys = new ArrayList<RuleProperty>();
				}
				if (!setParam()) {
					break;
				}

				if(propertys.size() > MAX_LENGTH){
					Toast.makeText(this, R.string.max_rule_number, Toast.LENGTH_SHORT).show();
					break;
				}
			} 
			
			// The checkbox state is copied into newRule only after validation succeeds, just
			// before the save chain starts.
			newRule.setState(applyChk.isChecked() ? "1" : "0");
			checkRuleList();
			
			
			break;
		case R.id.forward_number_add_to_img:
			chooseInfo();
			break;

		case R.id.setting_apply_rule1:
			applyChk.setChecked(!applyChk.isChecked());
			break;
		case R.id.setting_apply_rule2:

			intent = new Intent(SettingRulesInfoActivity.this, SettingRuleWeekActivity.class);
			// The current day text is passed so the week picker can preselect it; the
			// noOneSelected flag is passed only while the not-chosen hint is displayed.
			if (!StringUtil.isNullOrEmpty(dayOfWeek.getText().toString().trim())) {
				intent.putExtra("ruleDate", dayOfWeek.getText().toString().trim());
			}
			if (dayOfWeek.getText().toString().trim().equals(this.getString(R.string.setting_rule_not_choose_tip))) {
				intent.putExtra("noOneSelected", noOneSelected);
			}
			startActivityForResult(intent, GET_DATE);

			break;
		case R.id.setting_apply_time_of_day:
			intent = new Intent(SettingRulesInfoActivity.this, SettingRuleTimeActivity.class);
			if (!StringUtil.isNullOrEmpty(timeOfDay.getText().toString().trim())) {
				intent.putExtra("ruleTime", timeOfDay.getText().toString().trim());
			}
			startActivityForResult(intent, GET_TIME);
			break;

		case R.id.setting_apply_from_number:
			intent = new Intent(this, SettingRuleNumActivity.class);
			if (fromList != null) {
				// The current filter entries go to the number picker, which returns them under the
				// same request code 10014.
				intent.putExtra("ruleNumbers", (Serializable) fromList);
			}
			startActivityForResult(intent, 10014);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 做保存操作之前先检查当前规则列表是否已经下载
	 * 若查询过。则保存。没有查询过。就先去查询
	 */
	private void checkRuleList(){
		// Saving needs an up-to-date rule list; if the caller had not loaded it, a query is sent
		// and actionSuccess resumes with queryData and saveRule.
		if(!queryRulesSucceed){//没有查询过
			new ForwardViewManager().queryForward(this, currentPage);
		}else{
			queryData();
			saveRule();
		}
	}
	/**
	 * 保存之前先检查，新建状态时如果开启状态，需要处理其他已经开启的规则
	 */
	private void saveRule(){
		// A new rule that is switched on needs the currently active rule switched off first:
		// abolishActive sends that change, and the MODIFY_RULE callback then calls doSave.
		if(isAddPage && applyChk.isChecked()){
			if(activeIndex == -1){
				//没有开启状态。直接保存规则即可。
				doSave();
			}else{
				// An address target is checked for a bound email account before the active rule is
				// touched, so nothing is switched off when the save would stop anyway.
				if (inputInfo.getText().toString().trim().contains("@") && !setNewRuleOrigMail()) {
					return;
				}
				isActiveChanged = true;
				abolishActive();
			}
			
		}else{
			doSave();
		}
	}
	/**
	 * 添加新规则时，做号码判重
	 * @return
	 */
	private boolean setParam() {
		
		// Compares the typed value with each stored party after stripping a leading "+7" or "8";
		// for example stored "+79001234567" becomes "9001234567", and input "9001234567",
		// "+79001234567" or "89001234567" is reported as a duplicate.
		boolean flag = true;
		for (int i = 0; i < propertys.size(); i++) {

			String number = propertys.get(i).getUiCallParty();
			String inputStr = inputInfo.getText().toString().trim();
			String temp = number;
			if(temp.startsWith("+7")){
				temp = temp.substring(temp.indexOf("+7") + 2);
			}else if(temp.startsWith("8")){
				temp = temp.substring(1);
			}
			
			if (inputStr.equals(temp) ||inputStr.equals("+7" + temp)|| inputStr.equals("8" + temp)) {
				Toast.makeText(this, R.string.number_exist_in_list, Toast.LENGTH_SHORT).show();
				flag = false;
				break;
			}

		}
		
		return flag;
	}

	private void hidderInput() {

		// Hides the soft keyboard only when some view holds focus, since its window token is
		// needed.
		if (this != null && this.getCurrentFocus() != null) {
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void chooseInfo() {

		Intent intent = new Intent(this, ChooseContactActivity.class);
		// The page value tells ChooseContactActivity which caller it serves; the pick comes back
		// under GET_NUMBER.
		intent.putExtra("page", 10014);
		startActivityForResult(intent, GET_NUMBER);
		
	}

	private void showToast(int resoureId) {

		Toast.makeText(this, resoureId, Toast.LENGTH_LONG).show();
	}
	
	//生成新建对象
	private void addPara() {

		// Fills the fields a new rule needs: operation type from the page mode, a local id not
		// already used on this page, and a name counting up from the number of stored rules, e.g.
		// three stored ids give "Rule4".
		if (MessageManagementActivity.isCopyPage()) {
			newRule.setOprType("copytype");
		} else {
			newRule.setOprType("forwardtype");
		}
		List<String> list = RuleDbHelper.getInstance().getAllLocalId(
				currentPage);
		String localId = null;
		// getLocalId returns null on a collision, so this keeps drawing until an unused id
		// appears.
		while (localId == null)
			localId = getLocalId(list);

		newRule.setLocalId(localId);
		newRule.setName("Rule"
				+ (RuleDbHelper.getInstance().getAllLocalId(currentPage).size() + 1));

	}

	private void doSave() {
		SetSMSFilterRule model = new SetSMSFilterRule();
		model.setSvcId(currentPage);
		// Fills defaults the server request expects: email flag "0", the all-days date when no day
		// or the all label is shown, and the empty time window.
		if (StringUtil.isNullOrEmpty(newRule.getGetSMSEmail())) {
			newRule.setGetSMSEmail("0");
		}
		if (StringUtil.isNullOrEmpty(dayOfWeek.getText().toString().trim()) || getString(R.string.setting_rule_all).equals(dayOfWeek.getText().toString())) {
			newRule.setDate("0000-00-00-0000-00-00");
		}

		if (StringUtil.isNullOrEmpty(timeOfDay.getText().toString().trim())) {
			newRule.setTime("00:00-00:00");
		}
		if (isAddPage) {
			model.setAction("add");
			newRule.setUiCallParty(CountryCodeUtil.cleanInvaildChar(inputInfo.getText().toString().trim()));
			
			// A party without "@" is a phone number (operation value "0"); with "@" it is an email
			// target (value "1") and needs a bound account, otherwise the save stops here with a
			// toast.
			if (!inputInfo.getText().toString().trim().contains("@")) {
				newRule.setOprValue("0");
			}else{
				newRule.setOprValue("1");
				if (!setNewRuleOrigMail()) {
					return;
				}
			}
			
			
			addPara();// 当时新建页面添加
		} else {
			model.setAction("modify");
			
		}

		// The all-numbers label or an empty field means no filter, sent as an empty numbers
		// string.
		if (StringUtil.isNullOrEmpty(numberTxt.getText().toString().trim()) || getString(R.string.setting_rule_number_all).equals(numberTxt.getText().toString().trim())) {
			newRule.setNumbers("");
		}
		if(StringUtil.isNullOrEmpty(newRule.getDateMode())){
			newRule.setDateMode("0");
		}
		
		if(StringUtil.isNullOrEmpty(newRule.getTime())){
			newRule.setTime("00:00-00:00");
		}

		// Each request carries exactly one rule in its property list.
		List<RuleProperty> propertys = new ArrayList<RuleProperty>();
		propertys.add(newRule);
		model.setProperty(propertys);
		doRequest(model);
		
	}

	/**
	 * Picks the forwarding address from the default email account, falling back to the first
	 * stored account; returns false with a toast when none is bound.
	 */
	private boolean setNewRuleOrigMail() {
		boolean flag = true;
		EmailConfigDbHelper helper = EmailConfigDbHelper.getInstance();
		EmailAccount email = helper.queryDefaultEmail();
		if(email != null){
			newRule.setForward(email.getEmailAddress());
		}else{
			List<EmailAccount> emails = helper.queryAllEmail();
			if(emails != null && emails.size() > 0){
				newRule.setForward(emails.get(0).getEmailAddress());
			}else{
				flag = false;
				Toast.makeText(this, R.string.email_not_binded_tip, Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}
	private void doRequest(SetSMSFilterRule model) {
		
		// Sends nothing when the network is down or another request is still running; isAvailable
		// shows the matching toast.
		if(isAvailable()){
			if(!dialog.isShowing()){
				if (this.isFinishing()) {
					return;
				}
				getRequestServerDialog(getResources().getString(R.string.sns_innter_loading)).show();
			}
			// Cleared again in actionSuccess or actionFailure; while set, further saves are
			// refused.
			isRequesting = true;
			if (isAddPage) {

				// The page constant picks the forward or copy manager, and isAddPage picks add
				// versus modify; both report back through this listener.
				if (currentPage.equals(Constant.SMS_SHIFT_SERVICE)) {
					new ForwardViewManager().addForward(this, model);
				} else {
					new CopyViewManager().addCopy(this, model);
				}
			} else {
				if (currentPage.equals(Constant.SMS_SHIFT_SERVICE)) {
					new ForwardViewManager().modityForward(this, model);
				} else {
					new CopyViewManager().modityCopy(this, model);
				}
			}
		}
		
	}
	/**
	 * 分配唯一号
	 * @param list
	 * @return
	 */
	private String getLocalId(List<String> list) {
		String result;
		// Draws a random id between 1 and 1000000000 and returns null if the list already holds
		// it, leaving the retry to the caller.
		long i = (long) ((Math.random() * 1000000000) + 1);
		result = String.valueOf(i);
		boolean flag = false;
		if (list.size() >= 1) {
			for (String string : list) {
				if (string.equals(String.valueOf(i))) {
					flag = true;
					break;
				}
			}
			if (flag) {
				result = null;
			}
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result codes are not checked; any returned Intent is processed, and a null one leaves
		// everything as it was.
		if(data != null){
			switch (requestCode) {
			
			
			case GET_DATE:
				
				String setWeek = data.getStringExtra("setWeek");// 设置星期
				// Both the not-chosen hint and the all-days label clear the date and set mode "0";
				// they differ only in the text shown.
				if (this.getString(R.string.setting_rule_not_choose_tip).equals(setWeek)) {
					dayOfWeek.setText(this.getString(R.string.setting_rule_not_choose_tip));
					newRule.setDateMode("0");
					newRule.setDate("");
					break;
				}
				
				if (getString(R.string.setting_rule_all).equals(setWeek)) {
					dayOfWeek.setText(getString(R.string.setting_rule_all));
					newRule.setDateMode("0");
					newRule.setDate("");
					break;
				}
				
				String[] temp = null;
				StringBuffer buffer = new StringBuffer();
				if (!StringUtil.isNullOrEmpty(setWeek)) {
					setWeek = setWeek.substring(0, setWeek.length());
					temp = setWeek.split(";");
					dayOfWeek.setText(setWeek);
				}
				
				if (temp != null) {
					// All seven days selected is stored the same way as every day, with mode "0"
					// and the all-days date.
					if (temp.length == 7) {
						newRule.setDateMode("0");
						newRule.setDate("0000-00-00-0000-00-00");
						break;
					}
					// For each chosen name at position i, week is scanned from index i onward and
					// a match at j appends "0000-00-0(j+1)"; e.g. Monday and Wednesday give
					// "0000-00-01;0000-00-03" with date mode "2".
					for (int i = 0; i < temp.length; i++) {

						for (int j = i; j < week.length; j++) {

							if (week[j].equals(temp[i])) {

								buffer.append("0000-00-0" + (j + 1)).append(";");
							}
						}
					}
					newRule.setDateMode("2");
					setWeek = buffer.substring(0, buffer.length() - 1);
					newRule.setDate(setWeek);
				}

				break;

			case GET_TIME:

				boolean isAllday = data.getBooleanExtra("isAllday", false);
				String fromTime = data.getStringExtra("fromTime");
				String toTime = data.getStringExtra("toTime");
				// Missing times become "00:00", and one-digit hours or minutes get a leading zero,
				// so "9:5" to "18:0" is shown and stored as "09:05-18:00".
				if (isAllday) {
					fromTime = "00:00";
					toTime = "00:00";
				} else {
					if (StringUtil.isNullOrEmpty(fromTime)) {
						fromTime = "00:00";
					}
					if (StringUtil.isNullOrEmpty(toTime)) {
						toTime = "00:00";
					}
					
					if(fromTime.split(":")[0].length() == 1){
						fromTime = "0" + fromTime;
					}
					String tempd = fromTime.split(":")[1]; 
					if(fromTime.split(":")[1].length() == 1){
						fromTime = fromTime.split(":")[0] + ":" + "0" + tempd;
					}
					
					if(toTime.split(":")[0].length() == 1){
						toTime = "0" + toTime;
					}
					tempd = toTime.split(":")[1];
					if(tempd.length() == 1){
						toTime = toTime.split(":")[0] + ":" + "0" + tempd;
					}
					
				}
				timeOfDay.setText(fromTime + "-" + toTime);
				newRule.setTime(fromTime + "-" + toTime);
				break;

			case GET_NUMBER:

				// A picked contact replaces the typed input; a value with "@" also marks the rule
				// as an email target.
				String info = data.getStringExtra("numbers");
				if (!StringUtil.isNullOrEmpty(info)) {
					inputInfo.setText(info);// 设置输入号码
					newRule.setUiCallParty(info);// 新建rule状态下输入的的号码
					if (info.contains("@")) {
						newRule.setGetSMSEmail("1");
						newRule.setOprValue("1");
					}
					
				}
				
				break;
			

			case 10014:
				
				// A null list means every number, shown with the all-numbers label;
				// newRule.numbers is left untouched in that case.
				List<WhiteBean> numbers = (List<WhiteBean>) data.getSerializableExtra("numbers");
				if(numbers == null){
					numberTxt.setText(getString(R.string.setting_rule_number_all));
					break;
				}
				
				StringBuffer showData = new StringBuffer();
				StringBuffer requestStr = new StringBuffer();
				boolean flag = false;
				for (int i = 0; i < numbers.size(); i++) {
					if(flag){
						requestStr.append(";");
						showData.append(";");
					}
					flag = true;
					showData.append(numbers.get(i).getContent());
					// Inside each entry ";" is rewritten as "\n" so ";" can separate entries in
					// the request, e.g. "a;b" and "123" become "a\nb;123", while the display keeps
					// "a;b;123".
					String convertString = numbers.get(i).getContent().replace(";", "\n");
					numbers.get(i).setContent(convertString);
					requestStr.append(convertString);
				}
				if(fromList == null){
					fromList = new ArrayList<WhiteBean>();
				}else{
					fromList.clear();
				}
				fromList.addAll(numbers);
				numberTxt.setText(showData.toString());
				newRule.setNumbers(requestStr.toString());
				
				break;
				
			default:
				break;
			
			}
		}
	}

	private void dissmiss(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		
	}
	/**
	 * Compares each shown value with the normalized baseline from getData; any difference in
	 * state, days, numbers or time counts as a change and triggers a modify request.
	 */
	private boolean isChanged() {

		if (!ruleProperty.getState().equals(applyChk.isChecked() ? "1" : "0")) {
			return true;
		}

		if (!ruleDate.equals(dayOfWeek.getText().toString().trim())) {
			return true;
		}

		// A stored "all" is compared through the all-numbers label, and other stored numbers after
		// turning "\n" back into ";", matching how getData displayed them.
		if (!("all".equals(ruleProperty.getNumbers()) ? getString(R.string.setting_rule_number_all) : ruleProperty.getNumbers().replace("\n", ";")).equals(numberTxt.getText().toString().trim())) {
			
			return true;
		}

		if (!ruleProperty.getTime().equals(timeOfDay.getText().toString().trim())) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.stopTiming("NewRuleOfMessageManagement");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is dismissed so it does not
		// outlive its window.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		
		
	}

	@Override
	public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg) {
		isRequesting = false;
		switch (action) {
		// The rule list requested by checkRuleList has arrived: the local copy is reloaded and the
		// pending save continues.
		case QUERY_SHIFT_INFO:
			//通过加载规则刷新内存中的数据
			queryData();
			//保存数据
			saveRule();
			break;
		case QUERY_COPY_INFO:
			queryData();
			saveRule();
			break;
		case ADD_NEW_RULE:
			dissmiss();
			finish();
			break;
			
		case MODIFY_RULE:
			// A modify that only switched off the old active rule is followed by the real save;
			// otherwise a pending activation runs, or the screen closes.
			if(isActiveChanged){
				isActiveChanged = false;
				doSave();
			}else{
				if(needActive != -1){
					//做激活动作
					makeActive();
				}else{
					dissmiss();
					finish();
				}
				
			}
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionHandlerListener.ActionTypes action, ErrorTypes errorType, String errorMsg) {
		// A failed query only shows a toast, so the save stops; a failed add or modify also closes
		// the progress dialog.
		isRequesting = false;
		switch (action) {
		case QUERY_SHIFT_INFO:
			showToast(R.string.refresh_info_to_server_fail);
			break;
		case QUERY_COPY_INFO:
			showToast(R.string.refresh_info_to_server_fail);
			break;
		case ADD_NEW_RULE:
		case MODIFY_RULE:
			dissmiss();
			Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Reuses one ProgressDialog for every request and only resets its message; returns null once
	 * the activity is finishing.
	 */
	public ProgressDialog getRequestServerDialog(String message) {

		if (isFinishing()) {
			return null;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		return dialog;

	}
	
	
	private void abolishActive(){
		
		// Relies on activeIndex from the most recent queryData, so propertys must be freshly
		// loaded when this runs.
		RuleProperty rule = propertys.get(activeIndex);
		rule.setState("0");
		modifyStatus(rule);
	}
	
	private void makeActive(){

		// needActive is reset after the request starts, so a later MODIFY_RULE success closes the
		// screen instead of activating again.
		RuleProperty rule = propertys.get(needActive);
		rule.setState("1");
		modifyStatus(rule);
		needActive = -1;
	}
	
	/**
	 * Sends a single-rule modify request carrying only the new state, through the manager that
	 * matches the current page.
	 */
	private void modifyStatus(RuleProperty rule){
		SetSMSFilterRule model = new SetSMSFilterRule();
		List<RuleProperty> ruleProperties = new ArrayList<RuleProperty>();
		ruleProperties.add(rule);
		model.setProperty(ruleProperties);
		model.setAction("modify");
		model.setSvcId(currentPage);
		if(!dialog.isShowing()){
			getRequestServerDialog(getResources().getString(R.string.sns_innter_loading)).show();
		}
		
		if (currentPage.equals(Constant.SMS_SHIFT_SERVICE)) {
			new ForwardViewManager().modityForward(this, model);
		} else {
			new CopyViewManager().modityCopy(this, model);
		}
	}
	
	/**
	 * 判断网络是否可用
	 * @return
	 */
	private boolean isAvailable(){
		
		// Network state is checked first, then whether a request is already running; only when
		// both pass does it return true.
		boolean flag = false;
		if (!XmppManager.getInstance().isNetworkConnected()) {
			Toast.makeText(this, R.string.refresh_info_to_server_fail, Toast.LENGTH_SHORT).show();
		}else if(isRequesting){
			Toast.makeText(this, R.string.requesting, Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		
		return flag;
		
	}
}
