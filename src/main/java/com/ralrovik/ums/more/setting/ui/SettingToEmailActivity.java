/*
 * Edits the target of a forward or copy rule, which is either an email address or a phone number.
 * onCreate runs initView, then initData, which reads the "ruleForward" and "isGetSMS" extras,
 * chooses the title from MessageManagementActivity.isCopyPage() and prefills the field. Save
 * rejects blank input and validates it as an email when isGetSMS is true and as a number
 * otherwise, then returns it under "setEmail" with RESULT_OK. The add icon opens
 * ChooseContactActivity with request code 100, and onActivityResult copies the picked value into
 * the field.
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;

public class SettingToEmailActivity extends BaseActivity implements OnClickListener {
	private EditText inputInfo;
	private ImageView addImg;
	/**
	 * java.lang.String，存储规则管理中的值
	 */
	private String ruleForward;
	/**
	 * java.lang.Boolean，用于消息中区分短信和邮件
	 */
	private boolean isGetSMS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_forward_to_email);

		initView();
		initData();
		addListener();
	}
	
	/*
	 *@see com.ralrovik.ums.base.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void addListener() {
	}

	
	private void initView(){
		inputInfo = (EditText) this.findViewById(R.id.setting_input_info_edt);
		Button leftBtn = (Button) findViewById(R.id.title_left_btn);
		Button rightBtn = (Button) findViewById(R.id.title_right_btn);
		leftBtn.setText(R.string.back);
		addImg = (ImageView) this.findViewById(R.id.forward_number_add_to_img);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

        rightBtn.setText(R.string.setting_save);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        addImg.setOnClickListener(this);
	}
	
	private void initData(){
		ruleForward = getIntent().getStringExtra("ruleForward");
		isGetSMS = getIntent().getBooleanExtra("isGetSMS", false);
		if(MessageManagementActivity.isCopyPage()) {
			((TextView) this.findViewById(R.id.title_txt)).setText(R.string.copy_to);
		} else {
			((TextView) this.findViewById(R.id.title_txt)).setText(R.string.forward_to);
		}
		// A null or empty rule leaves the field blank.
		if(!StringUtil.isNullOrEmpty(ruleForward)) {
			inputInfo.setText(ruleForward);
		}
	}
	
	/*
	 *@see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
        switch (v.getId()) {
		case R.id.title_left_btn:
			// Back only finishes; setResult is not called on this path.
			data.putExtra("setEmail", "");
			this.finish();
			break;
		case R.id.title_right_btn:
			// Whitespace-only input counts as empty and keeps the screen open.
			if(StringUtil.isNullOrEmpty(inputInfo.getText().toString().trim())) {
                showToast(R.string.onebox_addmessage_not_empty);
            }else {
            	boolean isValid = false;
            	if(isGetSMS) {
            		isValid = checkEmail();
            	} else {
            		isValid = checkNumber();
            	}
            	
            	if(isValid) {
            		// The untrimmed text is returned, although checkNumber validated the trimmed
            		// form.
            		data.putExtra("setEmail", inputInfo.getText().toString());
            		setResult(RESULT_OK, data);
            		finish();
            	}
            }
		
			break;
		case R.id.forward_number_add_to_img:
			chooseInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * 发送邮件  选择好友。needNumber：获取number还是email。true:number;false:Email <br>
	 * 默认获取的是number
	 */
	private void chooseInfo() {
		Intent intent = new Intent(this, ChooseContactActivity.class);
		// needNumber is the inverse of isGetSMS: numbers are requested when it is false, emails
		// when it is true.
		intent.putExtra("needNumber", !isGetSMS);
		intent.putExtra("ChoiceType", 1);
		intent.putExtra("page", 10014);
		// Request code 100 is the one onActivityResult handles.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 检查是否是email地址，
	 * @return boolean
	 */
	private boolean checkEmail() {
        if(inputInfo.getText().toString() != null){
            // The input passes if either the raw or the trimmed text is accepted by isEmail.
            if(!com.ralrovik.ums.utils.StringUtil.isEmail(inputInfo.getText().toString()) && !com.ralrovik.ums.utils.StringUtil.isEmail(inputInfo.getText().toString().trim())) {
                showToast(R.string.onebox_email_is_not_email);
                return false;
            }
        }
        return true;
	} 
	/**
	 * 检查是否是电话号码
	 * @return boolean
	 */
	private boolean checkNumber() {
        // The whole trimmed text must be a '+' or a digit followed by at least one digit. "+123"
        // and "42" pass, while "5" and "12-34" fail.
        if(!inputInfo.getText().toString().trim().matches("^[+\\d][\\d]{1,}")) {
        	showToast(R.string.telephone_invalid_error);
        	return false;
        }
        return true;
	}
	/**
	 * 弹出提示
	 * @param id
	 */
	private void showToast(int id) {
		Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
	}
	
	/*
	 *@see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any return that carries data is read, and a return without
		// data leaves the field unchanged.
		if(null != data) {//由联系人界面返回
			switch(requestCode) {
			case 100:
				// The picker's result is read from the "numbers" extra, where it puts its page
				// 10014 result, in both modes. An empty value keeps the current text.
				String info = data.getStringExtra("numbers");
				if(!StringUtil.isNullOrEmpty(info)) {
					inputInfo.setText(info);
				}
				break;
			}
		}
	}
}
