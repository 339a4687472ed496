/*
 * Lets the user edit a list of sender numbers for a rule, or tick an "all numbers" box instead,
 * and returns the choice to the caller. Stored numbers arrive as a serialized WhiteBean list under
 * "ruleNumbers" and are merged into the working list tempCons, which showNumData and createItem
 * turn into one editable row each. Rows are edited in place through the shared TextWatcher,
 * removed with their row icon, or appended from the contact picker via onActivityResult. Done
 * validates every non-empty entry, rejects duplicates, and returns a WhiteBean list under
 * "numbers" with result code 10014; the list is null when the box is ticked or the working list is
 * empty.
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.emailconf.model.WhiteBean;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingRuleNumActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG ="SettingRuleNumActivity";
	private RelativeLayout allLayout;
	private CheckBox checkAll;
	private LinearLayout addlayout;
	private LinearLayout hintLayout;
	private EditText edit;
	private Button leftBtn;
	private Button rightBtn;
	private TextView selectNumTxt;
	/**
	 * Row position shared by the focus listener, the row icons and the TextWatcher; the focus
	 * listener stores it 1-based (child index plus one), while a remove click stores the 0-based
	 * row.
	 */
	private int index;
	private List<String> contacts;
	private List<WhiteBean> ruleNumbers;
	/**
	 * Working list behind the rows, created lazily and seeded from contacts; every rebuild of the
	 * rows reads from it.
	 */
	private List<String> tempCons;
	private String tempString="";
	/**
	 * Collects picker strings joined with ";"; it is replaced outright only when it holds "all".
	 */
	private String resulstNum="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_new_forward_msg);
		// A missing extra leaves ruleNumbers null, which the else branch below treats as "all
		// numbers".
		ruleNumbers =(List<WhiteBean>)getIntent().getSerializableExtra("ruleNumbers");
		// init must run first because initData and the listeners use the views it looks up.
		init();
		addLitener();
		if (ruleNumbers!=null) {
			initData();
		}else{
			checkAll.setChecked(true);
		}

	}

	@Override
	protected void onResume(){
		super.onResume();
		stopTiming("FromNumbersSetting");
	}

	private void initData(){
		checkAll.setChecked(false);
		parseString(ruleNumbers);
	}

	/**
	 * Adds each stored content to tempCons unless an equal entry is already there, replacing
	 * newlines with ";" in what it adds; e.g. contents "111", "111" give one row.
	 */
	private void parseString(List<WhiteBean> ruleNumber) {
		String selectNumber = new String();
		if (tempCons==null) {
			tempCons = new ArrayList<String>();
			tempCons.addAll(contacts);
		}
		for (int i = 0; i < ruleNumber.size(); i++) {
			selectNumber = ruleNumber.get(i).getContent();
			boolean flag = false;
			for (String contentbean : tempCons) {
				if (contentbean.equals(selectNumber)) {
					flag = true;
				}
			}
			if (!flag) {
				tempCons.add(selectNumber.replace("\n",";"));
			}
		}
		showNumData(tempCons);
	}

	private void init() {
		leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.cacel);
		leftBtn.setBackgroundResource(R.drawable.button_white);
		allLayout=(RelativeLayout)findViewById(R.id.setting_all_num_lay);
		checkAll=(CheckBox)findViewById(R.id.check_all);
		selectNumTxt=(TextView)findViewById(R.id.seting_selectnum_txt);
		rightBtn = (Button) findViewById(R.id.title_right_btn);
		rightBtn.setText(R.string.done);
		rightBtn.setVisibility(View.VISIBLE);
		addlayout=(LinearLayout)findViewById(R.id.setting_add_select_num_lay);
		hintLayout=(LinearLayout)findViewById(R.id.setting_add_select_num_lay_forward);
		contacts = new ArrayList<String>();
		if (MessageManagementActivity.isCopyPage()) {
			TextView mTitle=(TextView) findViewById(R.id.title_txt);
			mTitle.setText(R.string.from_the_numbers_title);
			selectNumTxt.setText(R.string.setting_copy_from_number_txt);
		}else{
			TextView mTitle=(TextView) findViewById(R.id.title_txt);
			mTitle.setText(R.string.from_the_numbers_title);
		}
		// contacts is still empty here, so this shows just the trailing empty row used for adding.
		if (!checkAll.isChecked()) {
			hintLayout.setVisibility(View.VISIBLE);
			showNumData(contacts);
		}else{
			hintLayout.setVisibility(View.GONE);
		}

	}

	private void addLitener() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		checkAll.setOnCheckedChangeListener(this);
	}

	/**
	 * Clears and rebuilds every row, so child positions in addlayout always match positions in the
	 * list passed in.
	 */
	private void showNumData(List<String> strings){
		if (addlayout.getChildCount()>0) {
			addlayout.removeAllViews();
		}
		createItem(strings);
	}

	/**
	 * For ["111","222"] this builds row 0 "111" with a remove icon (top background), row 1 "222"
	 * (foot background) and row 2 empty with an add icon (foot background); focus then goes to row
	 * 1 with the cursor at its end.
	 */
	private void createItem(List<String> numlist){
		RelativeLayout layout;
		EditText currentEdit=null;
		int length = numlist.size();
		ImageView img;
		// one row per number plus a trailing empty row for adding
		for (int i = 0; i <=length; i++) {
			layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.setting_blacklist_add_item_lay, null);
			img = (ImageView) layout.findViewById(R.id.more_blacklist_add_btn);
			img.setVisibility(View.VISIBLE);
			edit=(EditText)layout.findViewById(R.id.more_blacklist_add_emailaddress);
			edit.setVisibility(View.VISIBLE);
			edit.setFocusable(true);
			if(length==0 || i==length){

			}else {
				edit.setText(numlist.get(i));
				LogUtil.d(TAG,"current : "+ numlist.get(i));
			}
			if (length == 0  || i==length) {
				edit.setFocusable(true);
				img.setImageResource(R.drawable.newchat_add_contact);
				img.setVisibility(View.VISIBLE);

			}else {
				edit.setFocusable(true);
				img.setImageResource(R.drawable.contact_remove);
				img.setVisibility(View.VISIBLE);
			}
			setEditBg(length, i, edit);
			imgOnclickListener(img, numlist);
			editOnfocuseListener(edit);
			// The watcher is attached after setText, so filling the row does not fire it.
			edit.addTextChangedListener(watcher);
			addlayout.addView(layout);
			// Picks the last filled row; with an empty list no row matches and no focus is
			// requested.
			if(i==length-1){
				tempString = edit.getText().toString().trim();
				currentEdit = edit;
			}
		}
		if(currentEdit!=null && !"".equals(tempString)){
			currentEdit.requestFocus();
			currentEdit.setSelection(tempString.length());
		}
	}

	private void imgOnclickListener(ImageView img,final List<String> numberlist){
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Position of the tapped row in addlayout; it equals the list size only for the
				// trailing add row.
				int position=addlayout.indexOfChild((View)(view.getParent()));
				if (position==numberlist.size() ) {
					chooseContacts();
				}else if (contacts.size()>position) {
				}else {
					// Rows below contacts.size() are left alone; any other row is removed from
					// tempCons.
					index=position;
					removeLay();
				}

			}
		});
	}

	/**
	 * Opens the contact picker with request code 10014, whose result is handled in
	 * onActivityResult.
	 */
	private void chooseContacts() {
		Intent intent=new Intent(SettingRuleNumActivity.this, ChooseContactActivity.class);
		intent.putExtra("checkType", 1);
		intent.putExtra("page", 10015);
		startActivityForResult(intent, 10014);
	}
	/**
	 * Expects index to be the 0-based row set by the icon click.
	 */
	private void removeLay(){
		tempCons.remove(index);
		showNumData(tempCons);
	}

	/**
	 * Seeds an empty working list from contacts, appends the number and rebuilds, which also adds
	 * a new trailing empty row.
	 */
	private void insertNewLine(String number){
		if (tempCons==null || tempCons.size()==0) {
			tempCons = new ArrayList<String>();
			tempCons.addAll(contacts);
		}
		tempCons.add(number);
		showNumData(tempCons);
	}

	private void editOnfocuseListener(final EditText editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// Stored 1-based: focusing row 0 gives 1, so the watcher writes to index-1,
					// and index equal to the child count marks the trailing empty row.
					index = addlayout.indexOfChild((View) (view.getParent())) + 1;
				}
			}
		});
	}

	/**
	 * No numbers gives the single-field background; otherwise row 0 is top, the trailing add row
	 * is foot and the rest are middle.
	 */
	private void setEditBg(int length,int i,EditText edit){
		if (length == 0) {
			edit.setBackgroundResource(R.drawable.rcs_edit_bg);
		} else if (i==0) {
			edit.setBackgroundResource(R.drawable.rcs_edit_top);
		}else if(i==length){
			edit.setBackgroundResource(R.drawable.rcs_edit_foot);
		}else {
			edit.setBackgroundResource(R.drawable.rcs_edit_middle);
		}
		edit.setPadding(10, 0, 10, 0);
	}
	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}
	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}
	private void hidderInput(){
		if(this!=null){
			View focus = getCurrentFocus();
			if (focus != null) {
				InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			hidderInput();
			finish();
			break;
		case R.id.title_right_btn:
			hidderInput();
			saveChooseContacts();
			break;
		case R.id.setting_all_num_lay:
			// Tapping the whole row toggles the box, and onCheckedChanged then updates the hint
			// views.
			checkAll.setChecked(!checkAll.isChecked());
			break;

		default:
			break;
		}
	}

	/**
	 * Stops at the first invalid or repeated number with a toast and stays on the screen; e.g.
	 * ["111","","111"] skips the empty entry and stops on the second "111", which is compared only
	 * against entries already accepted.
	 */
	private void saveChooseContacts() {
		Intent intentData=new Intent();
		List<WhiteBean> result = null;
		if (!checkAll.isChecked()) {
			resulstNum="";
			if (tempCons != null && tempCons.size() > 0) {
				result = new ArrayList<WhiteBean>();
				for (String number : tempCons) {
					if (!StringUtil.isNullOrEmpty(number)) {
						if (checkNum(number)) {
							for (WhiteBean whiteBean : result) {
								if (whiteBean.getContent().equals(number)) {
									Toast.makeText(SettingRuleNumActivity.this, R.string.number_exist_in_list,
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							WhiteBean whiteBean = new WhiteBean();
							whiteBean.setContent(number);
							result.add(whiteBean);
						} else {
							Toast.makeText(SettingRuleNumActivity.this, R.string.telephone_invalid_error,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
		}
		intentData.putExtra("numbers", (Serializable)result);
		// Uses the same code, 10014, as the picker request.
		setResult(10014, intentData);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10014 is handled, and resultCode is not checked, only that data is present.
		if(data != null)
		{
			switch(requestCode){
			case 10014:
				String numbers = data.getStringExtra("numbers");
				if(!StringUtil.isNullOrEmpty(numbers)){
					addNewSelectumber(numbers);
					if ("all".equals(resulstNum)) {
						resulstNum =numbers;
					}else {
						resulstNum += ";";
						resulstNum += numbers;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Splits the picker string on "," and appends each piece not already in tempCons; contacts is
	 * added to tempCons on every call before the check.
	 */
	private void addNewSelectumber(String numbers) {
		String selectNumber;
		selectNumber = new String();
		String[] num;
		num = numbers.split(",");
		if (tempCons == null) {
			tempCons = new ArrayList<String>();
		}
		tempCons.addAll(contacts);
		for (int i = 0; i < num.length; i++) {
			if (num[i].split(",").length > 1) {
				selectNumber = num[i].split(",")[1];
			} else {
				selectNumber = num[i];
			}
			boolean flag = false;
			for (String contentbean : tempCons) {
				if (contentbean.equals(selectNumber)) {
					flag = true;
				}
			}
			if (!flag) {
				tempCons.add(selectNumber);
			}
		}
		showNumData(tempCons);
	}

	private boolean checkNum(String input) {
		return input.toString() == null || CountryCodeUtil.spNumberJudge(input.toString());
	}

	/**
	 * One instance is attached to every row, so it works out which entry it changes from index,
	 * set when a row gains focus.
	 */
	private TextWatcher watcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			tempString =String.valueOf(charSequence);
			// Typing into the trailing row inserts a new entry and rebuilds the rows, giving a
			// fresh empty row below it.
			if(!"".equals(charSequence) && index==addlayout.getChildCount()){
				insertNewLine(tempString);
			}
			if (tempCons!=null && tempCons.size()>0) {
				// Writes the text into entry index-1, keeping tempCons in step with what the user
				// typed.
				tempCons.set(index-1,tempString);
			}

		}
		@Override
		public void afterTextChanged(Editable editable) {

		}
	};
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// While ticked, the list and its hints are hidden and Done returns a null list.
		if (isChecked) {
			selectNumTxt.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
		}else {
			selectNumTxt.setVisibility(View.VISIBLE);
			hintLayout.setVisibility(View.VISIBLE);
		}
	}

}
