/*
 * Lets the user set a daily time window for a rule, or mark the rule as all day. The incoming
 * "ruleTime" string has the form "from-to"; both ends equal to "00:00" mean all day. Times are
 * entered only through a 24-hour TimePickerDialog. Done returns result code 1 with either
 * "isAllday" set to true or "fromTime" and "toTime" strings.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.utils.StringUtil;

import java.util.Calendar;

public class SettingRuleTimeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private EditText fromEdt;
	private EditText toEdt;
	private CheckBox alldayCheck;
	private LinearLayout fromTimelayout;
	private LinearLayout toTimelayout;
	private RelativeLayout alldayRelout;
	private String ruleId;
	private RuleProperty rule,newRule;
	private String time;
	private String from;
	private String to;
	/**
	 * A window that starts and ends at this value is read as all day.
	 */
	private static final String DEFAULT_TIME = "00:00";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_rule_time_of_day);
		time = getIntent().getStringExtra("ruleTime");
		init();
		// A missing or empty time leaves both fields blank and the all-day box unticked.
		if (!StringUtil.isNullOrEmpty(time)) {
			initData();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		stopTiming("TimeOfDaySetting");
	}
	
	private void initData(){
		// E.g. "08:30-17:00" fills the fields with 08:30 and 17:00, while "00:00-00:00" ticks all
		// day and hides both rows; a string without "-" leaves everything unchanged.
		if (time.contains("-")) {
			from = time.split("-")[0];
			to = time.split("-")[1];
			if (from.equals(to) && from.equals(DEFAULT_TIME)) {
				alldayCheck.setChecked(true);
				fromTimelayout.setVisibility(View.GONE);
				toTimelayout.setVisibility(View.GONE);
			}else {
				fromEdt.setText(from);
				toEdt.setText(to);
			}
		}
	}
	
	private void init() {
		TextView mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.time_of_day_title);
		
		Button leftBtn = (Button) findViewById(R.id.title_left_btn);
		leftBtn.setText(R.string.cacel);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.button_white);
		leftBtn.setOnClickListener(this);
		
		Button rightBtn = (Button) findViewById(R.id.title_right_btn);
		rightBtn.setText(R.string.done);
		// Done goes through the separate listener field, not this activity's onClick.
		rightBtn.setOnClickListener(listener);
		rightBtn.setVisibility(View.VISIBLE);
		
		alldayRelout = (RelativeLayout) findViewById(R.id.setting_all_day_relout);
		alldayRelout.setOnClickListener(this);
		alldayCheck = (CheckBox) findViewById(R.id.setting_all_day_chk);
		alldayCheck.setOnCheckedChangeListener(this);
		fromTimelayout = (LinearLayout) findViewById(R.id.setting_rule_from_time);
		toTimelayout = (LinearLayout) findViewById(R.id.setting_rule_to_time);
		
		// time fields are filled only through the picker, so no soft keyboard
		fromEdt = (EditText) findViewById(R.id.setting_from_time);
		fromEdt.setOnClickListener(this);
		fromEdt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switching to TYPE_NULL on touch keeps the keyboard away; returning false lets
				// the click still reach onClick, which opens the picker.
				fromEdt.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		toEdt = (EditText) findViewById(R.id.setting_to_time);
		toEdt.setOnClickListener(this);
		toEdt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toEdt.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		fromEdt.requestFocus();
	}
	
	private View.OnClickListener listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			saveRuleTime();
		}
	}; 
	
	/**
	 * Only the "to" field must be non-empty; an empty "from" is returned as "".
	 */
	private void saveRuleTime(){
		if (alldayCheck.isChecked()) {
			Intent intent = new Intent();
			intent.putExtra("isAllday", true);
			setResult(1, intent);
			finish();
		}else {
			if (toEdt.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.setting_rule_time_tip, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("fromTime", fromEdt.getText().toString());
				intent.putExtra("toTime", toEdt.getText().toString());
				setResult(1, intent);
				finish();
			}
		}
	}
	
	/**
	 * The picker starts at the current time in 24-hour mode and writes zero-padded values, e.g. 9
	 * and 5 become "09:05".
	 */
	public void timeDialogShow(final EditText eText) {
		Calendar c = Calendar.getInstance();
		TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
				eText.setText(new StringBuilder().append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":")
		                .append(minute < 10 ? "0" + minute : minute).toString());
			}
		};
		Dialog datedialog = new TimePickerDialog(this,listener
				, c.get(Calendar.HOUR_OF_DAY)
				, c.get(Calendar.MINUTE), true);
		if (!datedialog.isShowing()) {
			datedialog.show();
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.setting_all_day_relout:
			// Toggling the box here also runs onCheckedChanged, which shows or hides the time
			// rows.
			alldayCheck.setChecked(!alldayCheck.isChecked());
			break;
		case R.id.setting_from_time:
			timeDialogShow(fromEdt);
			break;
		case R.id.setting_to_time:
			timeDialogShow(toEdt);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Ticking all day hides both time rows; saveRuleTime then ignores their contents.
		if (isChecked) {
			fromTimelayout.setVisibility(View.GONE);
			toTimelayout.setVisibility(View.GONE);
		}else{
			fromTimelayout.setVisibility(View.VISIBLE);
			toTimelayout.setVisibility(View.VISIBLE);
		}
	}
}
