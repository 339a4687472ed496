/*
 * Lets the user choose when a message is sent, starting from the current time plus two hours, and
 * hands the chosen moment back to the calling screen. The shared calendar holds the value being
 * edited in the picker dialog. The fields time, dateTextView and timeTextView hold the last
 * confirmed value, and mDateString and mTimeString carry the picker labels from the pickers to the
 * confirm handler. Confirming copies calendar into time and the labels, and cancelling copies time
 * back into calendar. The send button accepts the moment only if it is later than now and earlier
 * than two days from now, then returns it in the result Intent and finishes.
 */
package com.ralrovik.ums.onebox.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 定时发送页面
 */
public class RegularySendingActivity extends BaseActivity {

	/** 定时发送 通过该键值返回当前定时发送的时间 */
	public static final String TIMING_SENDING = "timingSending";
	/** 两小时的毫秒数 **/
	public static final long TWO_HOUR_MINUTE = 2 * 60 * 60 * 1000;
	
	/** 存放用户设发送时间 */
	protected long time;
	protected TextView dateTextView;
	protected TextView timeTextView;
	
	/**
	 * Set in initData, written by the date and time pickers and read by the send button's checks.
	 */
	protected Calendar calendar = null;
	private TextView titleTxt;
	/** 返回菜单 */
	private Button backBtn;
	/** 保存按钮 */
	private Button saveBtn;
	/** 选择时间的按钮 */
	private LinearLayout clockTime;
	
	/**页面来源**/
	public String page;
	
	/** 保存日期数据字符串 */
	private String mDateString = "";

	/** 保存时间数据字符串 */
	private String mTimeString = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Removes the window title so the layout's own bar, with its back and send buttons, is the
		// only header.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 一定要在setContent()之前调用此代码
		
		setContentView(R.layout.regulary_sending);
		// init must run first, because initData writes into the text views it looks up and
		// addListener attaches to the buttons it finds.
		init();
		initData();
		addListener();
	}



	/**
	 * 初始化界面元素
	 */
	private void init() {
		backBtn = (Button) findViewById(R.id.title_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(R.string.regularly_send);
		saveBtn = (Button) findViewById(R.id.title_right_btn);
		saveBtn.setText(R.string.onebox_edit_msg_send);
		saveBtn.setVisibility(View.VISIBLE);
		clockTime = (LinearLayout) findViewById(R.id.message_send_date_and_time_layout);
		dateTextView=(TextView)findViewById(R.id.message_send_date_txt);
		timeTextView=(TextView)findViewById(R.id.message_send_time_txt);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// The launching Intent must carry extras, since getExtras() returns null when there are
		// none. The page value itself may be missing and is null-checked when sending.
		page = this.getIntent().getExtras().getString("page");
		//发送时间 当前系统时间延后两小时
		calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		// Adding the offset in milliseconds lets the date roll over: a start at 23:15 gives 01:15,
		// and the labels then show the next day's date.
		calendar.setTime(new Date(date.getTime() + TWO_HOUR_MINUTE));
		if(Utils.isRussiaLanguage()){			
			// Russian order is day, month, year, separated by spaces, with the day unpadded.
			// Calendar.MONTH is zero-based, so month index 2 shows as 03.
			mDateString=  Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " " + setTimeStr(calendar.get(Calendar.MONTH)+1) + " " + setTimeStr(calendar.get(Calendar.YEAR)); 
			dateTextView.setText(mDateString);
		}else{
			// Other locales show month, day, year separated by commas, with the month unpadded, so
			// month index 2 and day 5 give 3,05 followed by the year.
			mDateString=  Integer.toString(calendar.get(Calendar.MONTH)+1) +","+ setTimeStr(calendar.get(Calendar.DAY_OF_MONTH)) + "," + setTimeStr(calendar.get(Calendar.YEAR)); 
			dateTextView.setText(mDateString);
		}
		mTimeString = setTimeStr(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ setTimeStr(calendar.get(Calendar.MINUTE));
		timeTextView.setText(mTimeString);
		// Starting time at the same moment as calendar means a cancel before any confirm restores
		// the two-hour default.
		time=calendar.getTimeInMillis();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 处理小时，分钟，日期，月份，小于10时前面补0
	 */
	protected String setTimeStr(int number) {

		String mTime = "";

		// Values of 10 or more are used as they are, so 7 gives 07 and 45 stays 45, and a
		// four-digit year passes through unchanged.
		if (number < 10) {

			mTime = "0" + number;

		} else {

			mTime = number + "";
		}

		return mTime;
	}
	
	/**
	 * 添加监听，取消按钮，保持按钮，选择时间按钮
	 */
	private void addListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks use calendar, but the value sent back is time. The two match after
				// the picker dialog is confirmed, cancelled or dismissed.
				Date date=calendar.getTime();
				long nowTime=System.currentTimeMillis();//系统当前时间
				
				// A moment equal to or before now is rejected, which also catches the default if
				// the screen has stayed open for two hours or more.
				if (date.getTime() <= nowTime) {

					toast.setText(getResources().getString(R.string.timing_sending_can_not_day_sys_time));
					toast.show();
				} else {
					
					// The upper bound is now plus two calendar days in local time, and a moment
					// exactly at that bound is also rejected.
					Calendar cal=Calendar.getInstance();
					cal.add(Calendar.DAY_OF_YEAR, 2);
					long twoDayTime=cal.getTimeInMillis();
					
					if(date.getTime()>=twoDayTime){
						toast.setText(getResources().getString(R.string.the_timing_time_not_greater_than_the_current_two_days));
						toast.show();
					}else{
						Intent intent=new Intent(); 
					    LogUtil.i("log","定时发送时间:"+time);
						intent.putExtra(TIMING_SENDING, time);
						// The result code tells callers apart: ConversationActivity.REQUEST_TIMING
						// when page is messagesActivity, otherwise 8000. Both carry time under
						// TIMING_SENDING.
						if(!StringUtil.isNullOrEmpty(page)&&page.equals("messagesActivity")){
							setResult(ConversationActivity.REQUEST_TIMING, intent);
						}else{
							setResult(8000, intent);
						}
						finish();
					}
				}
			}
		});
		clockTime.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

				// A new dialog view is inflated on each click, so the dialog labels start from
				// calendar and not from text left by an earlier dialog.
				LayoutInflater factory = LayoutInflater
						.from(RegularySendingActivity.this);
				final View dialogView = factory.inflate(
						R.layout.onebox_edit_new_email_clocksend, null);
				
				// The pickers write straight into calendar. The positive button copies calendar
				// into time and the main labels, and the negative button or a cancel rolls calendar
				// back to time.
				AlertDialog dialog = new AlertDialog.Builder(RegularySendingActivity.this)
				.setTitle(getString(R.string.onebox_addmessage_dialogtitle))
				.setView(dialogView)
				.setPositiveButton(getString(R.string.signatureButton), new ClickTimeDialogInterface())
				.setNegativeButton(getString(R.string.onebox_addmessage_dialog_negativebut), new DoNothingDialogInterface())
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back press or a touch outside the dialog routes to the same rollback as
						// the negative button, so unconfirmed picker changes are dropped.
						new DoNothingDialogInterface().onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				})
				.create();
				
				dialog.show();
				
				//初始化。日期和时间
				TextView selectDateEdt = (TextView) dialogView.findViewById(R.id.clocksend_select_date);
				if(Utils.isRussiaLanguage()){
					selectDateEdt.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " " + setTimeStr(calendar.get(Calendar.MONTH)+1) + " " + setTimeStr(calendar.get(Calendar.YEAR)));
				}else{					
					selectDateEdt.setText(Integer.toString(calendar.get(Calendar.MONTH)+1) +","+ setTimeStr(calendar.get(Calendar.DAY_OF_MONTH)) + "," + setTimeStr(calendar.get(Calendar.YEAR)));
				}
				TextView selectTimeEdt = (TextView) dialogView.findViewById(R.id.clocksend_select_time);
				selectTimeEdt.setText(setTimeStr(calendar.get(Calendar.HOUR_OF_DAY))
						+ ":" + setTimeStr(calendar.get(Calendar.MINUTE)));
				
				//日期和时间按钮控件上的监听
				selectDateEdt.setOnClickListener(new SelectDateEdtListener(dialogView, selectDateEdt ));
				
				selectTimeEdt.setOnClickListener(new SelectTimeEdtListener(dialogView, selectTimeEdt));
			}
		});
	}
	
	/**
	 * 日期监听
	 *
	 */
	class SelectDateEdtListener implements View.OnClickListener {
		
		/**
		 * Kept so the picker can use the confirm dialog's context and update that dialog's date
		 * label.
		 */
		private View dialogView;
		private TextView selectDateEdt;
		public SelectDateEdtListener(View dialogView, TextView selectDateEdt){
			this.dialogView = dialogView;
			this.selectDateEdt = selectDateEdt;
		}

		@Override
		public void onClick(View v) {
			// The picker opens at calendar's current date, so it reflects earlier unconfirmed
			// picks made in this dialog.
			new DatePickerDialog(dialogView.getContext(),   new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					onDateSetListener(year, monthOfYear, dayOfMonth);
					
				}

				
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
		
		/**
		 * Month is zero-based here too, so month 11 and day 3 give 12/03 plus the year, or 03.12
		 * plus the year in Russian. The three-argument set keeps the hour and minute already in
		 * calendar.
		 */
		protected void onDateSetListener(int year,int monthOfYear, int dayOfMonth) {
				String dateStr = "";
				
			if(Utils.isRussiaLanguage()){
				dateStr = setTimeStr(dayOfMonth)  + "." + setTimeStr(monthOfYear+1) + "." + year;
				selectDateEdt.setText(dateStr);
			}else{
				dateStr = setTimeStr(monthOfYear+1)  + "/" + setTimeStr(dayOfMonth) + "/" + year;
				selectDateEdt.setText(dateStr);
			}
			
			mDateString = dateStr;
			calendar.set(year, monthOfYear, dayOfMonth);
		}
	}
	
	/**
	 * 时间监听
	 *
	 */
	class SelectTimeEdtListener implements View.OnClickListener {
		
		protected View dialogView;
		protected TextView selectTimeEdt;
		
		// Constructor
		public SelectTimeEdtListener(View dialogView, TextView selectTimeEdt) {
			this.dialogView = dialogView;
			this.selectTimeEdt = selectTimeEdt;
		}

		@Override
		public void onClick(View v) {
			// The picker runs in 24-hour mode and opens at calendar's hour and minute.
			new TimePickerDialog(dialogView.getContext(),   new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					onTimeSetListener(hourOfDay, minute);
					
				}
				
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		}
		
		protected void onTimeSetListener(int hourOfDay, int minute){
			String timeStr = setTimeStr(hourOfDay) + ":" + setTimeStr(minute);
			selectTimeEdt.setText(timeStr);
			mTimeString = timeStr;
			// Only hour and minute change. The date, and the seconds and milliseconds carried over
			// from the initial moment, stay as they were.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
		}
		
	}
	
	/**
	 * 点击确认按钮事件
	 *
	 */
	class ClickTimeDialogInterface implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// The joined fields have no separators and use a zero-based month, so this string only
			// serves the log line.
			String timeSend = calendar.get(Calendar.YEAR) +""+calendar.get(Calendar.MONTH) +""+ calendar.get(Calendar.DAY_OF_MONTH) + "" + calendar.get(Calendar.HOUR_OF_DAY)+""+calendar.get(Calendar.MINUTE);
			LogUtil.i("log","TimeSend:" +timeSend);
			// Committing calendar here sets the point a later cancel rolls back to. The main
			// labels take the picker text stored in mDateString and mTimeString.
			time=calendar.getTimeInMillis();
			dateTextView.setText(mDateString);
			timeTextView.setText(mTimeString);
		}
		
	}
	
	/**
	 * 点击取消按钮事件
	 *
	 */
	class DoNothingDialogInterface implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//取消时 日历设置成当前选中的日期和时间
			calendar.setTimeInMillis(time);
			// Resetting the strings from the main labels keeps a later confirm from showing text
			// picked in a dialog that was cancelled.
			mDateString = dateTextView.getText().toString();
			mTimeString = timeTextView.getText().toString();
		}
		
	}


	
}
